package com.belrilor.TENVISP2PHD;

import android.os.Handler;
import android.os.Looper;

import com.tutk.IOTC.NSCamera;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Talks to the account and cloud server (string resource camera_server_url). Each call runs on a
 * thread of its own; the reply is handed on the main thread to the result listener set by then:
 * the result code, and the JSON array whose entry 0 holds it. A request that fails reaches the
 * listener as NETWORK_ERROR.
 */
public class CameraClient {
	private static CameraClient sharedClient;
	private volatile ServerResultListener listener;

	public interface ServerResultListener {
		void serverResult(String resultString, JSONArray resultsArray);
	}

	public static synchronized CameraClient shareCameraClient() {
		if (sharedClient == null)
			sharedClient = new CameraClient();
		return sharedClient;
	}

	public void addServerResultListener(ServerResultListener listener) {
		this.listener = listener;
	}

	public void removeServerResultListener() {
		listener = null;
	}

	public void addCamera(NSCamera camera) {
		request("addCamera?uid=" + encode(camera.uid) + "&name=" + encode(camera.name) + "&user="
				+ encode(camera.user) + "&host=" + encode(camera.host) + "&port=" + encode(camera.port)
				+ "&model=" + camera.cameraModel + "&status=" + encode(camera.camera_own_status));
	}

	public void getAccessToken() {
		request("getAccessToken");
	}

	public void sendAuthOauthTokenMessage() {
		request("authOauthToken");
	}

	private static String encode(String value) {
		try {
			return value == null ? "" : URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private void request(final String query) {
		final String url = App.getResourceString(R.string.camera_server_url) + query;
		new Thread(new Runnable() {
			public void run() {
				JSONArray reply;
				try {
					reply = new JSONArray(HttpGetTool.get(url));
				} catch (Exception e) {
					reply = new JSONArray().put("NETWORK_ERROR");
				}
				final JSONArray results = reply;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						ServerResultListener resultListener = listener;
						if (resultListener != null)
							resultListener.serverResult(results.optString(0), results);
					}
				});
			}
		}).start();
	}
}
