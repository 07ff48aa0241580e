/*
 * Stand-in for the native FFmpeg and FilePlayer libraries behind FilePlayer's native methods (see
 * README): a Robolectric shadow, registered in robolectric.properties, that decodes the recorded
 * file with jcodec and hands each frame to FileDisplayOneFrame as RGB565 pixels in mPixels, with
 * the callback types 1 (total seconds), 2 (current second) and 3 (end of file). A capture saves
 * the frame shown last as a JPEG picture.
 */
package com.belrilor.localStorage;

import org.jcodec.api.FrameGrab;
import org.jcodec.api.PictureWithMetadata;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

@Implements(FilePlayer.class)
public class ShadowFilePlayer {
	private static final Map<Integer, Playback> playbacks = new ConcurrentHashMap<Integer, Playback>();
	private static final AtomicInteger lastHandle = new AtomicInteger();

	@RealObject
	private FilePlayer player;

	private class Playback extends Thread {
		final SeekableByteChannel channel;
		final FrameGrab grab;
		final int totalSeconds;
		volatile int seekPercent = -1;
		volatile int speed = 1;
		volatile boolean running = true;
		volatile Picture shown;

		Playback(SeekableByteChannel channel, FrameGrab grab) {
			this.channel = channel;
			this.grab = grab;
			totalSeconds = (int) Math.round(grab.getVideoTrack().getMeta().getTotalDuration());
		}

		@Override
		public void run() {
			player.FileDisplayOneFrame(0, 0, 0, 0, 0, 0, 1, totalSeconds);
			try {
				PictureWithMetadata frame;
				while (running) {
					if (seekPercent >= 0) {
						grab.seekToSecondPrecise(totalSeconds * seekPercent / 100.0);
						seekPercent = -1;
					}
					if ((frame = grab.getNativeFrameWithMetadata()) == null) {
						player.FileDisplayOneFrame(0, 0, 0, 0, 0, 0, 3, totalSeconds);
						break;
					}
					Picture picture = shown = toRgb(frame.getPicture());
					player.mPixels = toRgb565(picture);
					player.FileDisplayOneFrame(0, 1, 0, player.mPixels.length, picture.getWidth(),
							picture.getHeight(), 2, (int) frame.getTimestamp());
					Thread.sleep((long) (frame.getDuration() * 1000 / speed));
				}
			} catch (Exception e) {
				// stopped or closed while decoding
			}
		}
	}

	/** The decoded picture in RGB at the recording's real size: jcodec pads it to whole macroblocks. */
	static Picture toRgb(Picture decoded) {
		Picture picture = decoded.cropped();
		Picture rgb = Picture.create(picture.getWidth(), picture.getHeight(), ColorSpace.RGB);
		ColorUtil.getTransform(picture.getColor(), ColorSpace.RGB).transform(picture, rgb);
		return rgb;
	}

	private static byte[] toRgb565(Picture rgb) {
		byte[] data = rgb.getPlaneData(0);
		byte[] pixels = new byte[data.length / 3 * 2];
		for (int i = 0, j = 0; i < data.length; i += 3, j += 2) {
			int r = data[i] + 128, g = data[i + 1] + 128, b = data[i + 2] + 128;
			int pixel = (r >> 3) << 11 | (g >> 2) << 5 | (b >> 3);
			pixels[j] = (byte) pixel;
			pixels[j + 1] = (byte) (pixel >> 8);
		}
		return pixels;
	}

	/** Returns a handle to the opened file, or 0 when it is not a video that can be decoded. */
	@Implementation
	protected int AVOpenFileDecoder(byte[] filename) {
		SeekableByteChannel channel = null;
		try {
			channel = NIOUtils.readableChannel(new File(new String(filename)));
			Playback playback = new Playback(channel, FrameGrab.createFrameGrab(channel));
			int handle = lastHandle.incrementAndGet();
			playbacks.put(handle, playback);
			return handle;
		} catch (Exception e) {
			NIOUtils.closeQuietly(channel);
			return 0;
		}
	}

	@Implementation
	protected int AVStartFilePlay(int handle) {
		Playback playback = playbacks.get(handle);
		if (playback == null || playback.isAlive())
			return -1;
		playback.start();
		return 0;
	}

	@Implementation
	protected int AVFileSeekPos(int handle, int percent) {
		Playback playback = playbacks.get(handle);
		if (playback == null)
			return -1;
		playback.seekPercent = percent;
		return 0;
	}

	@Implementation
	protected int AVFileSetSpeed(int handle, int speed) {
		Playback playback = playbacks.get(handle);
		if (playback == null)
			return -1;
		playback.speed = Math.max(1, speed);
		return 0;
	}

	@Implementation
	protected int AVFileCapture(int handle, String filename) {
		Playback playback = playbacks.get(handle);
		Picture picture = playback == null ? null : playback.shown;
		if (picture == null)
			return -1;
		Bitmap bitmap = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.RGB_565);
		bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(toRgb565(picture)));
		try (FileOutputStream out = new FileOutputStream(filename)) {
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out) ? 0 : -1;
		} catch (IOException e) {
			return -1;
		}
	}

	@Implementation
	protected int AVStopFilePlay(int handle) {
		Playback playback = playbacks.get(handle);
		if (playback == null)
			return -1;
		playback.running = false;
		playback.interrupt();
		try {
			if (playback != Thread.currentThread())
				playback.join(1000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return 0;
	}

	@Implementation
	protected int AVCloseFileDecoder(int handle) {
		Playback playback = playbacks.remove(handle);
		if (playback == null)
			return -1;
		playback.running = false;
		NIOUtils.closeQuietly(playback.channel);
		return 0;
	}
}
