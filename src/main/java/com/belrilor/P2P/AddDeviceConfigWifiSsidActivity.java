/*
 * Collects the Wi-Fi password for adding a camera, with the SSID prefilled from SmartLink, and
 * passes it with a scanned UID to the next configuration screen. When the SmartLink type is 2,
 * onCreate first opens the barcode scanner. onActivityResult cleans the scanned text into uid, and
 * a UID already in VideoList.cameraList raises an alert whose OK leads back. ok() stores password
 * and uid in the SmartLink singleton, then picks the set-up screen by the same type check. Every
 * back path starts SearchCameraActivity and finishes this one.
 */
package com.belrilor.P2P;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockActivity;
import com.belrilor.P2P.global.MyConfig;
import com.belrilor.P2P.global.SmartLink;
import com.tutk.IOTC.NSCamera;
import com.zijunlin.Zxing.Demo.CaptureActivity;

public class AddDeviceConfigWifiSsidActivity extends SherlockActivity {

	private Button btnShowPassword;
	private WifiManager mWifiManager;
	private EditText edtWifiSsid, edtWifiPassword;
	private String uid;
	private ProgressDialog dialog;
	/**
	 * Request code shared by ScanQCR and btnScanClickListener, so onActivityResult can recognise
	 * the scanner's reply.
	 */
	private final int REQUEST_CODE_GETUID_BY_SCAN_BARCODE = 0;

	private String getWifiSsid() {
		return (edtWifiSsid != null) ? edtWifiSsid.getText().toString() : "";
	}

	private String getWifiPassword() {
		return (edtWifiPassword != null) ? edtWifiPassword.getText().toString()
				: "";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitAppUtils.getInstance().addActivity(this);
		setContentView(R.layout.add_device_configwifi_inputssid);
		// The scanner opens before the views are bound. Its result only arrives later through
		// onActivityResult, after this method has returned.
		if (MyConfig.getSmartLinkType() == 2)
			ScanQCR();
		setTitle(getText(R.string.dialog_AddCamera));
		btnShowPassword = (Button) findViewById(R.id.btnShowPassword);
		edtWifiSsid = (EditText) findViewById(R.id.edtWifiSsid);
		edtWifiPassword = (EditText) findViewById(R.id.edtWifiPassword);
		edtWifiPassword.requestFocus();
		edtWifiSsid.setText(SmartLink.GetInstance().getSsid());
		// Without SmartLink support the screen leaves at once for SearchCameraActivity.
		if (!SmartLink.GetInstance().GetIsSupport())
			back(null);

	}

	/**
	 * Takes a View so it can serve as a click handler; internal callers pass null. Finishing after
	 * the start keeps this screen off the back stack.
	 */
	public void back(View v) {
		Intent intent = new Intent();
		intent.setClass(AddDeviceConfigWifiSsidActivity.this,
				SearchCameraActivity.class);
		startActivity(intent);
		finish();
	}

	public void ok(View v) {
		if (checkValue()) {
			Intent intent = new Intent();
			// The values go to the next screen through the SmartLink singleton rather than Intent
			// extras, so they must be set before startActivity. uid is assigned only from a scan,
			// so when no scan happened it still holds null here.
			SmartLink.GetInstance().setPassword(getWifiPassword());
			SmartLink.GetInstance().setUid(uid);
			if (MyConfig.getSmartLinkType() == 2)
				intent.setClass(AddDeviceConfigWifiSsidActivity.this,
						AddDeviceConfigWifiSetActivity2.class);
			else
				intent.setClass(AddDeviceConfigWifiSsidActivity.this,
						AddDeviceConfigWifiSetActivity.class);
			startActivity(intent);
			finish();
		}
	}

	private boolean checkValue() {
		boolean isOk = true;
		// Only the SSID is required; an empty password passes.
		if (getWifiSsid().isEmpty()) {
			isOk = false;
		}
		return isOk;
	}

	public void showPassword(View v) {
		int type = edtWifiPassword.getInputType();
		// Toggles between plain text and masked text. Any other starting input type counts as
		// masked, so the first press on it shows plain text. The eye2 icon marks the visible
		// state.
		if (type == InputType.TYPE_CLASS_TEXT)
			type = InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD;
		else
			type = InputType.TYPE_CLASS_TEXT;
		btnShowPassword
				.setBackgroundResource((type == InputType.TYPE_CLASS_TEXT) ? R.drawable.eye2
						: R.drawable.eye);
		edtWifiPassword.setInputType(type);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key is consumed because true is returned for all codes, and Back is redirected to
		// the search screen.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			back(null);
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitAppUtils.getInstance().delActivity(this);
	}

	public void ScanQCR() {
		Intent openCameraIntent = new Intent();
		openCameraIntent.setClass(AddDeviceConfigWifiSsidActivity.this,
				CaptureActivity.class);
		startActivityForResult(openCameraIntent,
				REQUEST_CODE_GETUID_BY_SCAN_BARCODE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == REQUEST_CODE_GETUID_BY_SCAN_BARCODE) {
			if (resultCode == RESULT_OK) {
				String uid0 = intent.getStringExtra("SCAN_RESULT");
				// Scan results longer than 20 characters keep only uppercase letters and digits.
				// For example, "id=AB12-CD34-EF56-GH78" (22 chars) becomes "AB12CD34EF56GH78".
				// Shorter results are kept unchanged, lowercase included.
				if (uid0.length() > 20) {
					String sTmp = "";
					for (int t = 0; t < uid0.length(); t++) {
						if (uid0.substring(t, t + 1).matches("[A-Z0-9]{1}"))
							sTmp += uid0.substring(t, t + 1);
					}
					uid0 = sTmp;
				}
				uid = uid0;
				boolean isExitCamera = false;
				// The duplicate test ignores case, so a scanned "ab12" matches a stored "AB12".
				for (NSCamera camera_ : VideoList.cameraList) {
					if (uid.equalsIgnoreCase(camera_.uid)) {
						isExitCamera = true;
						break;
					}
				}
				if (isExitCamera) {
					showAlert(AddDeviceConfigWifiSsidActivity.this,
							getText(R.string.tips_warning),
							getText(R.string.tip_wifi_add_exist),
							getText(R.string.ok));
				}
			} else if (resultCode == RESULT_CANCELED) {
				// Cancelling the scan abandons the whole add flow.
				back(null);
			}
		}
	}

	private void showAlert(Context context, CharSequence title,
			CharSequence message, CharSequence btnTitle) {
		// Any progress dialog held in the dialog field is closed first so it does not stay over
		// the alert.
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(context);
		dlgBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		dlgBuilder.setTitle(title);
		dlgBuilder.setMessage(message);
		dlgBuilder.setPositiveButton(btnTitle,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming the duplicate-camera warning also leaves for the search
						// screen.
						back(null);
					}
				}).show();
	}

	/**
	 * Launches the same scan request as ScanQCR, so its result takes the same onActivityResult
	 * path.
	 */
	private View.OnClickListener btnScanClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			Intent openCameraIntent = new Intent();
			openCameraIntent.setClass(AddDeviceConfigWifiSsidActivity.this,
					CaptureActivity.class);
			startActivityForResult(openCameraIntent,
					REQUEST_CODE_GETUID_BY_SCAN_BARCODE);
		}
	};
}
