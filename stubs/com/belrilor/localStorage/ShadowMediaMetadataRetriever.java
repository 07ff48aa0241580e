/*
 * Stand-in for the host's media decoder behind android.media.MediaMetadataRetriever (see README): a
 * Robolectric shadow, registered in robolectric.properties, that reads the video file with jcodec,
 * as ShadowFilePlayer does, for ThumbnailUtils.createVideoThumbnail: the video's size and length,
 * and its frame at a time. A file that jcodec can't read is refused as the real one refuses it.
 */
package com.belrilor.localStorage;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.Picture;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

@Implements(MediaMetadataRetriever.class)
public class ShadowMediaMetadataRetriever {
	private SeekableByteChannel channel;
	private FrameGrab grab;

	@Implementation
	protected void setDataSource(String path) {
		try {
			channel = NIOUtils.readableChannel(new File(path));
			grab = FrameGrab.createFrameGrab(channel);
		} catch (Exception e) {
			release();
			throw new IllegalArgumentException("not a video that can be read: " + path, e);
		}
	}

	@Implementation
	protected byte[] getEmbeddedPicture() {
		return null;
	}

	@Implementation
	protected String extractMetadata(int keyCode) {
		DemuxerTrackMeta meta = grab.getVideoTrack().getMeta();
		switch (keyCode) {
		case MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH:
			return String.valueOf(meta.getVideoCodecMeta().getSize().getWidth());
		case MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT:
			return String.valueOf(meta.getVideoCodecMeta().getSize().getHeight());
		case MediaMetadataRetriever.METADATA_KEY_DURATION:
			return String.valueOf(Math.round(meta.getTotalDuration() * 1000));
		default:
			return null;
		}
	}

	/** The frame at the key frame nearest before timeUs, or null when it can't be decoded. */
	@Implementation
	protected Bitmap getFrameAtTime(long timeUs, int option, MediaMetadataRetriever.BitmapParams params) {
		try {
			Picture rgb = ShadowFilePlayer.toRgb(grab.seekToSecondSloppy(timeUs / 1e6).getNativeFrame());
			byte[] data = rgb.getPlaneData(0);
			int[] colors = new int[data.length / 3];
			for (int i = 0; i < colors.length; i++)
				colors[i] = 0xff000000 | (data[3 * i] + 128) << 16 | (data[3 * i + 1] + 128) << 8 | (data[3 * i + 2] + 128);
			return Bitmap.createBitmap(colors, rgb.getWidth(), rgb.getHeight(), params.getPreferredConfig());
		} catch (Exception e) {
			return null;
		}
	}

	/** That frame scaled to fit dstWidth x dstHeight, keeping its aspect ratio. */
	@Implementation
	protected Bitmap getScaledFrameAtTime(long timeUs, int option, int dstWidth, int dstHeight,
			MediaMetadataRetriever.BitmapParams params) {
		Bitmap frame = getFrameAtTime(timeUs, option, params);
		if (frame == null)
			return null;
		float scale = Math.min((float) dstWidth / frame.getWidth(), (float) dstHeight / frame.getHeight());
		return Bitmap.createScaledBitmap(frame, Math.round(frame.getWidth() * scale),
				Math.round(frame.getHeight() * scale), true);
	}

	@Implementation
	protected void release() {
		NIOUtils.closeQuietly(channel);
	}
}
