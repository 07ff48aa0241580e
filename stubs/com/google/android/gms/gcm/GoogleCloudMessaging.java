/*
 * Stand-in for Google Play services / GCM, which can not be had here (see README): services are
 * always available and a token is made for the sender id.
 */
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
	public static final String INSTANCE_ID_SCOPE = "GCM";
}
