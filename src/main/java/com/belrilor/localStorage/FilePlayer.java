/*
 * Wraps native file-playback libraries. The static block loads them, the native methods control
 * decoding, and FileDisplayOneFrame forwards frames to a registered FilePlaybackInterface.
 */
package com.belrilor.localStorage;

import android.util.Log;

public class FilePlayer {
	static {
		try {
			System.loadLibrary("FFmpeg");
		} catch (UnsatisfiedLinkError ule) {
			System.out.println("loadLibrary(FFmpeg)," + ule.getMessage());
		} 
		try {
			System.loadLibrary("FilePlayer");
		} catch (UnsatisfiedLinkError ule) {
			System.out.println("loadLibrary(FilePlayer)," + ule.getMessage());
		} 
	}

	private static final String TAG = "FilePlayer";
	private final int FRAMETYPE_A = 0x04;
	private final int FRAMETYPE_I = 0x01;
	private final int FRAMETYPE_NONE = 0x00;
	private final int FRAMETYPE_P = 0x02;
	private final int FRAMETYPE_VIDEO = 0x03;
	public FilePlaybackInterface fc = null;
	public byte[] mAudio = new byte[4096];
	
	/**
	 * Passed to the listener as the frame buffer. It is not allocated in this class, so it stays
	 * null until something assigns it.
	 */
	public byte[] mPixels;

	public FilePlayer() {
	}

	public void FileDisplayOneFrame(int bFirst_flag, int nFrameType,
			int nAVChannel, int nBuff, int nWidth, int nHeight, int nType,
			int nValues) {
		// Function: Display one frame
		Log.v(TAG, "nType =" + nType + " nValues = " + nValues);
		// Frame types 0, 1 and 2 are forwarded. Audio (4) and type 3 are dropped, as is every
		// frame when no listener is set.
		if (((nFrameType == FRAMETYPE_I) || (nFrameType == FRAMETYPE_P) || (nFrameType == FRAMETYPE_NONE))
				&& (this.fc != null)) {
			this.fc.FilePlaybackCallback(bFirst_flag, this.mPixels, nWidth, nHeight, nType, nValues);
		}

	}

	public native int AVCloseFileDecoder(int phvideo);

	public native int AVFileCapture(int phvideo, String filename);

	public native int AVFilePause(int phvideo, int bStop);

	public native int AVFileSeekPos(int phvideo, int slide);

	public native int AVFileSetMute(int phvideo, int mute_sta);

	public native int AVFileSetSpeed(int phvideo, int speed);

	public native int AVOpenFileDecoder(byte[] filename);

	public native int AVStartFilePlay(int phvideo);

	public native int AVStopFilePlay(int phvideo);

	public void SetFilePlaybackInterface(
			FilePlaybackInterface filePlaybackInterface) {
		this.fc = filePlaybackInterface;
	}
	
}
