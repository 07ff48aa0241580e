/*
 * Runs the camera Wi-Fi setup screen. SmartLink sends the network settings while a Handler-driven
 * task moves a percentage bar. During the first 60 seconds, every eighth percent also searches the
 * LAN for the SmartLink UID. A LAN match stops SmartLink and calls save(), which either connects
 * the camera at once or first has BelrilorUtil check the UID and answer through checkUIDHandler.
 * Session results, a 25-second connect timer and the CameraClient server answer each lead to
 * showAlert, whose button picks the next screen from succeeded and addSuccess. The shared field
 * times sets the bar speed, and each stage resets it so the bar finishes soon after an outcome.
 */
package com.belrilor.P2P;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.belrilor.P2P.global.MyConfig;
import com.belrilor.P2P.global.SmartLink;
import com.belrilor.TENVISP2PHD.CameraClient;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.NSCamera;
import com.tutk.IOTC.st_LanSearchInfo;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddDeviceConfigWifiSetActivity2 extends SherlockActivity implements IRegisterIOTCListener{
	

	private String dev_uid;
	/**
	 * Created in save() after the LAN match; it stays null before then, which is why onDestroy
	 * checks it.
	 */
	private NSCamera camera;
	private WifiManager mWifiManager = null;
	/**
	 * Filled only when the server accepts the camera, then handed to VideoList by back2List.
	 */
	Bundle extras = new Bundle();
	private GifView gv_configWifiCamera = null;
	private TextView txtview_patient = null;
	
	
	/**
	 * Seconds after startTime during which LAN searches run; after that the bar speeds up toward
	 * 100.
	 */
	private int timeout = 60;
	private long startTime;
	/**
	 * Bar value from 0 to 100; task stops reposting itself once it reaches 100.
	 */
	private int percent = 0;
	private boolean flagHaschangedUid= false;	
	private ProgressDialog dialog;	
	/**
	 * Set once the camera is seen on the LAN; from then on StopConfig is skipped and the config is
	 * not restarted.
	 */
	private boolean succeeded = false;	
	private final int CONFIG_WIFI_SUCCESS= 0;
	private final int CONFIG_WIFI_FAIL = 1;
	/**
	 * True only after the server answers ADD_OK with usable data; showAlert then routes to the
	 * list.
	 */
	private boolean	addSuccess=false;
	/**
	 * Delay factor for task, which waits times*10 ms per percent: 100 gives 1 s, 80 gives 800 ms,
	 * 5 gives 50 ms and 1 gives 10 ms.
	 */
	private int times = 100;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitAppUtils.getInstance().addActivity(AddDeviceConfigWifiSetActivity2.this);
		// The search screen is started and finish() is called, but the rest of onCreate still
		// runs, so the layout is set anyway.
		if (!SmartLink.GetInstance().GetIsSupport()) {
			back2Search(false);
		}		
		setContentView(R.layout.add_device_configwifi_set2);
		txtview_patient = (TextView) this.findViewById(R.id.txtview_patient);
		gv_configWifiCamera = (GifView) this.findViewById(R.id.gif_configwifi_camera);
		gv_configWifiCamera.setMovieResource(R.raw.configwifi_camera);
		setTitle(getText(R.string.dialog_AddCamera));
	}
	
	/**
	 * Restarts the bar at 0 and the clock used for the timeout. Called on every resume until the
	 * camera is found, so a pause and resume before that begins the config over.
	 */
	public void setWifi() throws Exception{
		percent = 0;
		startTime = Calendar.getInstance(TimeZone.getTimeZone("gmt")).getTimeInMillis();
		SmartLink.GetInstance().RunConfig();
	}
	
	/**
	 * onCreate passes false, since no config has been started before onResume.
	 */
	public void back2Search(boolean stopWifiSet) {
		if (stopWifiSet && !succeeded) {
			SmartLink.GetInstance().StopConfig();
		}
				
		Intent intent = new Intent();
		intent.setClass(this, SearchCameraActivity.class);
		startActivity(intent);
		finish();
	}
	
	public void back2List(){
		if (!succeeded) {
			SmartLink.GetInstance().StopConfig();
		}
		
		Intent intent = new Intent();
		intent.putExtras(extras);
		intent.setClass(this, VideoList.class);
		startActivity(intent);
		finish();
	}
	
	public void back(View v) {
		if (!succeeded) {
			SmartLink.GetInstance().StopConfig();
		}
		
		Intent intent = new Intent();
		intent.setClass(this, AddDeviceConfigWifiSsidActivity.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops the bar and the LAN searches while paused; onResume posts task again.
		handler.removeCallbacks(task);
		if (!succeeded) {
			SmartLink.GetInstance().StopConfig();
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// After a LAN match the config is not restarted, but the bar is still reposted so it
			// can finish.
			if (!succeeded)
				setWifi();
			handler.post(task);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			back(null);
		}
		// Returning true consumes every key, not only back.
		return true;
	}
	
	public void musicStopped(View v){
		back2Search(true);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (camera != null)
			camera.unregisterIOTCListener(this);
		if (connect_timer != null) {
			connect_timer.cancel();
			connect_timer = null;
		}
		ExitAppUtils.getInstance().delActivity(AddDeviceConfigWifiSetActivity2.this);
	}
	
	/**
	 * Each call starts its own thread for the blocking SearchLAN. A match is posted to mHandler,
	 * so the state changes happen on the main thread.
	 */
	public void research()
	{
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				st_LanSearchInfo[] arrResp = Camera.SearchLAN();
				if(arrResp==null || arrResp.length <=0){
					return;
				}
				for (st_LanSearchInfo resp : arrResp) {
					// UID and IP arrive as byte arrays; trim removes padding characters up to and
					// including space, NUL among them.
					String uidString = new String(resp.UID).trim();
					String ipString = new String(resp.IP).trim();
					
					// the camera must be found on the LAN under an address other than its default one
					if (uidString.equalsIgnoreCase(SmartLink.GetInstance().getUid()) && !ipString.equals("192.168.1.88")) {
						mHandler.obtainMessage(CONFIG_WIFI_SUCCESS).sendToTarget();
						break;
					}
				}
			}
		}).start();
	}

	@Override
	public void receiveFrameData(NSCamera camera, int sessionChannel,
			Bitmap bmp) {
		
	}
	@Override
	public void receiveFrameInfo(NSCamera camera, int sessionChannel,
			long bitRate, int frameRate, int onLineNumber, int incompleteFrameCount, int lostIncompleteFrameCount) {
		
	}
	
	@Override
	public void receiveSessionInfo(final NSCamera camera, final int resultCode) {
		
		runOnUiThread(new Runnable() {
			public void run() {
				
				// Code 2 counts as connected. The server listener is added before the camera goes
				// to CameraClient, and the connect timer is cancelled so it cannot report a
				// failure.
				if (resultCode == 2) {
					camera.camera_own_status = "0";					
					addCameraClientListener(camera);
					CameraClient.shareCameraClient().addCamera(camera);
					
					if(connect_timer!=null){
						connect_timer.cancel();
						connect_timer = null;
					}
					
				}else if (resultCode == 5) {
					
					if(dialog!=null && dialog.isShowing()){
						dialog.dismiss();
					}
					// Leaves four ticks for the bar to reach 100; since succeeded is already true,
					// reaching 100 shows nothing more.
					percent = 96;
					showAlert(AddDeviceConfigWifiSetActivity2.this, getText(R.string.tips_warning), getText(R.string.tip_wifi_add_fail),getText(R.string.ok));
					camera.stop();
					if(connect_timer!=null){
						connect_timer.cancel();
						connect_timer = null;
					}
				}else {
					if(dialog!=null && dialog.isShowing()){
						dialog.dismiss();
					}
					percent = 96;
					showAlert(AddDeviceConfigWifiSetActivity2.this, getText(R.string.tips_warning), getText(R.string.tip_wifi_add_fail),getText(R.string.ok));
					camera.stop();
					if(connect_timer!=null){
						connect_timer.cancel();
						connect_timer = null;
					}
				}
			}
		});
		
	}
	
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {		
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CONFIG_WIFI_SUCCESS:
				succeeded = true;
				SmartLink.GetInstance().StopConfig();
				showDialog(getText(R.string.tip_wifi_adding));
				// Slows the bar to 800 ms per percent while the camera is being added.
				times = 80;
				save();
				break;
			}
		}
	};
	
	/**
	 * Answer from BelrilorUtil, started in save(); only what 0 is handled.
	 */
	Handler checkUIDHandler = new Handler(){			
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 0) {
				String isFromLocalDB="0";
				 
				// result has the form newUid#oldUid#isFromLocalDB
				String result = msg.obj.toString();
				if (result != null && result.contains("#")) {
					String array[] = result.split("#");

					if (array != null && array.length > 1) {
						Log.i("==TAG==", "if(arr!=null && arr.length == 2){");
						String newUid = array[0];
						String oldUid = array[1];
						isFromLocalDB = array[2];

						// A different UID from the check replaces the camera's UID, and is then
						// tested against the cameras already listed.
						if (!oldUid.equals(newUid)) {
							dev_uid = newUid;
							camera.uid = newUid;
							boolean flagstatus = false;
							for (NSCamera camera_ : VideoList.cameraList) {
								if (newUid
										.equalsIgnoreCase(camera_.uid)) {
									flagstatus = true;
									break;
								}
							}
							// A duplicate ends here with an alert, before the camera is started or
							// sent to CameraClient.
							if (flagstatus) {
								showAlert(AddDeviceConfigWifiSetActivity2.this,
										getText(R.string.tips_warning),
										getText(R.string.tips_add_camera_duplicated),
										getText(R.string.ok));
								return;
							} else {
										flagHaschangedUid = true;
							}
						} else {
							flagHaschangedUid = false;
						}
					}
					Log.i("==TAG==", "dfjoajkgop");
				}
				
				camera.camera_own_status = "0";			
				// A changed UID that did not come from the local DB goes straight to CameraClient
				// without a session. Every other case opens a session guarded by the 25-second
				// timer.
				if(flagHaschangedUid && isFromLocalDB.equals("0")){
					if(connect_timer != null){
						connect_timer.cancel();
						connect_timer = null;
					}
					CameraClient.shareCameraClient().addCamera(camera);
					addCameraClientListener(camera);
				}else{
					camera.registerIOTCListener(AddDeviceConfigWifiSetActivity2.this);
					camera.start();
					set_connect_timeout(camera);
				}
			}
		}
	};
	
	private void addCameraClientListener(final NSCamera myCamera){
		CameraClient.shareCameraClient().addServerResultListener(new CameraClient.ServerResultListener() {
			@Override
			public void serverResult(final String resultString,	final JSONArray jsonArray) {				
				// Set off the UI thread, so the bar runs at 50 ms per percent from the next tick.
				times = 5;
				runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						Log.i("Tag<result>", resultString);
						percent = 96;
						if(dialog!=null && dialog.isShowing()){
							dialog.dismiss();
						}
						
						if (resultString.equals("ADD_OK")) {
							// With fewer than two entries, the dialog is dismissed but no alert
							// appears and addSuccess stays false.
							if (jsonArray.length() >= 2) {
								try {
									JSONObject jsonObject = jsonArray.getJSONObject(1);
									jsonObject.getString("cameraUid").toString();

									String serverDatabaseIdString = jsonObject.getString("ownerCameraId");									

									myCamera.databaseId = serverDatabaseIdString;

									long databaseId;
									// With an account the id string is hashed, e.g. "123" gives
									// 48690. Without one it is parsed, so "123" gives 123.
									if (MyConfig.getHasAccount()) {
										databaseId = serverDatabaseIdString.hashCode();
									} else {
										databaseId = Integer
												.parseInt(serverDatabaseIdString);
									}

									// Built from the field camera's name, UID and credentials,
									// with a fresh random UUID as its second argument.
									DeviceInfo device_info = new DeviceInfo(databaseId, UUID.randomUUID().toString(),
											camera.name, camera.uid, 
											camera.user, camera.pwd,
											"", 0, 0, null);
									
									VideoList.DeviceList.add(device_info);
									
									myCamera.pushNotificationStatus = "0";
									myCamera.camera_own_status = "0";									
									VideoList.myCameraList.add(myCamera);

									// Detaching both listeners keeps later session or server
									// callbacks away from this screen.
									myCamera.unregisterIOTCListener(AddDeviceConfigWifiSetActivity2.this);
									CameraClient.shareCameraClient()
											.removeServerResultListener();
									
									extras.putString("dev_uid", myCamera.uid);
									extras.putBoolean("flagHaschangedUid",flagHaschangedUid);				
									
									addSuccess=true;
									showAlert(AddDeviceConfigWifiSetActivity2.this,getText(R.string.tips_warning), "add successful",getText(R.string.ok));

								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						} else if (resultString.equals("CAMERA_HAS_ADDED")) {
							camera.stop();
							showAlert(AddDeviceConfigWifiSetActivity2.this,
									getText(R.string.tips_warning),
									getText(R.string.camera_has_added),
									getText(R.string.ok));
						}  else if (resultString.equals("ADD_FAIL_UID_EXIST")) {
							camera.stop();
							showAlert(AddDeviceConfigWifiSetActivity2.this, getText(R.string.tips_warning), getText(R.string.camera_exist_no_save),getText(R.string.ok));
						} else {
							camera.stop();
							System.out.println("--->>>>result---->>>"+resultString);
							showAlert(AddDeviceConfigWifiSetActivity2.this, getText(R.string.tips_warning), getText(R.string.network_error),getText(R.string.ok));
						}
					}
				});
			}
		});
	}
	
	private Timer connect_timer;


	
	/**
	 * Cancelling first keeps only one timeout pending. The Timer thread is a daemon, and the alert
	 * is posted back to the UI thread. times = 1 runs the bar at 10 ms per percent, so it reaches
	 * 100 well before the 25 s timeout; with succeeded set, that shows nothing.
	 */
	private void set_connect_timeout(final NSCamera camera){
		if(connect_timer!=null){
			connect_timer.cancel();
			connect_timer = null;
		}
		times = 1;
		TimerTask task=new TimerTask(){
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The timer has fired, so clearing the field keeps onDestroy and later
						// results from cancelling it again.
						connect_timer = null;
						camera.stop();
						showAlert(AddDeviceConfigWifiSetActivity2.this, getText(R.string.tips_warning), getText(R.string.tip_wifi_add_fail),getText(R.string.ok));
					}
				});
			}
		};
		connect_timer = new Timer(true);
		connect_timer.schedule(task, 25*1000);
	}
	
	/**
	 * Any progress dialog is closed first. The button sends the user back to the SSID screen
	 * before a LAN match, to the list after a successful add, and to the search screen otherwise.
	 */
	private void showAlert(Context context, CharSequence title,CharSequence message,CharSequence btnTitle) {
		if(dialog!=null && dialog.isShowing()){
			dialog.dismiss();
		}
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(context);
		dlgBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		dlgBuilder.setTitle(title);
		dlgBuilder.setMessage(message);
		dlgBuilder.setPositiveButton(btnTitle,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (!succeeded) {
							back(null);
						}
						else if (addSuccess) {
							back2List();
						}
						else {
							back2Search(true);
						}
					}
				}).show();
	}


	/**
	 * Runs on the main thread through handler. Example: with times = 100 it ticks once a second.
	 * Searches run at 8, 16 up to 56 percent. After 60 s each tick cuts the delay by 100 ms (900,
	 * 800 … 0), so the bar rushes to 100.
	 */
	private Runnable task = new Runnable() {
		public void run() {
			long time = (Calendar.getInstance(TimeZone.getTimeZone("gmt")).getTimeInMillis() - startTime)/1000;
			// Stops lowering at 5 or less, so the delay never goes below 0 ms. The values 5 and 1
			// set by later stages are left as they are.
			if(time >= timeout && times > 5){
				times -= 10;
			}
			if(percent < 100)
			{
				percent++;
				txtview_patient.setText(percent+"%");
				if(time < timeout && succeeded == false && percent%8==0)
				{
					research();
				}
				handler.postDelayed(task, times*10);
			}
			else
			{
				// Reaching 100 with no LAN match is reported as a wrong Wi-Fi password.
				if(!succeeded)
				{
					showAlert(AddDeviceConfigWifiSetActivity2.this, getText(R.string.tips_warning),getText(R.string.tip_wifi_passworderror),getText(R.string.ok));
				}
			}
		}
	};
	
	private Handler handler = new Handler();
	
	/**
	 * Skips cameras whose SmartLink UID is already listed; otherwise builds the camera with the
	 * default admin/admin login.
	 */
	private void save() {
		boolean flagstatus = false;
		for (NSCamera camera_ : VideoList.cameraList) {
			if (SmartLink.GetInstance().getUid()
					.equalsIgnoreCase(camera_.uid)) {
				flagstatus = true;
				break;
			}
		}
		if (flagstatus) {
			showAlert(AddDeviceConfigWifiSetActivity2.this,
					getText(R.string.tips_warning),
					getText(R.string.tip_wifi_add_exist),
					getText(R.string.ok));
			return;
		} else {
			camera = new MyCamera(getText(R.string.camera).toString(),SmartLink.GetInstance().getUid(),"admin", "admin");
			camera.cameraModel = NSCamera.CAMERA_MODEL.CAMERA_MODEL_H264;
			// With UID checking on, BelrilorUtil answers through checkUIDHandler, which decides
			// whether to connect. Otherwise the camera is connected directly.
			if (MyConfig.isHasCheckUid()) {
				BelrilorUtil belrilor = new BelrilorUtil(AddDeviceConfigWifiSetActivity2.this,checkUIDHandler);
				belrilor.setValue(getText(R.string.camera).toString(), camera.uid,"admin");
				belrilor.exce();
			} else {
				camera.registerIOTCListener(this);
				camera.start();
				set_connect_timeout(camera);
			}
		}
	}
	
	
	/**
	 * Indeterminate and not cancelable; any dialog already open is replaced.
	 */
	private void showDialog(CharSequence charSequence)
	{		
		if(dialog!=null && dialog.isShowing()){
			dialog.dismiss();
		}
		
		dialog = ProgressDialog.show(AddDeviceConfigWifiSetActivity2.this, "", charSequence, true, false);		
	}

	/**
	 * The remaining listener callbacks are left empty; only receiveSessionInfo is used by this
	 * screen.
	 */
	@Override
	public void initSendAudio(Camera camera, boolean bEnable) {
		
	}

	@Override
	public void receiveOriginalFrameData(Camera camera, int avChannel,
			byte[] bFrame, int nFrameLen, byte[] bFrameInfo, int nInfoLen) {
		
	}

	

	@Override
	public void receiveIOCtrlData(NSCamera camera, int avChannel,
			int avIOCtrlMsgType, byte[] data) {
		
	}

	@Override
	public void receiveChannelInfo(NSCamera camera, int sessionChannel,
			int resultCode) {
		
	}

	@Override
	public void receiveRGBData(Camera camera, int sessionChannel, byte[] rgb,
			int width, int height) {
		
	}
}
