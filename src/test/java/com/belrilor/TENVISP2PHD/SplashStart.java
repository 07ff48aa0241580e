package com.belrilor.TENVISP2PHD;

import static com.belrilor.TestSupport.*;

import com.belrilor.P2P.global.MyConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start (README): starts the stand-in server publishing the version given as
 * -Dstart.version (default 1.1), launches SplashActivity under Robolectric and prints what the
 * screen shows. Not one of the tests: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashStart {

	@Test
	public void start() throws Exception {
		startServer(System.getProperty("start.version", "1.1"));
		SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
		settle();
		System.out.println("Splash shows version: " + ((Splash) activity.findViewById(R.id.splash)).getText());
		System.out.println("Push token: " + DatabaseManager.s_GCM_token + ", smart-link type " + MyConfig.getSmartLinkType());
		System.out.println("Dialog: " + (alertMessage() == null ? "none" : alertMessage()));
	}
}
