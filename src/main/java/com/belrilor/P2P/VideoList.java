/*
 * Keeps the camera lists in static fields that every screen and test shares for the life of the
 * process. Each time this screen is created, it appends to cameraList the cameras from
 * myCameraList that it doesn't already hold.
 */
package com.belrilor.P2P;

import android.app.Activity;
import android.os.Bundle;

import com.tutk.IOTC.NSCamera;

import java.util.ArrayList;
import java.util.List;

/** The camera list screen. The add screens put new cameras in myCameraList. */
public class VideoList extends Activity {
	public static List<NSCamera> cameraList = new ArrayList<NSCamera>();
	public static List<NSCamera> myCameraList = new ArrayList<NSCamera>();
	public static List<DeviceInfo> DeviceList = new ArrayList<DeviceInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		for (NSCamera camera : myCameraList) {
			// For example, cameraList [A] and myCameraList [A, B] end as [A, B].
			if (!cameraList.contains(camera))
				cameraList.add(camera);
		}
	}
}
