/*
 * Robolectric tests of the cloud-storage screen and its OAuth page, run against a local server
 * that is started before each test and stopped after it. They cover the firmware check that turns
 * away old cameras, switching the camera between storage 0 (row 0) and Dropbox storage 1 (row 1)
 * after authorizing, authorizing again, and emptying the camera's Dropbox folder. They also cover
 * reading the OAuth page's answer back. Devices are registered by UID in Camera.devices, and each
 * test waits for the screen's progress dialog to close before checking.
 */
package com.belrilor.P2P;

import static com.belrilor.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ListView;

import com.belrilor.TENVISP2PHD.HttpGetTool;
import com.tutk.IOTC.Camera;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CloudStorageTest {
	static final String UID = "ABCDEFGHJK1234567890";

	@Before
	public void setUp() throws Exception {
		startServer("1.0");
		// myCameraList is static, so it is cleared here; otherwise cameras from earlier tests
		// would remain.
		VideoList.myCameraList.clear();
	}

	@After
	public void stopServer() {
		StandInServer.stop();
	}

	private static ActivityController<CloudStorageActivity> open(int firmware) throws InterruptedException {
		return open(new Camera.Device("admin", null, firmware));
	}

	private static ActivityController<CloudStorageActivity> open(Camera.Device device) throws InterruptedException {
		Camera.devices.put(UID, device);
		MyCamera camera = new MyCamera("Door", UID, "admin", "admin");
		// The MJPEG camera is added first so that the P2P camera sits at index 1, which the
		// firmware test later reaches with get(1).
		VideoList.myCameraList.add(new MyMjpegCamera());
		VideoList.myCameraList.add(camera);
		// The screen gets the camera's UUID together with a lower-cased UID.
		Intent intent = new Intent().putExtra("dev_uuid", camera.getUUID()).putExtra("dev_uid", UID.toLowerCase());
		ActivityController<CloudStorageActivity> controller = Robolectric.buildActivity(CloudStorageActivity.class, intent).setup();
		// Waiting here means the checks below see the screen only after its progress dialog has
		// closed.
		waitFor(() -> {
			Dialog latest = ShadowAlertDialog.getLatestDialog();
			return !(latest instanceof ProgressDialog && latest.isShowing());
		});
		return controller;
	}

	@Test
	public void oldFirmwareIsWarnedAndTheScreenCloses() throws Exception {
		// firmwareRuleEdges places the cut between 0x01020900, which is refused, and 0x01030000,
		// which is accepted.
		ActivityController<CloudStorageActivity> controller = open(0x01020500);
		CloudStorageActivity activity = controller.get();
		assertTrue(alertShows(activity.getText(R.string.no_support_cloud_storage)));
		clickAlert(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(activity.isFinishing());
		controller.destroy();
		// An IO control message sent after destroy must raise no alert.
		VideoList.myCameraList.get(1).sendIOCtrl(0, 816, new byte[0]);
		settle();
		assertNull(alertMessage());
	}

	@Test
	public void firmwareRuleEdges() throws Exception {
		int[] supported = { 0x01030000, 0x02000000 };
		int[] unsupported = { 0x01020900, 0x00090000 };
		for (int firmware : supported) {
			// Each open replaces the UID's device and adds two more cameras to myCameraList. A
			// null alertMessage means no warning was raised.
			open(firmware);
			assertNull(alertMessage());
		}
		for (int firmware : unsupported) {
			CloudStorageActivity activity = open(firmware).get();
			assertTrue(alertShows(activity.getText(R.string.no_support_cloud_storage)));
		}
	}

	private static String oauthUrl() throws Exception {
		// Entry 1 of the server's JSON array carries the OAuth page address under "URL". Entry 0
		// is the result code that CameraClient hands on.
		return new JSONArray(HttpGetTool.get("http://127.0.0.1:8642/authOauthToken")).getJSONObject(1).getString("URL");
	}

	private static void opensTheOauthPage(CloudStorageActivity activity) throws Exception {
		// The page may start some time after the click, so the test polls for it before taking it.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(OauthCloudeActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(oauthUrl(), started.getStringExtra("oauthURL"));
	}

	@Test
	public void dropboxRowAuthorizesThenSwitchesTheCameraAndBack() throws Exception {
		ActivityController<CloudStorageActivity> controller = open(0x01030000);
		CloudStorageActivity activity = controller.get();
		ListView table = (ListView) activity.findViewById(R.id.cloudStorageTable);
		// A camera with storage 0 starts with row 0 checked and with no token held.
		waitFor(() -> table.getCheckedItemPosition() == 0);
		settle();
		assertFalse(activity.isCloudAcount);
		assertNull(activity.token);

		// Clicking row 1 with no token opens the OAuth page and checks that row at once.
		shadowOf(table).performItemClick(1);
		opensTheOauthPage(activity);
		assertEquals(1, table.getCheckedItemPosition());
		// Loading the page address directly returns RECEIVE_TOKEN_OK. After pause and resume, the
		// test expects Dropbox storage 1 with one token shared by the camera, the screen and the
		// Dropbox session.
		assertTrue(HttpGetTool.get(oauthUrl()).contains("RECEIVE_TOKEN_OK"));
		controller.pause().resume();
		Camera.Device camera = Camera.devices.get(UID);
		waitFor(() -> camera.storage == 1);
		assertTrue(activity.isCloudAcount);
		assertEquals("dropbox", camera.storageName);
		assertEquals(activity.token, camera.storageToken);
		assertEquals(activity.token, activity.mApi.getSession().getAccessTokenPair().key);

		// Going back to row 0 sets storage 0 at once, with no wait.
		shadowOf(table).performItemClick(0);
		assertEquals(0, camera.storage);
		assertEquals(0, table.getCheckedItemPosition());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void tableShowsTheCameraStorageReauthorizesAndEmptiesTheCameraFolder() throws Exception {
		Camera.Device camera = new Camera.Device("admin", null, 0x01030000);
		camera.storage = 1;
		camera.storageName = "dropbox";
		// The camera starts on Dropbox and the OAuth address is fetched once beforehand. The
		// screen should then open with row 1 checked and a Dropbox API ready.
		HttpGetTool.get(oauthUrl());
		File folder = new File(StandInServer.dropboxSpace(), UID);
		folder.mkdir();
		// Two files in the camera's UID folder make the emptying visible.
		Files.write(new File(folder, "1.mp4").toPath(), new byte[100]);
		Files.write(new File(folder, "2.mp4").toPath(), new byte[200]);
		CloudStorageActivity activity = open(camera).get();
		ListView table = (ListView) activity.findViewById(R.id.cloudStorageTable);
		waitFor(() -> table.getCheckedItemPosition() == 1 && activity.mApi != null);
		settle();

		// Row 2 authorizes again by opening the OAuth page, while row 1 stays checked.
		shadowOf(table).performItemClick(2);
		opensTheOauthPage(activity);
		assertEquals(1, table.getCheckedItemPosition());

		// Row 3 asks before emptying. The positive button changes nothing, and the negative button
		// empties the folder but keeps it in place.
		shadowOf(table).performItemClick(3);
		assertTrue(alertShows(activity.getText(R.string.empty_data)));
		clickAlert(DialogInterface.BUTTON_POSITIVE);
		assertNull(alertMessage());
		assertEquals(1, table.getCheckedItemPosition());
		assertEquals(1, camera.storage);
		assertFalse(activity.isFinishing());
		assertEquals(2, folder.list().length);

		shadowOf(table).performItemClick(3);
		clickAlert(DialogInterface.BUTTON_NEGATIVE);
		waitFor(() -> folder.isDirectory() && folder.list().length == 0);
	}

	@Test
	public void oauthPageIsLoadedAndItsAnswerReadBack() throws Exception {
		String oauthUrl = oauthUrl();
		OauthCloudeActivity activity = Robolectric.buildActivity(OauthCloudeActivity.class,
				new Intent().putExtra("oauthURL", oauthUrl)).setup().get();
		WebView webView = (WebView) activity.findViewById(R.id.oauthWebView);
		assertEquals(oauthUrl, shadowOf(webView).getLastLoadedUrl());
		// The page loads the given address with JavaScript on. When loading finishes, it injects a
		// call to the HTMLOUT interface so the page text can be read.
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		shadowOf(webView).getWebViewClient().onPageFinished(webView, oauthUrl);
		assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:window.HTMLOUT.showHTML("));

		OauthCloudeActivity.MyJavaScriptInterface reader = (OauthCloudeActivity.MyJavaScriptInterface) shadowOf(webView).getJavascriptInterface("HTMLOUT");
		// Text with no result in it keeps the page open. The server's success reply closes the
		// page and shows the success toast.
		reader.showHTML("<html><body>Allow access?</body></html>");
		assertFalse(activity.isFinishing());
		reader.showHTML(HttpGetTool.get(oauthUrl));
		assertTrue(activity.isFinishing());
		assertEquals(activity.getText(R.string.successfully_oauth).toString(), ShadowToast.getTextOfLatestToast());

		activity = Robolectric.buildActivity(OauthCloudeActivity.class, new Intent().putExtra("oauthURL", oauthUrl)).setup().get();
		webView = (WebView) activity.findViewById(R.id.oauthWebView);
		((OauthCloudeActivity.MyJavaScriptInterface) shadowOf(webView).getJavascriptInterface("HTMLOUT")).showHTML("FAIL_PLEASE_ALLOW");
		// FAIL_PLEASE_ALLOW also closes the page, this time with the failure toast.
		assertTrue(activity.isFinishing());
		assertEquals(activity.getText(R.string.failed_authorize).toString(), ShadowToast.getTextOfLatestToast());
	}
}
