package com.belrilor.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.belrilor.P2P.global.MyConfig;
import com.belrilor.TENVISP2PHD.DatabaseManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

/** Registration for push messages (GCM). */
public class GCMUtils {
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	/** True when Google Play services are there; else shows their error dialog where it helps. */
	public static boolean checkPlayServices(Context context, Activity activity) {
		GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
		int resultCode = availability.isGooglePlayServicesAvailable(context);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (availability.isUserResolvableError(resultCode))
				availability.getErrorDialog(activity, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			return false;
		}
		return true;
	}

	/**
	 * Gets a token for MyConfig's sender id in the background, keeps it, notes in the preference
	 * "sentTokenToServer" whether that worked and then broadcasts "registrationComplete".
	 */
	public static void startGCMService(final Context context) {
		new Thread(new Runnable() {
			public void run() {
				boolean registered = false;
				try {
					DatabaseManager.s_GCM_token = InstanceID.getInstance(context).getToken(
							MyConfig.getGCMDefaultSenderID(), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
					registered = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				PreferenceManager.getDefaultSharedPreferences(context).edit()
						.putBoolean("sentTokenToServer", registered).apply();
				LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("registrationComplete"));
			}
		}).start();
	}
}
