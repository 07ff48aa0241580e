package com.belrilor.P2P;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.NSCamera;

import java.util.UUID;

/** A P2P (H264) camera, known by its UID. */
public class MyCamera extends NSCamera {
	private final String uuid = UUID.randomUUID().toString();

	public MyCamera(String name, String uid, String user, String pwd) {
		this.name = name;
		this.uid = uid;
		this.user = user;
		this.pwd = pwd;
	}

	/** Starts the camera SDK. */
	public static void init() {
		Camera.init();
	}

	public String getUUID() {
		return uuid;
	}

	public String getUID() {
		return uid;
	}
}
