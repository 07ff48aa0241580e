/*
 * Stand-in for the TUTK IOTC camera SDK, which can not be had here (see README). Written from the
 * calls the app makes; the cameras it reaches are the table in Camera.devices that a run fills.
 */
package com.tutk.IOTC;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NSCamera extends Camera {

	public enum CAMERA_MODEL {
		CAMERA_MODEL_H264, CAMERA_MODEL_MJPEG
	}

	public CAMERA_MODEL cameraModel = CAMERA_MODEL.CAMERA_MODEL_H264;
	public String uid;
	public String name;
	public String user;
	public String pwd;
	public String host;
	public String port;
	public String LANHost;
	public String LANPort;
	public String ddns;
	public String databaseId;
	public String camera_own_status;
	public String pushNotificationStatus;

	private final List<IRegisterIOTCListener> listeners = new CopyOnWriteArrayList<IRegisterIOTCListener>();
	private volatile boolean started;

	public void registerIOTCListener(IRegisterIOTCListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void unregisterIOTCListener(IRegisterIOTCListener listener) {
		listeners.remove(listener);
	}

	private Device device() {
		String key = cameraModel == CAMERA_MODEL.CAMERA_MODEL_MJPEG ? host + ":" + port : uid;
		return key == null ? null : devices.get(key);
	}

	/**
	 * Connects in the background: session state 2 for the right user and password, 5 for a wrong
	 * one, and nothing at all when no camera answers.
	 */
	public void start() {
		started = true;
		new Thread(new Runnable() {
			public void run() {
				Device device = device();
				if (device == null || !started)
					return;
				boolean right = device.pwd.equals(pwd)
						&& (cameraModel == CAMERA_MODEL.CAMERA_MODEL_H264 || device.user.equals(user));
				for (IRegisterIOTCListener listener : listeners)
					listener.receiveSessionInfo(NSCamera.this, right ? 2 : 5);
			}
		}).start();
	}

	public void stop() {
		started = false;
	}

	/**
	 * 816 (device info) is answered by 817 with the firmware version at byte 32, 16409 (get net
	 * storage) by 16410 with the storage flag and name, and 16411 sets the storage.
	 */
	public void sendIOCtrl(final int avChannel, int type, byte[] data) {
		final Device device = device();
		if (device == null)
			return;
		final byte[] reply;
		final int replyType;
		if (type == 816) {
			reply = new byte[40];
			System.arraycopy(Packet.intToByteArray_Little(device.firmware), 0, reply, 32, 4);
			replyType = 817;
		} else if (type == 16409) {
			reply = new byte[20];
			System.arraycopy(Packet.intToByteArray_Little(device.storage), 0, reply, 0, 4);
			byte[] storageName = device.storageName.getBytes();
			System.arraycopy(storageName, 0, reply, 4, Math.min(16, storageName.length));
			replyType = 16410;
		} else {
			if (type == 16411) {
				device.storage = Packet.byteArrayToInt_Little(data, 0);
				device.storageName = new String(data, 4, 16).trim();
				device.storageToken = new String(data, 20, 64).trim();
			}
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				for (IRegisterIOTCListener listener : listeners)
					listener.receiveIOCtrlData(NSCamera.this, avChannel, replyType, reply);
			}
		}).start();
	}
}
