/*
 * Builds a pick-one list of camera models from two string-array resources, with the H264 names
 * first. The choice is reported as a model type together with the picked name. Each
 * showCameraModel call sets the title and items afresh and shows a new dialog.
 */
package com.belrilor.TENVISP2PHD;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.tutk.IOTC.NSCamera.CAMERA_MODEL;

/** A list dialog of the camera models: the H264 models, then the MJPEG ones. */
public class CameraModelBuilder extends AlertDialog.Builder {
	private CameraModelListener listener;

	public interface CameraModelListener {
		void CameraModel(CAMERA_MODEL cameraModel, String cameraModelName);
	}

	public CameraModelBuilder(Context context) {
		super(context);
	}

	public void addCameraModelListener(CameraModelListener listener) {
		this.listener = listener;
	}

	public void showCameraModel(Activity activity) {
		final String[] h264Models = activity.getResources().getStringArray(R.array.h264_camera_models);
		String[] mjpegModels = activity.getResources().getStringArray(R.array.mjpeg_camera_models);
		final String[] models = new String[h264Models.length + mjpegModels.length];
		System.arraycopy(h264Models, 0, models, 0, h264Models.length);
		System.arraycopy(mjpegModels, 0, models, h264Models.length, mjpegModels.length);
		setTitle(R.string.camera_model);
		setItems(models, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// With no listener set, a click only closes the list. With 3 H264 names and 2
				// MJPEG names, positions 0 to 2 give H264 and positions 3 to 4 give MJPEG.
				if (listener != null)
					listener.CameraModel(which < h264Models.length ? CAMERA_MODEL.CAMERA_MODEL_H264
							: CAMERA_MODEL.CAMERA_MODEL_MJPEG, models[which]);
			}
		});
		show();
	}
}
