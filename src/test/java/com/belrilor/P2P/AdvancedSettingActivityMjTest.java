/*
 * Robolectric tests of the MJPEG advanced-settings screen. Sharing shows only when MyConfig allows
 * accounts. Sharing forwards the id the screen was started with, plus the model name, to the share
 * screen. Back or quit finishes the screen.
 */
package com.belrilor.P2P;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.belrilor.P2P.global.MyConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdvancedSettingActivityMjTest {

	private static AdvancedSettingActivityMj open(String ddns) {
		return Robolectric.buildActivity(AdvancedSettingActivityMj.class,
				new Intent().putExtra("dev_uid", ddns).putExtra("camera_model", "MJPEG")).setup().get();
	}

	@Test
	public void sharesTheCameraFoundByItsDdnsName() {
		// The config and the camera list are static and outlive each test, so each test sets the
		// values it relies on.
		MyConfig.setHasAccount(true);
		MyMjpegCamera camera = new MyMjpegCamera();
		camera.ddns = "yard.example.net";
		VideoList.cameraList.clear();
		VideoList.cameraList.add(camera);
		// The extra differs in case from the camera's ddns name. The checks below expect it to be
		// passed on unchanged, and the model to be sent as its enum name.
		AdvancedSettingActivityMj activity = open("YARD.example.net");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.panelshareSetting).getVisibility());

		// Called directly with no view, the way a button click would call it.
		activity.shareCamera(null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShareCameraActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("YARD.example.net", intent.getStringExtra("dev_uid"));
		assertEquals("CAMERA_MODEL_MJPEG", intent.getStringExtra("camera_model"));
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void hidesSharingWithoutAccounts() {
		MyConfig.setHasAccount(false);
		AdvancedSettingActivityMj activity = open("unknown.example.net");
		assertEquals(View.GONE, activity.findViewById(R.id.panelshareSetting).getVisibility());
		// Quit finishes the screen even when the id matches no camera.
		activity.quit(null);
		assertTrue(activity.isFinishing());
	}
}
