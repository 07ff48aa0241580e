/*
 * Callback through which FilePlayer hands over a frame's pixels and size.
 */
package com.belrilor.localStorage;

public interface FilePlaybackInterface {
	public void FilePlaybackCallback(int bFirst_flag, byte[] Pixels, int nWidth, int nHeight, int nType,int nValues);
}
