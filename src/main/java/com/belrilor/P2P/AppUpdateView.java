/*
 * Runs the update check on a worker thread, and only while MyConfig's update flag is set. The
 * server's version text is compared with the installed versionName, and only a greater one leads
 * to a dialog, which is posted to the UI thread. Accepting the dialog starts a second thread that
 * copies the APK to external storage and opens it with the package installer. Any error on either
 * thread is printed and ends that attempt with no message to the user.
 */
package com.belrilor.P2P;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.belrilor.P2P.global.MyConfig;
import com.belrilor.TENVISP2PHD.HttpGetTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Asks the update server (MyConfig's update address) for the newest version; when it is newer than
 * the running one, a dialog offers it, and accepting downloads the APK and opens the installer.
 */
public class AppUpdateView {
	private final Context context;
	private final Activity activity;

	public AppUpdateView(Context context, Activity activity) {
		this.context = context;
		this.activity = activity;
	}

	public void checkNewVersion() {
		if (!MyConfig.getHasCheckForUpdate())
			return;
		new Thread(new Runnable() {
			public void run() {
				try {
					// The text is trimmed so that a trailing newline doesn't reach the compare. A
					// part that isn't a whole number makes isNewer throw, and the catch below then
					// offers nothing.
					final String newest = HttpGetTool.get(MyConfig.getAppCheckForUpdateName()).trim();
					String current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
					if (isNewer(newest, current)) {
						// The dialog has to be built on the UI thread, and the activity must still
						// be open when it is.
						activity.runOnUiThread(new Runnable() {
							public void run() {
								showUpdateDialog(newest);
							}
						});
					}
				} catch (Exception e) {
					// no server or no version: nothing is offered
					e.printStackTrace();
				}
			}
		}).start();
	}

	/** Compares dotted version numbers part by part, e.g. 1.10 is newer than 1.9. */
	static boolean isNewer(String newest, String current) {
		String[] a = newest.split("\\."), b = current.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			// A missing part counts as 0, so 1.2 and 1.2.0 are equal, while 1.10 beats 1.9 because
			// 10 > 9.
			int x = i < a.length ? Integer.parseInt(a[i]) : 0;
			int y = i < b.length ? Integer.parseInt(b[i]) : 0;
			if (x != y)
				return x > y;
		}
		// Equal versions return false, so the running version is never offered again.
		return false;
	}

	private void showUpdateDialog(String version) {
		new AlertDialog.Builder(activity).setTitle(R.string.update_title)
				.setMessage(activity.getString(R.string.update_message, version))
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						download();
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	private void download() {
		new Thread(new Runnable() {
			public void run() {
				try {
					// The file goes at the top of external storage, named after the APK name plus
					// .apk, and it replaces any earlier download with that name.
					File apk = new File(Environment.getExternalStorageDirectory(), MyConfig.getApkName() + ".apk");
					URL url = new URL(MyConfig.getAppCheckForUpdateName() + "/" + MyConfig.getApkName() + ".apk");
					try (InputStream in = url.openStream(); FileOutputStream out = new FileOutputStream(apk)) {
						byte[] buf = new byte[4096];
						int read;
						while ((read = in.read(buf)) > 0)
							out.write(buf, 0, read);
					}
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// The flag is needed because context need not be an Activity, and starting an
					// activity from any other context requires a new task.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
					context.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
