/*
 * Lets the user choose whether a camera stores to Dropbox or to no cloud storage, authorise
 * Dropbox, and empty the camera's Dropbox folder. getCamera finds the MyCamera by UUID and UID and
 * sends two IO-control requests. The replies arrive in receiveIOCtrlData, which either closes the
 * screen when the firmware check fails or checks the row matching the camera's current storage.
 * onResume asks CameraClient for a stored access token and, when one arrives, builds the Dropbox
 * session used for account and folder calls. Selecting a row sends the new setting to the camera,
 * starting OAuth first when no token is known.
 */
package com.belrilor.P2P;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.belrilor.TENVISP2PHD.CameraClient;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.NSCamera;
import com.tutk.IOTC.Packet;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;

public class CloudStorageActivity extends SherlockActivity implements
		IRegisterIOTCListener {
	enum CloudeStorageModel {
		NO_CLOUDE_STORAGE, DROPBOX_CLOUDE_STORAGE
	};

	/**
	 * Set only by user selection. The token callback in onResume reads it to decide whether to
	 * push Dropbox settings once a token arrives.
	 */
	CloudeStorageModel cloudeStorageModel;
	// 用户是否在服务器已经有oauth验证
	boolean isCloudAcount;

	DropboxAPI<AndroidAuthSession> mApi;
	String token;
	String secret;
	private ProgressDialog dialog;

	private MyCamera mCamera;

	// The table's rows as {section, row}; section 1's rows 0 and 1 (the account's space) are not shown.
	private static final int[][] TABLE_ROWS = { { 0, 0 }, { 0, 1 }, { 1, 2 }, { 2, 0 } };
	private ListView tableView;
	/**
	 * List position of the last section-0 choice (0 none, 1 Dropbox); clicks on the other rows
	 * restore it.
	 */
	private int checkedRow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloud_storage);
		ExitAppUtils.getInstance().addActivity(this);
		isCloudAcount = false;
		cloudeStorageModel = CloudeStorageModel.NO_CLOUDE_STORAGE;
		tableView = (ListView) findViewById(R.id.cloudStorageTable);
		tableView.setAdapter(new ArrayAdapter<CharSequence>(this, android.R.layout.simple_list_item_single_choice,
				getResources().getTextArray(R.array.cloud_storage_rows)));
		tableView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions map through TABLE_ROWS: 0→{0,0}, 1→{0,1}, 2→{1,2}, 3→{2,0}. In a
				// single-choice list a click on position 2 or 3 would check that row, so the
				// remembered row is re-checked afterwards.
				didSelectedTableView(TABLE_ROWS[position][0], TABLE_ROWS[position][1]);
				// only a row of section 0 stays checked
				checkMarkTableView(checkedRow);
			}
		});

		getCamera();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mCamera != null)
			mCamera.unregisterIOTCListener(this);
		ExitAppUtils.getInstance().delActivity(this);
	}

	private void getCamera() {
		// Cancelable progress dialog that stays up until the case 817 reply dismisses it, or until
		// Back.
		dialog = ProgressDialog.show(this,
				"", getResources().getText(R.string.Processing), true, true);
		Bundle bundle = this.getIntent().getExtras();
		String uuid = bundle.getString("dev_uuid");
		String uid = bundle.getString("dev_uid");
		// Requires a MyCamera whose UUID and UID both match, ignoring case, because the requests
		// below are sent through mCamera.
		for (NSCamera camera : VideoList.myCameraList) {
			if (camera instanceof MyCamera && uuid.equalsIgnoreCase(((MyCamera) camera).getUUID())
					&& uid.equalsIgnoreCase(((MyCamera) camera).getUID())) {
				mCamera = (MyCamera) camera;
				mCamera.registerIOTCListener(this);
				break;
			}
		}
		// 判断是否支持oauth，也就是判断固件版本号
		mCamera.sendIOCtrl(0, 816,
				AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
		// 查询当前的Cloude Storage
		mCamera.sendIOCtrl(
				0,
				16409,
				AVIOCTRLDEFs.SMsgAVIoctrlExGetNetStorageResp
						.parseContent());
	}

	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning from OauthCloudeActivity fetches the token again.
		CameraClient.shareCameraClient().addServerResultListener(
				new CameraClient.ServerResultListener() {

					@Override
					public void serverResult(String result, JSONArray jsArray) {
						if (result.equals("RECEIVE_ACCESSTOKEN_OK"))
						{
							isCloudAcount = true;
							// Token key and secret are read from entries 1 and 2, so at least
							// three entries are needed. With fewer, no session is built even
							// though isCloudAcount is already true.
							if (jsArray.length() > 2) {
								try {
									token = jsArray.getJSONObject(1).getString(
											"TokenKey");
									secret = jsArray.getJSONObject(2).getString(
											"TokenSecret");
									// A new session replaces mApi on each successful token result;
									// the account lookup and the folder clearing both use mApi.
									AppKeyPair appKeys = new AppKeyPair(
											"YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET");
									AndroidAuthSession session = new AndroidAuthSession(appKeys,
											DropboxVideo.ACCESS_TYPE);
									session.setAccessTokenPair(new AccessTokenPair(
											token, secret));
									mApi = new DropboxAPI<AndroidAuthSession>(
											session);
									loadDropboxAccount();

									// 如果此时是dropbox，则设置摄像机的云盘
									if (cloudeStorageModel == CloudeStorageModel.DROPBOX_CLOUDE_STORAGE)
										mCamera.sendIOCtrl(
												0,
												16411,
												AVIOCTRLDEFs.SMsgAVIoctrlExSetNetStorageReq
														.parseContent(
																1,
																"dropbox",
																token, secret));

								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						} else if (result
								.equals("RECEIVE_ACCESSTOKEN_FAIL_ACCESSTOKEN_NULL")) {
							// A missing token clears the flag, so choosing Dropbox next starts
							// OAuth.
							isCloudAcount = false;
						}
					}
				});
		// The reply comes back through the serverResult listener registered just above.
		CameraClient.shareCameraClient().getAccessToken();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isQuit = false;
		System.out.println("onKeyDown");
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back closes the progress dialog and finishes, returning true so the default handler
			// is skipped; other keys go to the superclass.
			dialog.dismiss();
			isQuit = true;
			break;
		default:
			break;
		}
		if (isQuit)
			finish();
		return isQuit ? true : super.onKeyDown(keyCode, event);
	}

	private void loadDropboxAccount() {
		// accountInfo is a network call, so it runs on its own thread, and only the formatting
		// moves to the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final DropboxAPI.Account account = mApi.accountInfo();
					System.out.println("get account " + account.quotaNormal);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The divisions are on longs, so the fraction is dropped before the
							// ×10 rounding. For example, 1.5 GiB (1610612736 bytes) gives 1, then
							// 1.0, which is not above 1, so the megabyte form is used: 1536, shown
							// as "1536.0M".
							float fUse = Math
									.round(account.quotaNormal / (1024L * 1024 * 1024) * 10) / 10.0f;
							String strCapactity = "";
							if (fUse > 1)
								strCapactity = fUse + "G";
							else
								strCapactity = Math
										.round(account.quotaNormal / (1024L * 1024) * 10)
										/ 10.0f + "M";
							String strTotalCapactity = Math
									.round(account.quota / (1024L * 1024 * 1024) * 10) / 10.0f
									+ "G";
						}
					});

				} catch (DropboxException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void startOauthActivity() {
		// Shown until any server result arrives, since every result dismisses it; only
		// AUTHAUTH_TOKEN_OK opens the authorisation page.
		dialog = ProgressDialog.show(this,
				"", getResources().getText(R.string.Processing));
		CameraClient.shareCameraClient().addServerResultListener(
				new CameraClient.ServerResultListener() {

					@Override
					public void serverResult(String result, JSONArray jsArray) {
						if (dialog != null && dialog.isShowing())
							dialog.dismiss();
						if (result.equals("AUTHAUTH_TOKEN_OK")) {
							Intent intent = new Intent();
							intent.setClass(CloudStorageActivity.this,
									OauthCloudeActivity.class);
							try {
								// The authorisation URL is taken from entry 1. If reading it
								// fails, the activity still starts, without the extra.
								intent.putExtra("oauthURL", jsArray
										.getJSONObject(1).getString("URL"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							startActivity(intent);
						}
					}
				});
		CameraClient.shareCameraClient().sendAuthOauthTokenMessage();
	}

	/**
	 * section and row come from TABLE_ROWS, not list positions. For section 0 the row equals the
	 * list position, which checkMarkTableView relies on.
	 */
	private void didSelectedTableView(int section, int row) {
		if (section == 0) {// 选择
			checkMarkTableView(row);
			if (row == 0) { // 无云盘
				cloudeStorageModel = CloudeStorageModel.NO_CLOUDE_STORAGE;
				// Turning storage off is sent straight away; no token is needed.
				mCamera.sendIOCtrl(
						0,
						16411,
						AVIOCTRLDEFs.SMsgAVIoctrlExSetNetStorageReq
								.parseContent(0));
				reloadTableView(CloudeStorageModel.NO_CLOUDE_STORAGE);
			} else if (row == 1) {// 开启Dropbox 云盘
				cloudeStorageModel = CloudeStorageModel.DROPBOX_CLOUDE_STORAGE;
				reloadTableView(CloudeStorageModel.DROPBOX_CLOUDE_STORAGE);
				// Without a known token the user is sent to authorise first. The Dropbox setting
				// can then be pushed by the onResume token callback, which checks
				// cloudeStorageModel.
				if (!isCloudAcount) {
					startOauthActivity();
				} else {
					mCamera.sendIOCtrl(
							0,
							16411,
							AVIOCTRLDEFs.SMsgAVIoctrlExSetNetStorageReq
									.parseContent(1, "dropbox", token, secret));
				}
			}
		} else if (section == 1) {
			if (row == 2)
				startOauthActivity();
		} else if (section == 2) {
			if (row == 0) { // 清空Dropbox
				AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
				alertbox.setMessage(getText(R.string.empty_data));
				// The positive button is labelled cancel and does nothing; the negative one,
				// labelled continue, does the clearing.
				alertbox.setPositiveButton(getText(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
							}
						});
				alertbox.setNegativeButton(
						getText(R.string.continue_alert),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// Deleting and recreating the folder named after the camera UID
								// empties it. Both are network calls, hence the thread, and a
								// failed delete skips the recreate.
								new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											System.out.println("delete/"
													+ mCamera.getUID());
											mApi.delete("/" + mCamera.getUID());
											mApi.createFolder("/"
													+ mCamera.getUID());
											// 再重新创建以摄像机UID命名的目录

										} catch (DropboxException e) {
											e.printStackTrace();
										}
									}
								}).start();
							}
						});
				alertbox.show();
			}

		}
	}

	private void checkMarkTableView(int row) {
		checkedRow = row;
		// row is used as a list position, so only 0 and 1 are passed, from section-0 selection or
		// reloadTableView.
		tableView.setItemChecked(row, true);
	}

	/**
	 * Reads a little-endian int at byte offset 32 and splits it so bytVer[0] is the most
	 * significant byte. Support means primary ≥ 2, or primary 1 with second above 2. For example,
	 * 0x01030000 gives 1.3, true; 0x01020500 gives 1.2, false; 0x00090000 gives false.
	 */
	private boolean isSupportCloudeStorage(byte[] data) {
		byte bytVer[] = new byte[4];
		StringBuffer strVersion = new StringBuffer();

		int index = 32;
		int version = Packet.byteArrayToInt_Little(data, index);
		bytVer[3] = (byte) version;
		bytVer[2] = (byte) (version >>> 8);
		bytVer[1] = (byte) (version >>> 16);
		bytVer[0] = (byte) (version >>> 24);

		int primary = bytVer[0] & 0xff;
		int second = bytVer[1] & 0xff;
		return (primary >= 1) && ((primary != 1) || (second > 2));
	}

	/**
	 * Maps a mode onto its section-0 list position and records it as the row to restore.
	 */
	private void reloadTableView(CloudeStorageModel cloudeStorageModel) {
		if (cloudeStorageModel == CloudeStorageModel.NO_CLOUDE_STORAGE) {
			checkMarkTableView(0);
		} else if (cloudeStorageModel == CloudeStorageModel.DROPBOX_CLOUDE_STORAGE) {
			checkMarkTableView(1);
		}

	}

	/**
	 * Frame, session and channel callbacks are unused here; only IO-control replies change this
	 * screen.
	 */
	@Override
	public void receiveFrameData(NSCamera camera, int avChannel, Bitmap bmp) {
	}

	@Override
	public void receiveFrameInfo(NSCamera camera, int avChannel, long bitRate,
			int frameRate, int onlineNm, int frameCount,
			int incompleteFrameCount) {
	}

	@Override
	public void receiveSessionInfo(NSCamera camera, int resultCode) {

	}

	@Override
	public void receiveIOCtrlData(final NSCamera camera, int avChannel, final int avIOCtrlMsgType,
			final byte[] data) {
		// Handling moves to the UI thread because it touches dialogs and the list. Replies from
		// other cameras are ignored by the identity check.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mCamera == camera) {
					switch (avIOCtrlMsgType) {
					case 817:
						// Closes the dialog opened in getCamera. When the firmware check fails,
						// the alert's only button finishes the activity.
						dialog.dismiss();
						if (!isSupportCloudeStorage(data)) {
							AlertDialog.Builder alertbox = new AlertDialog.Builder(
									CloudStorageActivity.this);
							alertbox.setMessage(getText(R.string.no_support_cloud_storage));
							alertbox.setNeutralButton(
									getText(R.string.ok),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {
											finish();
										}
									});
							alertbox.show();
						}

						break;
					case 16410:
						System.out.println("IOTYPE_USEREX_IPCAM_GET_NETSTORAGE_RESP");
						byte bytIsNetStorage[] = new byte[4];

						// The first four bytes are a little-endian flag; 0 means no network
						// storage.
						bytIsNetStorage[0] = data[0];
						bytIsNetStorage[1] = data[1];
						bytIsNetStorage[2] = data[2];
						bytIsNetStorage[3] = data[3];

						int isNetStorage = Packet
								.byteArrayToInt_Little(bytIsNetStorage, 0);
						if (isNetStorage == 0) {
							reloadTableView(CloudeStorageModel.NO_CLOUDE_STORAGE);
						} else {

							// Bytes 4–19 hold the protocol name as ASCII. A non-zero flag with
							// "dropbox" anywhere in it checks the Dropbox row; anything else
							// checks none. The reply therefore needs at least 20 bytes, or
							// arraycopy throws.
							byte[] storageProtol = new byte[16];
							System.arraycopy(data, 4, storageProtol, 0, 16);
							try {
								String netStorage = new String(storageProtol,
										"US-ASCII");
								if (netStorage.indexOf("dropbox") != -1) {
									reloadTableView(CloudeStorageModel.DROPBOX_CLOUDE_STORAGE);
								} else {
									reloadTableView(CloudeStorageModel.NO_CLOUDE_STORAGE);
								}
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}

						}
						break;
					}
				}
			}
		});
	}

	@Override
	public void receiveChannelInfo(NSCamera camera, int avChannel,
			int resultCode) {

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
