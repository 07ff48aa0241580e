/*
 * Stand-in for the TUTK IOTC camera SDK, which can not be had here (see README). Written from the
 * calls the app makes; the cameras it reaches are the table in Camera.devices that a run fills.
 */
package com.tutk.IOTC;

public class Packet {
	public static int byteArrayToInt_Little(byte[] data, int from) {
		return (data[from] & 0xff) | (data[from + 1] & 0xff) << 8 | (data[from + 2] & 0xff) << 16
				| (data[from + 3] & 0xff) << 24;
	}

	public static byte[] intToByteArray_Little(int value) {
		return new byte[] { (byte) value, (byte) (value >>> 8), (byte) (value >>> 16), (byte) (value >>> 24) };
	}
}
