/*
 * Stand-in for Google Play services / GCM, which can not be had here (see README): services are
 * always available and a token is made for the sender id.
 */
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
}
