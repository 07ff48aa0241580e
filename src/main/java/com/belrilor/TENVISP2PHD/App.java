package com.belrilor.TENVISP2PHD;

import android.app.Application;
import android.content.Context;

/**
 * The application: keeps itself so that classes without a Context (CameraClient, SmartLink) reach
 * the resources.
 */
public class App extends Application {
	private static App app;

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
	}

	public static Context getContext() {
		return app;
	}

	public static String getResourceString(int resId) {
		return app.getString(resId);
	}
}
