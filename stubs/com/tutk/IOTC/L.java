/*
 * Stand-in for the TUTK IOTC camera SDK, which can not be had here (see README). Written from the
 * calls the app makes; the cameras it reaches are the table in Camera.devices that a run fills.
 */
package com.tutk.IOTC;

import android.util.Log;

public class L {
	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
