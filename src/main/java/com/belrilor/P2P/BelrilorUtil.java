package com.belrilor.P2P;

import android.content.Context;
import android.os.Handler;

import com.belrilor.TENVISP2PHD.App;
import com.belrilor.TENVISP2PHD.HttpGetTool;
import com.belrilor.TENVISP2PHD.R;

import java.net.URLEncoder;

/**
 * Asks the server whether a camera's UID is still current. The handler gets what=0 with obj
 * "newUid#oldUid#isFromLocalDB"; when the server can't be asked, the UID is kept.
 */
public class BelrilorUtil {
	private final Handler handler;
	private String name, uid, user;

	public BelrilorUtil(Context context, Handler handler) {
		this.handler = handler;
	}

	public void setValue(String name, String uid, String user) {
		this.name = name;
		this.uid = uid;
		this.user = user;
	}

	public void exce() {
		new Thread(new Runnable() {
			public void run() {
				String newUid = uid;
				try {
					String answer = HttpGetTool.get(App.getResourceString(R.string.camera_server_url)
							+ "checkUid?uid=" + URLEncoder.encode(uid, "UTF-8") + "&name="
							+ URLEncoder.encode(name, "UTF-8") + "&user=" + URLEncoder.encode(user, "UTF-8")).trim();
					if (answer.length() > 0)
						newUid = answer;
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.obtainMessage(0, newUid + "#" + uid + "#0").sendToTarget();
			}
		}).start();
	}
}
