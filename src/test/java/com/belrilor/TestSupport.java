package com.belrilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zijunlin.Zxing.Demo.CaptureActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import standin.StandInServer;

/** Starts the stand-in server where the app's resources point, and waits for background work. */
public class TestSupport {
	public static final int PORT = 8642;
	public static final byte[] APK = "stand-in apk".getBytes();

	public static void startServer(String version) throws Exception {
		// An empty mapping makes checkUid answer every UID with itself.
		startServer(version, Collections.<String, String>emptyMap());
	}

	public static void startServer(String version, Map<String, String> uidMapping) throws Exception {
		// Each call writes a new temporary file holding APK, which the server then serves for
		// /update/…apk.
		File apk = File.createTempFile("update", ".apk");
		Files.write(apk.toPath(), APK);
		StandInServer.start(PORT, version, apk, uidMapping);
	}

	/** Runs the main looper until the condition holds, for at most 15 seconds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls every 20 ms, so waiting is capped at 15 s plus one last looper run.
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
		}
		fail("timed out");
	}

	/** Runs the main looper for a while, for work that should have no effect. */
	public static void settle() throws InterruptedException {
		// 25 rounds of about 20 ms each, roughly half a second, with no condition to stop early.
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	public static String alertMessage() {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Gives null when no dialog was made or the newest one was dismissed.
		return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	public static boolean alertShows(CharSequence message) {
		// Always false while no dialog shows, because equals(null) is false.
		return message.toString().equals(alertMessage());
	}

	/**
	 * which is a DialogInterface button constant, such as BUTTON_POSITIVE.
	 */
	public static void clickAlert(int which) {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(which).performClick();
		// Lets the work that the click handler posted run before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the scanner stand-in on a picture of a QR code (none for null) and hands its result back. */
	public static void scan(Activity activity, String text) throws Exception {
		System.setProperty("capture.picture", "none");
		if (text != null) {
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 200; x++)
			for (int y = 0; y < 200; y++)
				image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xffffff);
		File picture = File.createTempFile("qrcode", ".png");
		ImageIO.write(image, "png", picture);
		System.setProperty("capture.picture", picture.getPath());
		}
		// The activity must already have started the scanner; otherwise this assertion fails.
		Intent request = shadowOf(activity).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), request.getComponent().getClassName());
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, request).setup().get();
		// Delivers the scanner's result code and intent to the activity as its activity result.
		shadowOf(activity).receiveResult(request, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
	}
}
