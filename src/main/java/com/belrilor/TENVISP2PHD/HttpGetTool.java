package com.belrilor.TENVISP2PHD;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Sends a GET in the background and broadcasts the reply (extra "result") with the given action. */
public class HttpGetTool extends AsyncTask<String, Void, String> {
	private final Context context;
	private final String action;

	public HttpGetTool(Context context, String action) {
		this.context = context.getApplicationContext();
		this.action = action;
	}

	@Override
	protected String doInBackground(String... urls) {
		try {
			return get(urls[0]);
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		context.sendBroadcast(new Intent(action).putExtra("result", result));
	}

	/** The body of a GET as text; an IOException when the server can't be reached or refuses. */
	public static String get(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(10000);
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int read;
			while ((read = in.read(buf)) > 0)
				out.write(buf, 0, read);
			return out.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
