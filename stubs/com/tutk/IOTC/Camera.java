/*
 * Stand-in for the TUTK IOTC camera SDK, which can not be had here (see README). Written from the
 * calls the app makes; the cameras it reaches are the table in Camera.devices that a run fills.
 */
package com.tutk.IOTC;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Camera {

	/** The stand-in cameras, by UID (H264) or by "host:port" (MJPEG). */
	public static final Map<String, Device> devices = new ConcurrentHashMap<String, Device>();

	/** What one stand-in camera answers with. */
	public static class Device {
		public String user = "admin";
		public String pwd;
		/** Address it answers LAN searches from; null for one that is not on the LAN. */
		public String lanIp;
		/** Firmware version as the 817 reply carries it, e.g. 0x01030000 for 1.3.0.0. */
		public int firmware;
		/** Cloud storage: 0 none, else storageName. */
		public int storage;
		public String storageName = "";
		/** The access token the 16411 request gave with it. */
		public String storageToken = "";

		public Device(String pwd, String lanIp, int firmware) {
			this.pwd = pwd;
			this.lanIp = lanIp;
			this.firmware = firmware;
		}
	}

	/** Starts the SDK; the stand-in has nothing to start. */
	public static void init() {
	}

	/** Lists the cameras of the table that are on the LAN. */
	public static st_LanSearchInfo[] SearchLAN() {
		List<st_LanSearchInfo> found = new ArrayList<st_LanSearchInfo>();
		for (Map.Entry<String, Device> entry : devices.entrySet()) {
			if (entry.getValue().lanIp != null) {
				found.add(new st_LanSearchInfo(entry.getKey().getBytes(), entry.getValue().lanIp.getBytes()));
			}
		}
		return found.toArray(new st_LanSearchInfo[0]);
	}
}
