/*
 * Screen for adding a camera to the app's list: either an H.264 camera identified by a
 * 20-character UID or an MJPEG camera reached by host, port and user. The form comes from intent
 * extras (a device already found) or from the user's model choice, and every layout swap re-binds
 * the EditText fields that save reads. save checks the input, builds the camera, registers this
 * activity as its listener, starts it, and arms a 12-second timeout. When receiveSessionInfo
 * reports a connection, the camera goes to CameraClient, and addCameraClientListener then either
 * opens VideoList or shows an error and stops the camera.
 */
package com.belrilor.TENVISP2PHD;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrilor.P2P.MyCamera;
import com.belrilor.P2P.MyMjpegCamera;
import com.belrilor.P2P.SearchCameraActivity;
import com.belrilor.P2P.VideoList;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.NSCamera;
import com.tutk.IOTC.NSCamera.CAMERA_MODEL;
import com.zijunlin.Zxing.Demo.CaptureActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Of the IRegisterIOTCListener callbacks, only receiveSessionInfo does anything; the frame,
 * channel and IO-control callbacks are left empty.
 */
public class AddDeviceActivity extends Activity implements IRegisterIOTCListener{
	/**
	 * Camera being added, built by save; back, the timeout task, the wrong-password branch and the
	 * failed server results stop it.
	 */
	private NSCamera camera;																// 新建摄像机
	private ProgressDialog dialog;															// 显示进度条对话框

	/**
	 * Non-null only while a connection timeout is pending; the success and wrong-password
	 * branches, onDestroy and the timeout task itself reset it to null.
	 */
	private Timer connect_timer;															// 连接超时定时器


	private EditText edtUID;
	private EditText edtSecurityCode;
	private EditText edtName;

	private IntentFilter filter;
	/**
	 * Comes from the extras; for H.264, save overwrites it with the UID field, while for MJPEG it
	 * is copied into camera.uid as received and stays null when there were no extras.
	 */
	private String dev_uid;
	/**
	 * Chooses which layout is shown and which branch of save builds the camera.
	 */
	private CAMERA_MODEL cameraModel;
	private Button btnScan;
	private TextView cameraModelTextView;

	private EditText hostEditText;	//mjpeg host
	private EditText portEditText;	//mjpeg port
	private EditText userEditText;	//mjpeg user
	private static final String ZXING_DOWNLOAD_URL = "http://push.iotcplatform.com/release/BarcodeScanner.apk";

	/**
	 * Request code for the barcode scan; onActivityResult handles only this code.
	 */
	private final int REQUEST_CODE_GETUID_BY_SCAN_BARCODE = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getText(R.string.dialog_AddCamera));
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			// dev_model is an ordinal into CAMERA_MODEL.values(), so it must lie within the enum's
			// range; Bundle.getInt returns 0 for a missing key, which selects the first constant.
			int cameraModelInt =bundle.getInt("dev_model");
			cameraModel = NSCamera.CAMERA_MODEL.values()[cameraModelInt];
			dev_uid = bundle.getString("dev_uid");
			if(cameraModel==CAMERA_MODEL.CAMERA_MODEL_H264){
				setContentView(R.layout.add_h264_device);
				edtUID = (EditText) findViewById(R.id.edtUID);
				btnScan = (Button) findViewById(R.id.btnScan);
				btnScan.setOnClickListener(btnScanClickListener);
				edtUID.setText(dev_uid);
			}else{
				setContentView(R.layout.add_mjpeg_device);
				hostEditText = (EditText)findViewById(R.id.hostEditText);
				String ipString = bundle.getString("dev_ip");
				hostEditText.setText(ipString);
				portEditText = (EditText)findViewById(R.id.portEditText);
				String portString = bundle.getString("dev_port");
				portEditText.setText(portString);
				userEditText = (EditText)findViewById(R.id.userEditText);
			}

			// With the model preset by the caller, the model selector row is emptied so it cannot
			// be changed here.
			RelativeLayout cameraModeLayout = (RelativeLayout)findViewById(R.id.cameraModelRelativeLayout);
			cameraModeLayout.removeAllViews();
		}
		else{
			// Without extras the form starts as H.264 with a default model label, and the user may
			// switch through chooseCameraModel.
			cameraModel = CAMERA_MODEL.CAMERA_MODEL_H264;
			setContentView(R.layout.add_h264_device);
			edtUID = (EditText) findViewById(R.id.edtUID);
			btnScan = (Button) findViewById(R.id.btnScan);
			btnScan.setOnClickListener(btnScanClickListener);
			// 默认的摄像机型号
			cameraModelTextView = (TextView)findViewById(R.id.cameraModelTextView);
			cameraModelTextView.setText("IPROBOT3");
		}

		// The action is this class's name, the same string passed to HttpGetTool in save.
		filter = new IntentFilter();
		filter.addAction(AddDeviceActivity.class.getName());

		edtSecurityCode = ((EditText) findViewById(R.id.edtSecurityCode));
		edtName = (EditText) findViewById(R.id.edtNickName);
		// Places the cursor after any preset nickname.
		edtName.setSelection(edtName.getText().toString().length());
		// Focusing the password field clears it and unticks the default-password box, so the box
		// is never left ticked over a typed password.
		edtSecurityCode.setOnFocusChangeListener(new OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					EditText passwordEditText = (EditText)findViewById(R.id.edtSecurityCode);
					CheckBox checkBox =(CheckBox)findViewById(R.id.defaultPasswordCheckBox);
					passwordEditText.setText("");
					checkBox.setChecked(false);
				}
			}
		});
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	/**
	 * Layout click handler; the picker's callback swaps the form to the chosen model, or diverts
	 * the model named TH671 to the access-point confirmation dialog.
	 */
	public void chooseCameraModel(View view){
		CameraModelBuilder builder = new CameraModelBuilder(new ContextThemeWrapper(this, R.style.HoloAlertDialog));
		builder.showCameraModel(this);
		builder.addCameraModelListener(new CameraModelBuilder.CameraModelListener() {

			@Override
			public void CameraModel(CAMERA_MODEL cameraModel_,String cameraModelName) {
				cameraModel = cameraModel_;
				System.out.println("----<<<<<<---cameraModelName---->>>>>>"+cameraModelName);
				if(cameraModelName.equals("TH671")){
					System.out.println("----<<<<<<---cameraModelName--====APCAMERA-->>>>>>");
					ensure_add_apcamera(null);
				}
				else {
					if(cameraModel==CAMERA_MODEL.CAMERA_MODEL_H264){
						// setContentView replaces the whole view tree, so every field reference
						// that save uses must be fetched again or it would point at detached
						// views.
						setContentView(R.layout.add_h264_device);
						edtUID = (EditText) findViewById(R.id.edtUID);
						btnScan = (Button) findViewById(R.id.btnScan);
						btnScan.setOnClickListener(btnScanClickListener);
					}
					else{
						setContentView(R.layout.add_mjpeg_device);
						hostEditText = (EditText)findViewById(R.id.hostEditText);
						portEditText = (EditText)findViewById(R.id.portEditText);
						userEditText = (EditText)findViewById(R.id.userEditText);
					}

					edtSecurityCode = (EditText) findViewById(R.id.edtSecurityCode);
					edtName = (EditText) findViewById(R.id.edtNickName);
					cameraModelTextView = (TextView)findViewById(R.id.cameraModelTextView);
					cameraModelTextView.setText(cameraModelName);
				}
			}
		});
	}

	/**
	 * Confirmation for the access-point model: OK opens APSearchActivity and finishes this screen;
	 * Cancel falls back to the H.264 form labelled TH671.
	 */
	public void ensure_add_apcamera(View v){
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.HoloAlertDialog));
		final AlertDialog dlg = builder.create();
		dlg.setTitle(getText(R.string.tips_warning));
		dlg.setIcon(android.R.drawable.ic_menu_more);
		dlg.setMessage(getText(R.string.dialog_ensure_add_apcamera_title));
		dlg.setCanceledOnTouchOutside(false);
		View view = dlg.getLayoutInflater().inflate(R.layout.ensure_add_apcamera_dlg, null);
		dlg.setView(view);
		Button btnOK = (Button)view.findViewById(R.id.btnOK);
		Button btnCancel = (Button)view.findViewById(R.id.btnCancel);
		btnOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent toAPSearchIntent = new Intent(AddDeviceActivity.this,APSearchActivity.class);
				startActivity(toAPSearchIntent);
				dlg.dismiss();
				AddDeviceActivity.this.finish();
			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				setContentView(R.layout.add_h264_device);
				edtUID = (EditText) findViewById(R.id.edtUID);
				btnScan = (Button) findViewById(R.id.btnScan);
				btnScan.setOnClickListener(btnScanClickListener);
				edtSecurityCode = (EditText) findViewById(R.id.edtSecurityCode);
				edtName = (EditText) findViewById(R.id.edtNickName);
				cameraModelTextView = (TextView)findViewById(R.id.cameraModelTextView);
				cameraModelTextView.setText("TH671");
			}
		});
		dlg.show();
	}
	/**
	 * Starts CaptureActivity for a result; the scanned text comes back through onActivityResult.
	 */
	private OnClickListener btnScanClickListener = new OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(AddDeviceActivity.this, CaptureActivity.class);
			startActivityForResult(intent, REQUEST_CODE_GETUID_BY_SCAN_BARCODE);
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		switch (requestCode)
		{
		case REQUEST_CODE_GETUID_BY_SCAN_BARCODE:
			if (resultCode == RESULT_OK)
			{
				String contents = intent.getStringExtra("SCAN_RESULT");
				// Text up to 20 characters is used as is; longer text keeps only A–Z and 0–9. For
				// example, a 24-character scan holding 20 such characters and 4 hyphens becomes a
				// 20-character UID. Lower-case letters are dropped as well.
				if(contents.length() > 20) {
					// keep only upper-case letters and digits of the scanned text
					String temp = "";
					for(int t = 0; t <contents.length(); t++) {
						if(contents.substring(t, t+1).matches("[A-Z0-9]{1}")) {
							temp = temp + contents.substring(t, t+1);
						}
					}
					contents = temp;
				}
				edtUID.setText(contents);
			}
			break;
		}
	}

	/**
	 * Layout click handler; it checks in order: nickname, then per model its required fields, then
	 * starts the connection and waits for receiveSessionInfo.
	 */
	public void save(View v) {
		String dev_nickname = edtName.getText().toString();
		String view_pwd = edtSecurityCode.getText().toString().trim();
		if (dev_nickname.length() == 0) {
			showAlert(this, getText(R.string.tips_warning), getText(R.string.tips_camera_name), getText(R.string.ok));
		} else {
			if (cameraModel == CAMERA_MODEL.CAMERA_MODEL_H264) {
				dev_uid = edtUID.getText().toString().trim();
				if (dev_uid.length() == 0) {
					showAlert(this, getText(R.string.tips_warning), getText(R.string.tips_dev_uid), getText(R.string.ok));
					return;
				} else {
					// The UID must be exactly 20 characters; for example, a 19-character entry is
					// rejected here.
					if (dev_uid.length() != 20) {
						showAlert(this, getText(R.string.tips_warning),getText(R.string.tips_dev_uid_character), getText(R.string.ok));
						return;
					}
				}
				if (view_pwd.length() == 0) {
					showAlert(this, getText(R.string.tips_warning), getText(R.string.tips_dev_security_code),getText(R.string.ok));
					return;
				}

				//send gcm token to server
				TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
				HttpGetTool httpGetTool = new HttpGetTool(this, AddDeviceActivity.class.getName());
				// Fires the push-registration request through HttpGetTool with the GCM token, the
				// app id, the UID and the phone's device id from TelephonyManager; nothing here
				// waits for its answer.
				httpGetTool.execute("http://push.iotcplatform.com/apns/apns.php?cmd=reg_mapping&token=" + DatabaseManager.s_GCM_token+"&appid=com.belrilor.TENVISP2PHD.2(Android)&uid="+dev_uid+"&imei=" + tm.getDeviceId());

				// The duplicate check ignores case, so an entry that differs from a listed UID
				// only in case is still refused.
				for(NSCamera camera_ : VideoList.cameraList) {
					if(dev_uid.equalsIgnoreCase(camera_.uid)) {
						showAlert(this, getText(R.string.tips_warning), getText(R.string.tips_add_camera_duplicated), getText(R.string.ok));
						return;
					}
				}
				// H.264 cameras are always created with the user name "admin"; only the password
				// comes from the form.
				camera = new MyCamera(dev_nickname, dev_uid, "admin", view_pwd);
				camera.cameraModel = CAMERA_MODEL.CAMERA_MODEL_H264;
			}
			else{
				//mjpeg camera
				String dev_host = hostEditText.getText().toString().trim();
				String dev_port = portEditText.getText().toString().trim();
				String dev_user = userEditText.getText().toString().trim();
				// For MJPEG only the host and the user are required; port and password may be
				// empty strings.
				if(dev_host.length()==0){
					showAlert(this, getText(R.string.tips_warning), getText(R.string.host_not_empty), getText(R.string.ok));
					return;
				}
				if(dev_user.length()==0){
					showAlert(this, getText(R.string.tips_warning), getText(R.string.user_not_empty), getText(R.string.ok));
					return;
				}
				camera = new MyMjpegCamera();
				camera.cameraModel = CAMERA_MODEL.CAMERA_MODEL_MJPEG;
				camera.uid = dev_uid;
				camera.name=dev_nickname;
				camera.host = dev_host;
				camera.port = dev_port;
				camera.user = dev_user;
				camera.pwd = view_pwd;
				camera.LANHost = dev_host;
				camera.LANPort = dev_port;
			}

			// The listener is registered before start so no session callback is missed; the
			// progress dialog and timeout follow.
			camera.registerIOTCListener(this);
			camera.start();
			showDialog(getText(R.string.Processing));
			set_connect_timeout(camera);
		}
	}
	/**
	 * Re-arming first cancels any pending timer, so only one timeout is live. The daemon Timer
	 * fires once after 12000 ms and, on the UI thread, shows the "make sure camera connects" alert
	 * (which also dismisses the progress dialog) and stops the camera.
	 */
	private void set_connect_timeout(final NSCamera camera){
		if(connect_timer != null) {
			connect_timer.cancel();
			connect_timer = null;
		}
		TimerTask task = new TimerTask(){
			public void run(){
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						connect_timer = null;
						showAlert(AddDeviceActivity.this, getText(R.string.tips_warning), getText(R.string.make_sure_camera_connect), getText(R.string.ok));
						camera.stop();
					}
				});
			}
		};
		connect_timer = new Timer(true);
		connect_timer.schedule(task, 12000);
	}

	private void showDialog(CharSequence charSequence) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Indeterminate and not cancelable, so the user waits for success, failure or the timeout;
		// any earlier progress dialog is dismissed first, so only one shows.
		dialog = ProgressDialog.show(AddDeviceActivity.this, "", charSequence, true,	false);

	}

	/**
	 * Attaches the server-result handler after CameraClient.addCamera. The result is handled on
	 * the UI thread: on ADD_OK it stores the server id and moves to VideoList, and on any other
	 * result it stops the camera and alerts.
	 */
	private void addCameraClientListener(final NSCamera myCamera ){
		CameraClient.shareCameraClient().addServerResultListener(new CameraClient.ServerResultListener() {
			public void serverResult(final String resultString, final JSONArray jsonArray) {
				runOnUiThread(new Runnable() {
					public void run() {
						Log.i("Tag<result>", resultString);
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						if (resultString.equals("ADD_OK")) {
							// The server id is read from the second array element; with fewer than
							// two elements nothing further happens, and only the progress dialog
							// has been dismissed.
							if (jsonArray.length() >= 2) {
								try {
									JSONObject jsonObject = jsonArray.getJSONObject(1);
									// org.json getString throws JSONException when the key is
									// missing, so this line requires cameraUid to be present even
									// though its value is discarded.
									jsonObject.getString("cameraUid").toString();
									String serverDatabaseIdString = jsonObject.getString("ownerCameraId");
									myCamera.databaseId = serverDatabaseIdString;
									VideoList.myCameraList.add(myCamera);
									// Before leaving, this activity detaches from both the camera
									// and CameraClient so neither calls back into a finished
									// screen.
									myCamera.unregisterIOTCListener(AddDeviceActivity.this);
									CameraClient.shareCameraClient().removeServerResultListener();
									Bundle extras = new Bundle();
									// VideoList is told the default password is in use only for an
									// H.264 camera whose password is exactly "admin".
									if(myCamera.pwd.equals("admin")&&myCamera.cameraModel == CAMERA_MODEL.CAMERA_MODEL_H264 ){
										extras.putBoolean("isUseDefaultPassword",true);
									}
									else{
										extras.putBoolean("isUseDefaultPassword",false);
									}
									extras.putString("dev_uid", myCamera.uid);
									MyCamera.init();
									Intent intent = new Intent(AddDeviceActivity.this,VideoList.class);
									intent.putExtras(extras);
									startActivity(intent);
									AddDeviceActivity.this.finish();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						} else if (resultString.equals("CAMERA_HAS_ADDED")) {
							camera.stop();
							showAlert(AddDeviceActivity.this, getText(R.string.tips_warning), getText(R.string.camera_has_added), getText(R.string.ok));
						} else if(resultString.equals("ADD_FAIL_UID_EXIST")){
							camera.stop();
							showAlert(AddDeviceActivity.this, getText(R.string.tips_warning), getText(R.string.camera_exist_no_save), getText(R.string.ok));
						} else{
							camera.stop();
							System.out.println("--->>>>result---->>>" + resultString);
							showAlert(AddDeviceActivity.this, getText(R.string.tips_warning),getText(R.string.network_error), getText(R.string.ok));
						}
					}// end run
				});
			}
		});
	}
	/**
	 * Dismisses the progress dialog first, so every alert also ends the waiting state; the button
	 * only closes the alert.
	 */
	private void showAlert(Context context, CharSequence title,
			CharSequence message, CharSequence btnTitle) {

		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

		//AlertDialog				
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(context);
		dlgBuilder.setIcon(android.R.drawable.ic_dialog_alert);	
		dlgBuilder.setTitle(title);
		dlgBuilder.setMessage(message);
		dlgBuilder.setPositiveButton(btnTitle, 

				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Cancelling here keeps the timeout task from running after the activity is gone.
		if (connect_timer != null) {
			connect_timer.cancel();
			connect_timer = null;
		}

	}

	/**
	 * Stops any camera still connecting and returns to SearchCameraActivity; onKeyDown calls it
	 * with a null view.
	 */
	public void back(View v) {
		if(camera != null) {
			camera.stop();
		}
		Intent intent = new Intent();
		intent.setClass(AddDeviceActivity.this, SearchCameraActivity.class);
		startActivity(intent);
		AddDeviceActivity.this.finish();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			back(null);
			break;
		}
		// Returning true without action swallows the Menu key; only other keys reach the default
		// handling.
		case KeyEvent.KEYCODE_MENU:
			break;
		default: {
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		}
		return ret;
	}

	private boolean isSDCardValid() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Opens the file with the APK MIME type through ACTION_VIEW; FLAG_ACTIVITY_NEW_TASK starts it
	 * as a new task.
	 */
	private void startInstall(File tempFile) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(tempFile), "application/vnd.android.package-archive");
		startActivity(intent);

	}

	/**
	 * Acts only on network URLs. It copies the response in 1 KB chunks into a temp file named
	 * BarcodeScanner*.apk on external storage, stopping when read returns 0 or less, and then
	 * hands the file to startInstall.
	 */
	private void startDownload(String strFileUrl) throws Exception {
		if (URLUtil.isNetworkUrl(strFileUrl)) {

			URL myURL = new URL(strFileUrl);
			HttpURLConnection conn = (HttpURLConnection) myURL.openConnection();
			InputStream is = conn.getInputStream();
			if (is != null) {
				BufferedInputStream bis 	= new BufferedInputStream(is);
				File myTempFile 			= File.createTempFile("BarcodeScanner", ".apk", Environment.getExternalStorageDirectory());
				FileOutputStream fos 		= new FileOutputStream(myTempFile);
				byte buf[] 					= new byte[1024];
				int read 					= 0;
				while ((read = bis.read(buf)) > 0) {
					fos.write(buf, 0, read);
				}
				try {
					fos.flush();
					fos.close();
				}
				catch (Exception ex) {
					System.out.println("error: " + ex.getMessage());
				}

				startInstall(myTempFile);
			}
		}
	}
	@Override
	public void receiveFrameData(NSCamera camera, int avChannel, Bitmap bmp) {

	}

	@Override
	public void receiveFrameInfo(NSCamera camera, int avChannel, long bitRate,
			int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {

	}
	/**
	 * Provides the session status.
	 */

	@Override
	public void receiveSessionInfo(final NSCamera camera, final int resultCode) {

		// The session callback may come from a non-UI thread, so all dialog and view work is
		// posted to the UI thread. Result codes other than 2 and 5 are ignored, and the timeout
		// keeps running for them.
		runOnUiThread(new Runnable() 
		{

			@Override
			public void run() {
				if (resultCode == 2) {	// connected
					//需要判定输入的摄像头密码和用户正确则添加
					Log.i("AddDevice","NSCamera.CONNECTION_STATE_CONNECTED如果判定输入的摄像头密码和用户正确则添加");
					// The progress dialog is left up on success; addCameraClientListener dismisses
					// it when the server answers.
					camera.camera_own_status = "0";
					CameraClient.shareCameraClient().addCamera(camera);
					addCameraClientListener(camera);
					if (connect_timer != null) {
						connect_timer.cancel();
						connect_timer = null;
					}
				} else if (resultCode == 5) {	// wrong password
					if(dialog!=null&&dialog.isShowing()){
						dialog.dismiss();
					}
					// When the focus listener from onCreate is attached to this field, taking
					// focus also clears the typed password and unticks the default box.
					edtSecurityCode.requestFocus();
					showAlert(AddDeviceActivity.this, getText(R.string.tips_warning), getText(R.string.password_error_add_again), getText(R.string.ok));
					camera.stop();
					if (connect_timer != null) {
						connect_timer.cancel();
						connect_timer = null;
					}
				}
			}
		});

	}

	@Override
	public void receiveChannelInfo(NSCamera camera, int avChannel, int resultCode) {

	}

	@Override
	public void receiveIOCtrlData(NSCamera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {

	}
	/**
	 * Default-password checkbox handler: ticked fills in "admin"; unticked clears the field and
	 * focuses it for typing.
	 */
	public void isUseDefaultPassword(View v){
		System.out.println("securityCodeClick");
		EditText passwordEditText = (EditText)findViewById(R.id.edtSecurityCode);
		CheckBox checkBox =(CheckBox)findViewById(R.id.defaultPasswordCheckBox);
		if(checkBox.isChecked()){
			passwordEditText.setText("admin");
			checkBox.setChecked(true);
		}
		else{
			passwordEditText.setText("");
			passwordEditText.requestFocus();
			checkBox.setChecked(false);
		}
	}
}
