/*
 * Stand-in for the TUTK IOTC camera SDK, which can not be had here (see README). Written from the
 * calls the app makes; the cameras it reaches are the table in Camera.devices that a run fills.
 */
package com.tutk.IOTC;

import android.graphics.Bitmap;

public interface IRegisterIOTCListener {
	void receiveFrameData(NSCamera camera, int avChannel, Bitmap bmp);

	void receiveFrameInfo(NSCamera camera, int avChannel, long bitRate, int frameRate, int onlineNm,
			int frameCount, int incompleteFrameCount);

	void receiveSessionInfo(NSCamera camera, int resultCode);

	void receiveChannelInfo(NSCamera camera, int avChannel, int resultCode);

	void receiveIOCtrlData(NSCamera camera, int avChannel, int avIOCtrlMsgType, byte[] data);

	default void receiveOriginalFrameData(Camera camera, int avChannel, byte[] bFrame, int nFrameLen,
			byte[] bFrameInfo, int nInfoLen) {
	}

	default void receiveRGBData(Camera camera, int avChannel, byte[] rgb, int width, int height) {
	}

	default void initSendAudio(Camera camera, boolean bEnable) {
	}
}
