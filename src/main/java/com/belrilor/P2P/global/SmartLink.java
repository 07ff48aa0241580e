package com.belrilor.P2P.global;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.belrilor.TENVISP2PHD.App;
import com.belrilor.TENVISP2PHD.R;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Smart-link: hands the phone's Wi-Fi (SSID, password) and the camera UID to a camera waiting to
 * join, as UDP datagrams sent again and again to the smart-link address and port in resources.
 */
public class SmartLink {
	private static SmartLink instance;
	private String password = "";
	private String uid;
	private volatile Thread sender;

	public static synchronized SmartLink GetInstance() {
		if (instance == null)
			instance = new SmartLink();
		return instance;
	}

	private WifiManager wifiManager() {
		return (WifiManager) App.getContext().getSystemService(Context.WIFI_SERVICE);
	}

	/** The SSID the phone is connected to, without quotes; empty when there is none. */
	public String getSsid() {
		WifiInfo info = wifiManager().getConnectionInfo();
		String ssid = info == null || info.getSSID() == null ? "" : info.getSSID().replace("\"", "");
		return ssid.equals(WifiManager.UNKNOWN_SSID) ? "" : ssid;
	}

	public boolean GetIsSupport() {
		return wifiManager().isWifiEnabled();
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUid() {
		return uid;
	}

	/** Starts sending, once a fifth of a second, until StopConfig. */
	public synchronized void RunConfig() throws Exception {
		if (sender != null)
			return;
		final byte[] settings = (getSsid() + "\n" + password + "\n" + (uid == null ? "" : uid)).getBytes("UTF-8");
		final InetAddress address = InetAddress.getByName(App.getResourceString(R.string.smartlink_host));
		final int port = App.getContext().getResources().getInteger(R.integer.smartlink_port);
		sender = new Thread() {
			public void run() {
				try (DatagramSocket socket = new DatagramSocket()) {
					while (sender == this) {
						socket.send(new DatagramPacket(settings, settings.length, address, port));
						Thread.sleep(200);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		sender.start();
	}

	public synchronized void StopConfig() {
		sender = null;
	}
}
