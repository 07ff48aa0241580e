/*
 * Tests SplashActivity's start-up against the local server. It shows the app version, fills
 * MyConfig and registers a push token. When the server reports a newer version, it offers an
 * update that downloads and installs the package.
 */
package com.belrilor.TENVISP2PHD;

import static com.belrilor.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.belrilor.P2P.global.MyConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@After
	public void stopServer() {
		StandInServer.stop();
	}

	@Test
	public void showsVersionFillsConfigRegistersAndOffersNewerVersion() throws Exception {
		startServer("1.1");
		SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();

		assertEquals("1.0", ((Splash) activity.findViewById(R.id.splash)).getText().toString());
		assertTrue(MyConfig.getHasAccount());
		assertTrue(MyConfig.isHasCheckUid());
		assertEquals(2, MyConfig.getSmartLinkType());
		assertEquals("http://127.0.0.1:8642/update", MyConfig.getAppCheckForUpdateName());

		waitFor(() -> !ShadowLog.getLogsForTag("SplashActivity").isEmpty());
		// The second log line under this tag reports the token state.
		assertEquals("has tokentrue", ShadowLog.getLogsForTag("SplashActivity").get(1).msg);
		assertTrue(DatabaseManager.s_GCM_token.endsWith(":" + activity.getString(R.string.gcm_defaultSenderId)));

		// The update check runs in the background, so the test waits for its alert.
		waitFor(() -> alertMessage() != null);
		assertEquals("Version 1.1 is available. Install it now?", alertMessage());
		clickAlert(DialogInterface.BUTTON_POSITIVE);
		Intent[] install = new Intent[1];
		waitFor(() -> (install[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The installer must receive a file holding exactly the bytes the server served.
		assertArrayEquals(APK, Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
	}

	@Test
	public void offersNothingForTheSameVersionOrWithoutServer() throws Exception {
		// A server version equal to the app's shows no offer, and with no server there is none
		// either; the token is still marked as sent.
		startServer("1.0");
		Robolectric.buildActivity(SplashActivity.class).setup();
		settle();
		assertNull(alertMessage());

		StandInServer.stop();
		Robolectric.buildActivity(SplashActivity.class).setup();
		settle();
		assertNull(alertMessage());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(App.getContext()).getBoolean("sentTokenToServer", false));
	}
}
