/*
 * Tests the Wi-Fi path for adding a camera. The SSID screen reads the current network and a
 * scanned UID into the SmartLink singleton. AddDeviceConfigWifiSetActivity then sends the settings
 * over UDP while counting down, and AddDeviceConfigWifiSetActivity2 waits for the camera, checks
 * it and registers it. setUp resets the static camera lists and Camera.devices, gives
 * Robolectric's Wi-Fi manager a connection named HomeNet, and stores the UID and Wi-Fi password in
 * SmartLink. tearDown stops SmartLink's configuration and the local server so that no sending
 * outlives a test. Camera.devices entries set under which UID a camera is found and with what
 * password.
 */
package com.belrilor.P2P;

import static com.belrilor.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import com.belrilor.P2P.global.SmartLink;
import com.belrilor.TENVISP2PHD.HttpGetTool;
import com.belrilor.TENVISP2PHD.SplashActivity;
import com.tutk.IOTC.Camera;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.Collections;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WifiSetupTest {
	/**
	 * Given in upper case; some tests pass it lower-cased to check how UIDs are matched.
	 */
	static final String UID = "ABCDEFGHJK1234567890";
	private WifiManager wifiManager;

	@Before
	public void setUp() throws Exception {
		startServer("1.0");
		SplashActivity.InitGlobalData(RuntimeEnvironment.getApplication());
		Camera.devices.clear();
		VideoList.cameraList.clear();
		VideoList.myCameraList.clear();
		VideoList.DeviceList.clear();
		wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("HomeNet");
		shadowOf(wifiManager).setConnectionInfo(info);
		SmartLink.GetInstance().setUid(UID);
		SmartLink.GetInstance().setPassword("wifipass");
	}

	@After
	public void tearDown() {
		SmartLink.GetInstance().StopConfig();
		StandInServer.stop();
	}

	/**
	 * Pops the next started activity, so each call consumes one start; returns null when nothing
	 * was started.
	 */
	private static String started(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void ssidScreenScansUidAndGoesOnWithTheWifiSettings() throws Exception {
		AddDeviceConfigWifiSsidActivity activity = Robolectric.buildActivity(AddDeviceConfigWifiSsidActivity.class).setup().get();
		// The scanned text carries the UID with separators and extra characters; the screen must
		// end up storing exactly UID in SmartLink.
		scan(activity, "uid=ABCD-EFGH-JK12-3456-7890-z");
		EditText ssid = (EditText) activity.findViewById(R.id.edtWifiSsid);
		EditText password = (EditText) activity.findViewById(R.id.edtWifiPassword);
		// The SSID field is filled from the Wi-Fi connection info set in setUp.
		assertEquals("HomeNet", ssid.getText().toString());

		// showPassword toggles: the first call shows plain text with the eye2 icon, and the second
		// goes back to a password field.
		activity.showPassword(null);
		assertEquals(InputType.TYPE_CLASS_TEXT, password.getInputType());
		assertEquals(R.drawable.eye2, shadowOf(activity.findViewById(R.id.btnShowPassword).getBackground()).getCreatedFromResId());
		activity.showPassword(null);
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());

		// With an empty SSID, ok starts nothing.
		ssid.setText("");
		activity.ok(null);
		assertNull(started(activity));
		ssid.setText("HomeNet");
		password.setText("secret wifi");
		// With both fields filled, ok moves on to the SmartLink screen.
		activity.ok(null);
		assertEquals(AddDeviceConfigWifiSetActivity2.class.getName(), started(activity));
		assertEquals(UID, SmartLink.GetInstance().getUid());
	}

	@Test
	public void ssidScreenReturnsToSearch() throws Exception {
		VideoList.cameraList.add(new MyCamera("Door", UID, "admin", "admin"));
		AddDeviceConfigWifiSsidActivity activity = Robolectric.buildActivity(AddDeviceConfigWifiSsidActivity.class).setup().get();
		// The UID already in cameraList matches a lower-case scan, so this check ignores case.
		scan(activity, UID.toLowerCase());
		assertTrue(alertShows(activity.getText(R.string.tip_wifi_add_exist)));
		clickAlert(DialogInterface.BUTTON_POSITIVE);
		assertEquals(SearchCameraActivity.class.getName(), started(activity));

		activity = Robolectric.buildActivity(AddDeviceConfigWifiSsidActivity.class).setup().get();
		// A scan that returns nothing also goes back to the search screen.
		scan(activity, null);
		assertEquals(SearchCameraActivity.class.getName(), started(activity));

		// With Wi-Fi off, the screen leaves for search as soon as it is set up.
		wifiManager.setWifiEnabled(false);
		activity = Robolectric.buildActivity(AddDeviceConfigWifiSsidActivity.class).setup().get();
		assertEquals(SearchCameraActivity.class.getName(), started(activity));
	}

	@Test
	public void countdownSendsTheSettingsUntilPaused() throws Exception {
		// Plays the camera on UDP port 49999; the 2-second timeout keeps the first receive from
		// hanging if nothing is sent.
		try (DatagramSocket camera = new DatagramSocket(49999)) {
			camera.setSoTimeout(2000);
			ActivityController<AddDeviceConfigWifiSetActivity> controller = Robolectric.buildActivity(AddDeviceConfigWifiSetActivity.class).setup();
			AddDeviceConfigWifiSetActivity activity = controller.get();
			DatagramPacket packet = new DatagramPacket(new byte[512], 512);
			camera.receive(packet);
			// One datagram holds the SSID, the Wi-Fi password and the UID, joined by newlines.
			assertEquals("HomeNet\nwifipass\n" + UID, new String(packet.getData(), 0, packet.getLength(), "UTF-8"));
			TextView countdown = (TextView) activity.findViewById(R.id.txtview_patient);
			assertEquals("Setting up Wi-Fi, please wait 60 seconds.", countdown.getText().toString());
			// Robolectric's virtual clock runs 59 of the 60 countdown seconds without any real
			// waiting.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
			assertEquals("Setting up Wi-Fi, please wait 1 seconds.", countdown.getText().toString());

			// After pause, 300 ms lets packets already in flight arrive. The loop then drains the
			// socket and ends only after 500 ms with nothing received, which needs sending to have
			// stopped.
			controller.pause();
			Thread.sleep(300);
			camera.setSoTimeout(500);
			try {
				while (true)
					camera.receive(packet);
			} catch (SocketTimeoutException e) {
				// nothing sent any more
			}
			// Resume carries on from 1 instead of restarting at 60; two more seconds reach 0 and
			// open the search screen.
			controller.resume();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			assertEquals("Setting up Wi-Fi, please wait 0 seconds.", countdown.getText().toString());
			assertEquals(SearchCameraActivity.class.getName(), started(activity));
			activity.back(null);
			assertEquals(AddDeviceConfigWifiSsidActivity.class.getName(), started(activity));
		}
	}

	/**
	 * Kept so tests can pause, resume or destroy the screen that smartLinkAdd builds.
	 */
	private ActivityController<AddDeviceConfigWifiSetActivity2> smartLink;

	private AddDeviceConfigWifiSetActivity2 smartLinkAdd() throws InterruptedException {
		smartLink = Robolectric.buildActivity(AddDeviceConfigWifiSetActivity2.class).setup();
		AddDeviceConfigWifiSetActivity2 activity = smartLink.get();
		// After 7 s of virtual time the progress text must read 8%.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertEquals("8%", ((TextView) activity.findViewById(R.id.txtview_patient)).getText().toString());
		return activity;
	}

	@Test
	public void smartLinkFindsChecksConnectsAndRegistersTheCamera() throws Exception {
		// The camera is found under UID with password admin.
		Camera.devices.put(UID, new Camera.Device("admin", "192.168.1.20", 0));
		AddDeviceConfigWifiSetActivity2 activity = smartLinkAdd();
		waitFor(() -> alertShows("add successful"));
		// Pausing and resuming after success must not restart the search: progress stays at 97%
		// and SmartLink's sender is cleared.
		smartLink.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("97%", ((TextView) activity.findViewById(R.id.txtview_patient)).getText().toString());
		assertNull(ReflectionHelpers.getField(SmartLink.GetInstance(), "sender"));
		// Success stores the camera in both myCameraList and DeviceList.
		assertEquals(UID, VideoList.myCameraList.get(0).uid);
		assertEquals(UID, VideoList.DeviceList.get(0).UID);
		clickAlert(DialogInterface.BUTTON_POSITIVE);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoList.class.getName(), intent.getComponent().getClassName());
		assertEquals(UID, intent.getStringExtra("dev_uid"));
		// The default of true makes the check fail if the extra is missing.
		assertFalse(intent.getBooleanExtra("flagHaschangedUid", true));
	}

	@Test
	public void smartLinkRegistersTheUidTheServerGives() throws Exception {
		// The server is set to hand back a different UID for this one. The screen must pass on the
		// new UID and flag that it changed.
		startServer("1.0", Collections.singletonMap(UID, "NEWUID7890ABCDEFGHJK"));
		Camera.devices.put(UID, new Camera.Device("admin", "192.168.1.20", 0));
		AddDeviceConfigWifiSetActivity2 activity = smartLinkAdd();
		waitFor(() -> alertShows("add successful"));
		clickAlert(DialogInterface.BUTTON_POSITIVE);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("NEWUID7890ABCDEFGHJK", intent.getStringExtra("dev_uid"));
		assertTrue(intent.getBooleanExtra("flagHaschangedUid", false));
	}

	@Test
	public void smartLinkFailures() throws Exception {
		// A camera whose password is not admin cannot be added.
		Camera.devices.put(UID, new Camera.Device("other", "192.168.1.20", 0));
		AddDeviceConfigWifiSetActivity2 activity = smartLinkAdd();
		waitFor(() -> alertShows(activity.getText(R.string.tip_wifi_add_fail)));

		// Registers UID on the server directly, so the next attempt is told the camera was already
		// added.
		HttpGetTool.get("http://127.0.0.1:8642/addCamera?uid=" + UID);
		Camera.devices.get(UID).pwd = "admin";
		smartLinkAdd();
		waitFor(() -> alertShows(activity.getText(R.string.camera_has_added)));

		// A camera already in cameraList brings the exists alert instead.
		VideoList.cameraList.add(new MyCamera("Door", UID, "admin", "admin"));
		smartLinkAdd();
		waitFor(() -> alertShows(activity.getText(R.string.tip_wifi_add_exist)));
	}

	@Test
	public void smartLinkLeftWhileTheCameraConnectsDropsItsTimeout() throws Exception {
		// found on the LAN under its UID in lower case, so no camera answers the session
		Camera.devices.put(UID.toLowerCase(), new Camera.Device("admin", "192.168.1.20", 0));
		AddDeviceConfigWifiSetActivity2 activity = smartLinkAdd();
		// connect_timer is set while the screen is trying to reach the camera.
		waitFor(() -> ReflectionHelpers.getField(activity, "connect_timer") != null);
		activity.back(null);
		// Leaving and destroying the screen must clear the timer so it cannot fire afterwards.
		smartLink.pause().stop().destroy();
		assertNull(ReflectionHelpers.getField(activity, "connect_timer"));
	}

	@Test
	public void smartLinkGivesUpWhenTheCameraNeverJoins() throws Exception {
		Camera.devices.put(UID, new Camera.Device("admin", "192.168.1.88", 0));
		AddDeviceConfigWifiSetActivity2 activity = smartLinkAdd();
		// 200 s of virtual time run past every wait. The screen ends in the password-error alert,
		// whose button returns to the SSID screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(200));
		settle();
		assertTrue(alertShows(activity.getText(R.string.tip_wifi_passworderror)));
		clickAlert(DialogInterface.BUTTON_POSITIVE);
		assertEquals(AddDeviceConfigWifiSsidActivity.class.getName(), started(activity));
	}
}
