/*
 * Shows a countdown screen while SmartLink's RunConfig runs, then returns to the camera search
 * screen. onResume calls setWifi and posts the countdown task. The task redraws the tip text each
 * second, with the remaining seconds in red, and opens SearchCameraActivity once the count passes
 * zero. onPause removes the pending task and calls StopConfig, so leaving the screen stops both.
 * The back key and back(View) go to AddDeviceConfigWifiSsidActivity instead.
 */
package com.belrilor.P2P;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.belrilor.P2P.global.SmartLink;

public class AddDeviceConfigWifiSetActivity extends SherlockActivity {
	private WifiManager mWifiManager = null;
	private int mAuthMode = -1;
	private TextView txtview_patient;
	private GifView gv_configWifiCamera;
	/**
	 * Seconds left. It is not reset in onResume, so after a pause the count carries on from where
	 * it stopped.
	 */
	private int wait = 60;
	private Handler handler = new Handler();
	/**
	 * With wait at 60 it shows 60 down to 0 about one second apart. The run that shows 0 drops
	 * wait to -1 and calls back2Search at once.
	 */
	private Runnable task = new Runnable()
	{
		public void run()
		{
			txtview_patient.setText(Html.fromHtml(
					String.format(getText(R.string.tip_setting_wifi_wait).toString(),
					"<font color=\"#ff0000\">" + Integer.toString(wait) + "</font>"
					)));
			wait--;
			if (wait>=0)
			{
				handler.postDelayed(this, 1000);
			}
			else
			{
				back2Search(true);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitAppUtils.getInstance().addActivity(this);
		setContentView(R.layout.add_device_configwifi_set);	

		txtview_patient = (TextView)(this.findViewById(R.id.txtview_patient));
		gv_configWifiCamera = (GifView)this.findViewById(R.id.gif_configwifi_camera);
		gv_configWifiCamera.setMovieResource(R.raw.configwifi_camera);
		setTitle(getText(R.string.dialog_AddCamera));
		
		String warning = getText(R.string.tip_setting_wifi_wait).toString();
		// Uses the same formatting as the task, so the starting value is already shown before the
		// first tick.
		txtview_patient.setText(Html.fromHtml(
				String.format(warning, "<font color=\"#ff0000\">" + Integer.toString(wait) + "</font>")));
	}	
	
	public void back2Search(boolean stopWifiSet)
	{		
		Intent intent = new Intent();
		intent.setClass(this, SearchCameraActivity.class);
		startActivity(intent);
		finish();
	}
	
	public void back(View v)
	{
		Intent nextActivity = new Intent();
		nextActivity.setClass(this, AddDeviceConfigWifiSsidActivity.class);
		startActivity(nextActivity);
    	this.finish();
	}
	
	@Override
	protected void onPause(){
	 super.onPause();
	 // Removing the task here keeps a pending tick from calling back2Search after the screen is
	 // left.
	 handler.removeCallbacks(task);
	 SmartLink.GetInstance().StopConfig();
	}
	
	@Override
	protected void onResume() {
	super.onResume();	
	try {
		this.setWifi();
		// If setWifi throws, this post is skipped, so no countdown runs.
		handler.post(task);
	} catch (Exception e) {
		e.printStackTrace();
	}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		     if (keyCode == KeyEvent.KEYCODE_BACK) {
		    	 back(null);
		     }
		     // Returning true consumes every key, not only Back.
		     return true;
		 }
	
	
	 public void musicStopped(View v)
	 {
		 back2Search(true);
	 }
	 
	 @Override
		protected void onDestroy() {
		 super.onDestroy();
		 ExitAppUtils.getInstance().delActivity(this);
		}
	 
	 public void setWifi() throws Exception
		{
    	 SmartLink.GetInstance().RunConfig();
    	 
		}

}
