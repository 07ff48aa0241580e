/*
 * Tests AddDeviceActivity's form. save() validates the fields, checks the camera's password and
 * asks the local server to register the camera. It then opens VideoList with the new camera, or
 * shows an alert for each failure. setUp makes UID known with security code "secret", clears the
 * camera lists and grants the phone-state permission; tearDown stops the server. Answers arrive
 * off the main thread, so tests that need them use waitFor or waitForStarted, while validation
 * alerts are checked straight after save.
 */
package com.belrilor.TENVISP2PHD;

import static com.belrilor.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.belrilor.P2P.MyCamera;
import com.belrilor.P2P.SearchCameraActivity;
import com.belrilor.P2P.VideoList;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.NSCamera;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;


import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AddDeviceActivityTest {
	static final String UID = "ABCDEFGHJK1234567890";

	@Before
	public void setUp() throws Exception {
		startServer("1.0");
		Camera.devices.clear();
		// The first argument is the camera's password; "secret" matches what the tests type.
		Camera.devices.put(UID, new Camera.Device("secret", null, 0));
		VideoList.cameraList.clear();
		VideoList.myCameraList.clear();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	@After
	public void stopServer() {
		StandInServer.stop();
	}

	/**
	 * A null intent builds the screen with no extras, which gives the UID form.
	 */
	private static AddDeviceActivity start(Intent intent) {
		return Robolectric.buildActivity(AddDeviceActivity.class, intent).setup().get();
	}

	private static void fill(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Each call makes a fresh screen, fills the name, UID and security code, then calls save
	 * directly.
	 */
	private static AddDeviceActivity save(String name, String uid, String code) {
		AddDeviceActivity activity = start(null);
		fill(activity, R.id.edtNickName, name);
		fill(activity, R.id.edtUID, uid);
		fill(activity, R.id.edtSecurityCode, code);
		activity.save(null);
		return activity;
	}

	/**
	 * Peeks so the start is not consumed while waiting, then pops it for the caller.
	 */
	private static Intent waitForStarted(Activity activity) throws InterruptedException {
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void addsH264CameraThatIsThenADuplicate() throws Exception {
		AddDeviceActivity activity = save("Door", UID, "secret");
		Intent started = waitForStarted(activity);
		assertEquals(VideoList.class.getName(), started.getComponent().getClassName());
		assertEquals(UID, started.getStringExtra("dev_uid"));
		// The default of true makes the check fail if the extra is absent; the typed code means
		// the default password was not used.
		assertFalse(started.getBooleanExtra("isUseDefaultPassword", true));
		assertEquals(1, VideoList.myCameraList.size());
		// The first camera stored gets database id "1".
		assertEquals("1", VideoList.myCameraList.get(0).databaseId);
		assertTrue(activity.isFinishing());

		// VideoList is set up from the same intent before the second save. That save finds the UID
		// even in lower case and reports a duplicate.
		Robolectric.buildActivity(VideoList.class, started).setup();
		save("Door", UID.toLowerCase(), "secret");
		assertTrue(alertShows(activity.getText(R.string.tips_add_camera_duplicated)));
	}

	@Test
	public void replyReachesTheListenerSetAfterTheServerAnswered() throws Exception {
		// With no listener set, the loop waits up to 15 s of real time for the server's reply to
		// be queued on the main looper. Only then is a listener added, and it must still receive
		// ADD_OK.
		CameraClient.shareCameraClient().removeServerResultListener();
		CameraClient.shareCameraClient().addCamera(new MyCamera("Door", UID, "admin", "secret"));
		for (long end = System.currentTimeMillis() + 15000; shadowOf(Looper.getMainLooper()).isIdle()
				&& System.currentTimeMillis() < end;)
			Thread.sleep(20);
		String[] result = new String[1];
		CameraClient.shareCameraClient().addServerResultListener((code, reply) -> result[0] = code);
		waitFor(() -> result[0] != null);
		assertEquals("ADD_OK", result[0]);
	}

	@Test
	public void validatesTheH264Form() {
		// One failing field per save: an empty name, a blank UID, a six-character UID and an empty
		// security code, each with its own alert.
		AddDeviceActivity activity = save("", UID, "secret");
		assertTrue(alertShows(activity.getText(R.string.tips_camera_name)));
		save("Door", " ", "secret");
		assertTrue(alertShows(activity.getText(R.string.tips_dev_uid)));
		save("Door", "ABC123", "secret");
		assertTrue(alertShows(activity.getText(R.string.tips_dev_uid_character)));
		save("Door", UID, "");
		assertTrue(alertShows(activity.getText(R.string.tips_dev_security_code)));
	}

	@Test
	public void reportsWrongPasswordAndServerAnswers() throws Exception {
		// A wrong security code brings the password error.
		AddDeviceActivity activity = save("Door", UID, "wrong");
		waitFor(() -> alertShows(activity.getText(R.string.password_error_add_again)));

		// After one successful add, the same UID under another name is reported as already added.
		waitForStarted(save("Door", UID, "secret"));
		save("Again", UID, "secret");
		waitFor(() -> alertShows(activity.getText(R.string.camera_has_added)));

		// With the server down, the add fails with the network error and nothing more is stored.
		StandInServer.stop();
		save("Door", UID, "secret");
		waitFor(() -> alertShows(activity.getText(R.string.network_error)));
		assertEquals(1, VideoList.myCameraList.size());
	}

	@Test
	public void timesOutWhenNoCameraAnswersUnlessTheScreenWasLeft() throws Exception {
		long start = System.currentTimeMillis();
		// This screen starts an add for a UID no camera answers, then is left and destroyed; its
		// timeout must never show.
		ActivityController<AddDeviceActivity> left = Robolectric.buildActivity(AddDeviceActivity.class).setup();
		fill(left.get(), R.id.edtNickName, "Porch");
		fill(left.get(), R.id.edtUID, "YYYYYYYYYY1234567890");
		fill(left.get(), R.id.edtSecurityCode, "secret");
		left.get().save(null);
		left.get().back(null);
		left.destroy();
		AddDeviceActivity activity = save("Door", "ZZZZZZZZZZ1234567890", "secret");
		String timeout = activity.getText(R.string.make_sure_camera_connect).toString();
		waitFor(() -> alertShows(timeout));
		// The wait for an answer lasts at least 12 s.
		assertTrue(System.currentTimeMillis() - start >= 12000);
		settle();
		// Exactly one timeout alert shows that the left screen produced none.
		assertEquals(1, ShadowDialog.getShownDialogs().stream()
				.filter(dialog -> timeout.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))).count());
	}

	@Test
	public void addsMjpegCameraAndValidatesItsForm() throws Exception {
		Camera.Device device = new Camera.Device("pass", null, 0);
		device.user = "viewer";
		// MJPEG cameras are keyed by host and port, and this one requires user viewer with
		// password pass.
		Camera.devices.put("cam.local:8081", device);
		// The empty dev_ip leaves the host field blank, so the first save with a name must still
		// complain about the host.
		Intent intent = new Intent().putExtra("dev_model", NSCamera.CAMERA_MODEL.CAMERA_MODEL_MJPEG.ordinal())
				.putExtra("dev_ip", "").putExtra("dev_port", "8081");
		AddDeviceActivity activity = start(intent);
		fill(activity, R.id.edtNickName, "Yard");
		activity.save(null);
		assertTrue(alertShows(activity.getText(R.string.host_not_empty)));
		fill(activity, R.id.hostEditText, "cam.local");
		activity.save(null);
		assertTrue(alertShows(activity.getText(R.string.user_not_empty)));
		fill(activity, R.id.userEditText, "viewer");
		fill(activity, R.id.edtSecurityCode, "pass");
		activity.save(null);

		Intent started = waitForStarted(activity);
		assertEquals(VideoList.class.getName(), started.getComponent().getClassName());
		assertEquals(NSCamera.CAMERA_MODEL.CAMERA_MODEL_MJPEG, VideoList.myCameraList.get(0).cameraModel);
		assertEquals("cam.local", VideoList.myCameraList.get(0).host);
	}

	@Test
	public void choosesCameraModels() {
		AddDeviceActivity activity = start(null);
		assertEquals("IPROBOT3", ((TextView) activity.findViewById(R.id.cameraModelTextView)).getText().toString());
		activity.chooseCameraModel(null);
		// Item 2 is MJPEG and swaps in the host field.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertNotNull(activity.findViewById(R.id.hostEditText));
		assertEquals("MJPEG", ((TextView) activity.findViewById(R.id.cameraModelTextView)).getText().toString());

		activity.chooseCameraModel(null);
		// Item 1 is TH671 and opens a dialog: Cancel keeps the UID form, while OK starts the AP
		// search and finishes this screen.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnCancel).performClick();
		assertNotNull(activity.findViewById(R.id.edtUID));
		assertEquals("TH671", ((TextView) activity.findViewById(R.id.cameraModelTextView)).getText().toString());

		activity.chooseCameraModel(null);
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnOK).performClick();
		assertEquals(APSearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void scansUidKeepingLettersAndDigits() throws Exception {
		AddDeviceActivity activity = start(null);
		activity.findViewById(R.id.btnScan).performClick();
		// The same scanned text as in the Wi-Fi tests leaves exactly UID in the field.
		scan(activity, "uid=ABCD-EFGH-JK12-3456-7890-z");
		assertEquals(UID, ((EditText) activity.findViewById(R.id.edtUID)).getText().toString());
	}

	@Test
	public void defaultPasswordAndBack() {
		AddDeviceActivity activity = start(null);
		// The checkbox fills in "admin", and a second click clears it again.
		activity.findViewById(R.id.defaultPasswordCheckBox).performClick();
		assertEquals("admin", ((EditText) activity.findViewById(R.id.edtSecurityCode)).getText().toString());
		activity.findViewById(R.id.defaultPasswordCheckBox).performClick();
		assertEquals("", ((EditText) activity.findViewById(R.id.edtSecurityCode)).getText().toString());
		activity.back(null);
		assertEquals(SearchCameraActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
