/*
 * Holds the app's settings in static fields that last for the whole process, with plain setters
 * and getters that check nothing. Until a setter runs, a flag reads false, a text reads null and a
 * number reads 0. AppUpdateView reads the update flag, the update address and the APK name, and
 * GCM registration reads the sender id.
 */
package com.belrilor.P2P.global;

import android.graphics.Bitmap;

/** The app's settings, filled from resources by SplashActivity.InitGlobalData. */
public class MyConfig {
	/**
	 * Only one list style exists, so a stored style is either MODEL_BELRILOR or null.
	 */
	public enum DEVICE_MODEL_LIST_STYLE {
		MODEL_BELRILOR
	}

	/**
	 * These flags must be set before use. AppUpdateView returns at once while hasCheckForUpdate is
	 * false, and the tests expect the share panel to show only when hasAccount is true.
	 */
	private static boolean hasCheckForUpdate, hasSharePhoto, showP2PDeviceInfo, showShoppingPager, strictPwd,
			hasCheckUid, hasModelSelect, hasFeedback, hasAccount, hasNetworkLinkCheck;
	/**
	 * appCheckForUpdateName serves two purposes. It is fetched as it stands to get the newest
	 * version text, and it is the base of the APK address, which is base + "/" + apkName + ".apk".
	 */
	private static String appName, apkName, appCheckForUpdateName, folderName, shoppingUrl, shareUrl,
			gcmDefaultSenderID;
	private static Bitmap appLogo;
	private static int logoResId, loginTitleLogoResId, smartLinkType;
	private static DEVICE_MODEL_LIST_STYLE deviceModeListStyle;

	public static void setHasCheckForUpdate(boolean value) { hasCheckForUpdate = value; }
	public static void setHasSharePhoto(boolean value) { hasSharePhoto = value; }
	public static void setShowP2PDeviceInfo(boolean value) { showP2PDeviceInfo = value; }
	public static void setShowShoppingPager(boolean value) { showShoppingPager = value; }
	public static void setStrictPwd(boolean value) { strictPwd = value; }
	public static void setHasCheckUid(boolean value) { hasCheckUid = value; }
	public static void setHasModelSelect(boolean value) { hasModelSelect = value; }
	public static void setHasFeedback(boolean value) { hasFeedback = value; }
	public static void setHasAccount(boolean value) { hasAccount = value; }
	public static void setHasNetworkLinkCheck(boolean value) { hasNetworkLinkCheck = value; }
	public static void setAppName(String value) { appName = value; }
	public static void setApkName(String value) { apkName = value; }
	public static void setAppCheckForUpdateName(String value) { appCheckForUpdateName = value; }
	public static void setFolderName(String value) { folderName = value; }
	public static void setShoppingUrl(String value) { shoppingUrl = value; }
	public static void setShareUrl(String value) { shareUrl = value; }
	public static void setGCMDefaultSenderID(String value) { gcmDefaultSenderID = value; }
	public static void setAppLogo(Bitmap value) { appLogo = value; }
	public static void setLogoResId(int value) { logoResId = value; }
	public static void setLoginTitleLogoResId(int value) { loginTitleLogoResId = value; }
	public static void setSmartLinkType(int value) { smartLinkType = value; }
	public static void setDeviceModeListStyle(DEVICE_MODEL_LIST_STYLE value) { deviceModeListStyle = value; }

	public static boolean getHasCheckForUpdate() { return hasCheckForUpdate; }
	public static boolean isHasCheckUid() { return hasCheckUid; }
	public static boolean getHasAccount() { return hasAccount; }
	public static String getApkName() { return apkName; }
	public static String getAppCheckForUpdateName() { return appCheckForUpdateName; }
	public static String getGCMDefaultSenderID() { return gcmDefaultSenderID; }
	public static int getSmartLinkType() { return smartLinkType; }
}
