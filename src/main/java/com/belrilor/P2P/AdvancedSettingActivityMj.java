/*
 * Shows the advanced-settings screen for an MJPEG camera and registers this activity as the
 * camera's IOTC listener while the screen lives. The camera is found in VideoList.cameraList by
 * matching the passed dev_uid against each camera's ddns field. Every listener callback is empty,
 * so the registration has no visible effect here, and onDestroy removes it. The sharing panel is
 * hidden when MyConfig reports no account. shareCamera forwards the same identifier, with a fixed
 * MJPEG model, to ShareCameraActivity.
 */
package com.belrilor.P2P;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.belrilor.P2P.global.MyConfig;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.NSCamera;

public class AdvancedSettingActivityMj extends Activity implements  IRegisterIOTCListener {
	private String  mCamera_uid;
	private String camera_modelString;

	private MyMjpegCamera mmjpegCamera;
	boolean stopCheck = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitAppUtils.getInstance().addActivity(this);
		setTitle(getText(R.string.dialog_AdvancedSetting));
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.advanced_settings_mj);

		Bundle bundle = this.getIntent().getExtras();
		camera_modelString = bundle.getString("camera_model");
		// Here the uid is the DDNS
		String uid = bundle.getString("dev_uid");
		mCamera_uid = uid;
		if (!MyConfig.getHasAccount()) {
			LinearLayout panelshareSetting = (LinearLayout)findViewById(R.id.panelshareSetting);
			panelshareSetting.setVisibility(View.GONE);
		} 
		// Matching ignores case and stops at the first hit; the cast requires that camera to be a
		// MyMjpegCamera. With no match mmjpegCamera stays null, which onDestroy checks before
		// unregistering.
		for (NSCamera camera : VideoList.cameraList) {
			if (uid.equalsIgnoreCase(camera.ddns)) {
				mmjpegCamera = (MyMjpegCamera) camera;
				mmjpegCamera.registerIOTCListener(this);
				break;
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mmjpegCamera != null)
			mmjpegCamera.unregisterIOTCListener(this);
		ExitAppUtils.getInstance().delActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back finishes the screen here, and the event is still passed on to the default
			// handler.
			quit(null);
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Configuration cfg = getResources().getConfiguration();
		if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {

		} else if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT) {

		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		stopCheck = true;
		super.onStop();
	}

	public void quit(View v) {
		finish();
	}

	public void shareCamera(View view) {
		Bundle bundle = new Bundle();
		// mCamera_uid holds the DDNS name. It is sent under the dev_uid key, so the share screen
		// receives the same identifier this screen was opened with.
		bundle.putString("dev_uid", mCamera_uid);
		bundle.putString("camera_model", "CAMERA_MODEL_MJPEG");
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(this, ShareCameraActivity.class);
		startActivity(intent);
	}

	/**
	 * The IOTC callbacks from here down are required by the interface but do nothing on this
	 * screen.
	 */
	@Override
	public void receiveFrameData(NSCamera camera, int sessionChannel, Bitmap bmp) {

	}

	@Override
	public void receiveFrameInfo(NSCamera camera, int sessionChannel,
			long bitRate, int frameRate, int onlineNm, int frameCount,
			int incompleteFrameCount) {

	}

	@Override
	public void receiveSessionInfo(NSCamera camera, int resultCode) {

	}

	@Override
	public void receiveChannelInfo(NSCamera camera, int sessionChannel,
			int resultCode) {

	}

	@Override
	public void receiveIOCtrlData(NSCamera camera, int avChannel,
			int avIOCtrlMsgType, byte[] data) {

	}

	@Override
	public void receiveOriginalFrameData(Camera camera, int avChannel,
			byte[] bFrame, int nFrameLen, byte[] bFrameInfo,
			int nInfoLen) {

	}

	@Override
	public void receiveRGBData(Camera camera, int avChannel,
			byte[] rgb, int width, int height) {
		
	}

	@Override
	public void initSendAudio(Camera camera, boolean bEnable) {
		
	}

	
}
