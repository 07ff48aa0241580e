/*
 * Plain holder of one camera's stored values. Every field is public and mutable and is set from
 * the constructor's arguments in the same order. Nothing is checked, and the Snapshot field refers
 * to the caller's own bitmap.
 */
package com.belrilor.P2P;

import android.graphics.Bitmap;

/** What the app keeps of one camera. */
public class DeviceInfo {
	public long DBId;
	public String UUID;
	public String NickName;
	public String UID;
	public String View_Account;
	public String View_Password;
	public String Status;
	public int ChannelIndex;
	public int EventNotification;
	public Bitmap Snapshot;

	public DeviceInfo(long dbId, String uuid, String nickName, String uid, String viewAccount,
			String viewPassword, String status, int channelIndex, int eventNotification, Bitmap snapshot) {
		DBId = dbId;
		UUID = uuid;
		NickName = nickName;
		UID = uid;
		View_Account = viewAccount;
		View_Password = viewPassword;
		Status = status;
		ChannelIndex = channelIndex;
		EventNotification = eventNotification;
		Snapshot = snapshot;
	}
}
