package com.belrilor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Starts the stand-in server where the app's resources point, and waits for background work. */
public class TestSupport {
	public static final int PORT = 8642;
	public static final byte[] APK = "stand-in apk".getBytes();

	public static void startServer(String version) throws Exception {
		startServer(version, Collections.<String, String>emptyMap());
	}

	public static void startServer(String version, Map<String, String> uidMapping) throws Exception {
		File apk = File.createTempFile("update", ".apk");
		Files.write(apk.toPath(), APK);
		StandInServer.start(PORT, version, apk, uidMapping);
	}

	/** Runs the main looper until the condition holds, for at most 15 seconds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
		}
		fail("timed out");
	}

	/** Runs the main looper for a while, for work that should have no effect. */
	public static void settle() throws InterruptedException {
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	public static String alertMessage() {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	public static boolean alertShows(CharSequence message) {
		return message.toString().equals(alertMessage());
	}

	public static void clickAlert(int which) {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
