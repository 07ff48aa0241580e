/*
 * Stand-in for the TUTK IOTC camera SDK, which can not be had here (see README). Written from the
 * calls the app makes; the cameras it reaches are the table in Camera.devices that a run fills.
 */
package com.tutk.IOTC;

public class AVIOCTRLDEFs {

	public static class SMsgAVIoctrlDeviceInfoReq {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	public static class SMsgAVIoctrlExGetNetStorageResp {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	/** Storage flag (4 bytes, little-endian), storage name (16), token (64), secret (64). */
	public static class SMsgAVIoctrlExSetNetStorageReq {
		public static byte[] parseContent(int isNetStorage) {
			return parseContent(isNetStorage, "", "", "");
		}

		public static byte[] parseContent(int isNetStorage, String storage, String token, String secret) {
			byte[] result = new byte[4 + 16 + 64 + 64];
			System.arraycopy(Packet.intToByteArray_Little(isNetStorage), 0, result, 0, 4);
			put(result, 4, 16, storage);
			put(result, 20, 64, token);
			put(result, 84, 64, secret);
			return result;
		}

		private static void put(byte[] result, int at, int length, String value) {
			byte[] bytes = value == null ? new byte[0] : value.getBytes();
			System.arraycopy(bytes, 0, result, at, Math.min(length, bytes.length));
		}
	}
}
