/*
 * Drives recording playback end to end under Robolectric. record() encodes small MP4 clips with
 * jcodec into a temporary folder, and the tests open them through the recording list and
 * LocalPlaybackActivity, polling the activity's fields while its player runs. Other tests build a
 * SingleMonitor directly and feed it surface sizes, RGB565 buffers, bitmaps and two-finger touch
 * events. They read its private mRectCanvas and mRectMonitor by reflection to check how a frame is
 * fitted, zoomed and dragged. Clips run at 5 frames a second, so frame counts map straight to the
 * whole seconds the player shows.
 */
package com.belrilor.P2P;

import static com.belrilor.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** Native graphics: the monitor's RGB565 frames need real bitmaps. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
	/**
	 * A fresh folder for each test; it holds the clips and also receives the snapshot JPEGs the
	 * capture test looks for.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Records a video at 5 frames a second: red for the first second, then blue. */
	private File record(String name, int seconds, int width, int height) throws Exception {
		File file = new File(folder.getRoot(), name);
		SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(file, 5);
		// seconds * 5 frames, so 2 seconds gives 10 frames, of which indices 0 to 4 are red.
		for (int i = 0; i < seconds * 5; i++) {
			Picture picture = Picture.create(width, height, ColorSpace.RGB);
			byte[] rgb = picture.getPlaneData(0);
			for (int p = 0; p < rgb.length; p += 3) {
				// Samples are signed bytes, and 127 and -128 are the two ends of the range. The
				// first five frames therefore have full red with no green or blue, and later
				// frames full blue.
				rgb[p] = (byte) (i < 5 ? 127 : -128);
				rgb[p + 1] = -128;
				rgb[p + 2] = (byte) (i < 5 ? -128 : 127);
			}
			encoder.encodeNativeFrame(picture);
		}
		encoder.finish();
		return file;
	}

	@Test
	public void listsRecordingsNewestFirstAndOpensOne() throws Exception {
		// Three playable clips of different lengths and sizes, plus a non-video file with a
		// recording-style name and a text file; only the three clips may be listed.
		File older = record("REC_20260101_080000.mp4", 2, 80, 60);
		File middle = record("REC_20260102_080000.mp4", 4, 64, 36);
		File newer = record("REC_20260103_080000.mp4", 3, 320, 240);
		Files.write(new File(folder.getRoot(), "REC_20260104_080000.mp4").toPath(), "broken".getBytes());
		Files.write(new File(folder.getRoot(), "notes.txt").toPath(), "notes".getBytes());
		RecordVideoListActivity activity = Robolectric.buildActivity(RecordVideoListActivity.class,
				new Intent().putExtra("video_path", folder.getRoot().getPath())).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.recordVideoListView);
		assertEquals(3, list.getAdapter().getCount());
		// Expected order is newest first, so row 2 is the oldest clip.
		File[] newestFirst = { newer, middle, older };
		for (int i = 0; i < 3; i++)
			assertEquals(newestFirst[i].getName(), ((TextView) list.getAdapter().getView(i, null, list)).getText().toString());

		// Clicking the last row must start LocalPlaybackActivity with that clip's path under
		// "file_path".
		shadowOf(list).performItemClick(2);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(LocalPlaybackActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(older.getPath(), intent.getStringExtra("file_path"));
	}

	/**
	 * Opens a clip the same way the list does, by passing its path in the "file_path" extra.
	 */
	private static LocalPlaybackActivity play(File file) {
		return Robolectric.buildActivity(LocalPlaybackActivity.class, new Intent().putExtra("file_path", file.getPath())).setup().get();
	}

	@Test
	public void playsFramesWithTimeAndProgressThenResetsAtTheEnd() throws Exception {
		// A 2-second clip: the seek bar counts seconds, so its max is 2 and it reads 1 when the
		// clock shows 00:01.
		LocalPlaybackActivity activity = play(record("clip.mp4", 2, 128, 72));
		waitFor(() -> activity.mtvTime.getText().toString().equals("00:01"));
		assertEquals(2, activity.mSeekBar.getMax());
		assertEquals(1, activity.mSeekBar.getProgress());
		// The monitor's bitmap is sized from the decoded frame, not from the surface. Polling this
		// same object below relies on same-size frames being written into it in place.
		Bitmap frame = activity.mSinglMonitor.VideoBlt;
		assertEquals(128, frame.getWidth());
		assertEquals(72, frame.getHeight());
		// 128x72 and 640x360 share the 16:9 shape, so the fitted picture fills the whole surface.
		activity.mSinglMonitor.surfaceChanged(activity.mSinglMonitor.getHolder(), 0, 640, 360);
		assertEquals(new Rect(0, 0, 640, 360), ReflectionHelpers.getField(activity.mSinglMonitor, "mRectCanvas"));
		// getPixel returns ARGB, so the low byte is blue; a value above 0xc0 means the blue second
		// of the clip is showing.
		waitFor(() -> (frame.getPixel(10, 10) & 0xff) > 0xc0);

		// At the end of the clip, playback stops by itself, and the clock, seek bar and file
		// handle all go back to zero.
		waitFor(() -> !activity.mbPlay);
		assertEquals("00:00", activity.mtvTime.getText().toString());
		assertEquals(0, activity.mSeekBar.getProgress());
		assertEquals(0, activity.mFilePlayHandle);
	}

	@Test
	public void seeksStopsRestartsAndKeepsPlayingThroughTheOtherControls() throws Exception {
		LocalPlaybackActivity activity = play(record("clip.mp4", 4, 64, 48));
		// mTotalValues becomes the clip length in seconds once the file is open.
		waitFor(() -> activity.mTotalValues == 4);
		// setProgress alone does not seek; the seek happens when the listener's
		// onStopTrackingTouch runs, as it would after a user's drag.
		activity.mSeekBar.setProgress(3);
		shadowOf(activity.mSeekBar).getOnSeekBarChangeListener().onStopTrackingTouch(activity.mSeekBar);
		waitFor(() -> activity.mCurrentValues == 3);

		// Stop closes the file (handle 0) and turns the play button back to its play icon; play
		// opens the file again.
		activity.mImgStop.performClick();
		assertFalse(activity.mbPlay);
		assertEquals(0, activity.mFilePlayHandle);
		assertEquals(R.drawable.local_playback_controlbar_play, shadowOf(activity.mImgPlay.getDrawable()).getCreatedFromResId());
		activity.mImgPlay.performClick();
		assertTrue(activity.mbPlay);
		// Kept to show that speed, capture and sound change nothing about the open file.
		int handle = activity.mFilePlayHandle;
		// Two steps up and one down leave the label at 2X.
		activity.mImgSpeedUp.performClick();
		activity.mImgSpeedUp.performClick();
		activity.mImgSpeedDown.performClick();
		assertEquals("2X", activity.mtvSpeed.getText().toString());
		waitFor(() -> activity.mtvTime.getText().toString().equals("00:01"));
		activity.mImgCapture.performClick();
		// Snapshot names are SNP_ followed by eight and six digits; the JPEG's width must match
		// the 64-pixel clip.
		File[] snapshots = folder.getRoot().listFiles((dir, name) -> name.matches("SNP_\\d{8}_\\d{6}\\.jpg"));
		byte[] jpeg = Files.readAllBytes(snapshots[0].toPath());
		assertEquals(64, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
		activity.mImgSound.performClick();
		assertTrue(activity.mbMute);
		assertTrue(activity.mbPlay);
		assertEquals(handle, activity.mFilePlayHandle);
		activity.mImgSpeedDown.performClick();
		activity.mImgSpeedDown.performClick();
		assertEquals("1X", activity.mtvSpeed.getText().toString());
	}

	@Test
	public void unreadableFileGivesNoHandleAndIgnoresASeek() throws Exception {
		// An empty text file cannot be opened, so no handle is made.
		File file = folder.newFile("notes.txt");
		LocalPlaybackActivity activity = play(file);
		assertEquals(0, activity.mFilePlayHandle);
		// Seeking to 40 seconds without a handle must leave the clock at 00:00.
		activity.mSeekBar.setProgress(40);
		shadowOf(activity.mSeekBar).getOnSeekBarChangeListener().onStopTrackingTouch(activity.mSeekBar);
		settle();
		assertEquals("00:00", activity.mtvTime.getText().toString());
	}

	@Test
	public void monitorFitsFramesKeepingTheirAspectRatio() {
		// Before any frame arrives, the picture is fitted as 4:3. A 1080x1920 portrait surface
		// gives 1080x810, centred with (1920 - 810) / 2 = 555 above it.
		SingleMonitor monitor = new SingleMonitor(RuntimeEnvironment.getApplication(), null);
		monitor.surfaceChanged(monitor.getHolder(), 0, 1080, 1920);
		assertEquals(new Rect(0, 555, 1080, 1365), ReflectionHelpers.getField(monitor, "mRectCanvas"));
		// A 640x480 frame is also 4:3, so the rectangle stays the same.
		monitor.drawBitmap(Bitmap.createBitmap(640, 480, Bitmap.Config.RGB_565));
		assertEquals(new Rect(0, 555, 1080, 1365), ReflectionHelpers.getField(monitor, "mRectCanvas"));

		// On a 1920x1080 landscape surface the 4:3 fit is 1080 * 4 / 3 = 1440 wide, with its left
		// edge at (1920 - 1440) / 2 = 240.
		monitor.surfaceChanged(monitor.getHolder(), 0, 1920, 1080);
		assertEquals(new Rect(240, 0, 1680, 1080), ReflectionHelpers.getField(monitor, "mRectCanvas"));
		// A 1280x720 frame is 16:9 like the surface, so the refit fills it.
		monitor.drawBitmap(Bitmap.createBitmap(1280, 720, Bitmap.Config.RGB_565));
		assertEquals(new Rect(0, 0, 1920, 1080), ReflectionHelpers.getField(monitor, "mRectCanvas"));
	}

	@Test
	public void monitorShowsFramesOfEachSizeAndSkipsShortOnes() {
		SingleMonitor monitor = new SingleMonitor(RuntimeEnvironment.getApplication(), null);
		// RGB565 needs width * height * 2 bytes, which is 6144 for 64x48; 100 bytes fall short, so
		// no bitmap is made.
		monitor.WriteIn(new byte[100], 64, 48);
		assertNull(monitor.VideoBlt);
		// All bits set in RGB565 decode to opaque white.
		byte[] white = new byte[128 * 96 * 2];
		Arrays.fill(white, (byte) -1);
		monitor.WriteIn(new byte[64 * 48 * 2], 64, 48);
		// A larger frame replaces the bitmap; pixel (100, 90) only exists in the 128x96 one.
		monitor.WriteIn(white, 128, 96);
		assertEquals(128, monitor.VideoBlt.getWidth());
		assertEquals(0xffffffff, monitor.VideoBlt.getPixel(100, 90));
		// Going back to 64x48 resizes the bitmap again, and zero bytes give opaque black.
		monitor.WriteIn(new byte[64 * 48 * 2], 64, 48);
		assertEquals(48, monitor.VideoBlt.getHeight());
		assertEquals(0xff000000, monitor.VideoBlt.getPixel(10, 10));
	}

	private static void touch(SingleMonitor monitor, int action, int x0, int y0, int x1, int y1) throws Exception {
		Thread.sleep(40);
		// There are always two pointers, ids 0 and 1, so every event is a two-finger gesture; the
		// action decides whether a gesture starts or moves.
		MotionEvent.PointerProperties[] pointers = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		pointers[1].id = 1;
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		coords[0].x = x0;
		coords[0].y = y0;
		coords[1].x = x1;
		coords[1].y = y1;
		// Sent straight to onTouch with the monitor as the view, without going through view
		// dispatch.
		monitor.onTouch(monitor, MotionEvent.obtain(0, 0, action, 2, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** Pinches open from 100 to 200 px and past the limit, drags, then pinches closed again. */
	private static void pinchDragAndClose(SingleMonitor monitor, Rect fitted) throws Exception {
		// getField returns the monitor's own Rect objects, so canvas and area show later touches
		// without being read again.
		Rect canvas = ReflectionHelpers.getField(monitor, "mRectCanvas");
		Rect area = ReflectionHelpers.getField(monitor, "mRectMonitor");
		int x = area.centerX(), y = area.centerY();
		assertEquals(fitted, canvas);
		// This is the picture doubled about the monitor centre: each edge moves to 2 * edge -
		// centre. For fitted (80, 0, 560, 360) with centre (320, 180), that gives (-160, -180,
		// 800, 540).
		Rect zoomed = new Rect(2 * fitted.left - x, 2 * fitted.top - y, 2 * fitted.right - x, 2 * fitted.bottom - y);
		touch(monitor, MotionEvent.ACTION_POINTER_DOWN, x - 50, y, x + 50, y);
		// The spread grows from 100 to 200 px, which doubles the scale.
		touch(monitor, MotionEvent.ACTION_MOVE, x - 100, y, x + 100, y);
		assertEquals(zoomed, canvas);
		// A 300 px spread would mean 3x, yet the picture stays at 2x, so the zoom is capped there.
		touch(monitor, MotionEvent.ACTION_MOVE, x - 150, y, x + 150, y);
		assertEquals(zoomed, canvas);

		// A new pointer-down with the fingers 5 px apart. Moving both 10 px left keeps the spread,
		// so the picture is only dragged by -10 px.
		touch(monitor, MotionEvent.ACTION_POINTER_DOWN, x, y, x + 5, y);
		touch(monitor, MotionEvent.ACTION_MOVE, x - 10, y, x - 5, y);
		zoomed.offset(-10, 0);
		assertEquals(zoomed, canvas);

		// A spread shrinking from 200 to 100 px halves the scale, which restores exactly the
		// fitted rectangle.
		touch(monitor, MotionEvent.ACTION_POINTER_DOWN, x - 100, y, x + 100, y);
		touch(monitor, MotionEvent.ACTION_MOVE, x - 50, y, x + 50, y);
		assertEquals(fitted, canvas);
	}

	@Test
	public void monitorZoomsAndDragsFromTheFittedPicture() throws Exception {
		Bitmap frame = Bitmap.createBitmap(640, 480, Bitmap.Config.RGB_565);
		SingleMonitor surfaceFirst = new SingleMonitor(RuntimeEnvironment.getApplication(), null);
		// The surface is set before the first frame. A 640x480 frame in 640x360 is 480 wide, with
		// its left edge at (640 - 480) / 2 = 80.
		surfaceFirst.surfaceChanged(surfaceFirst.getHolder(), 0, 640, 360);
		surfaceFirst.drawBitmap(frame);
		pinchDragAndClose(surfaceFirst, new Rect(80, 0, 560, 360));

		SingleMonitor frameFirst = new SingleMonitor(RuntimeEnvironment.getApplication(), null);
		// Setting the frame before the surface must give the same fitted rectangle.
		frameFirst.drawBitmap(frame);
		frameFirst.surfaceChanged(frameFirst.getHolder(), 0, 640, 360);
		pinchDragAndClose(frameFirst, new Rect(80, 0, 560, 360));
		// Rotating to 360x640 after a gesture refits from scratch: 360 wide and 270 high, top at
		// (640 - 270) / 2 = 185. Zoom then starts from that new fit.
		frameFirst.surfaceChanged(frameFirst.getHolder(), 0, 360, 640);
		pinchDragAndClose(frameFirst, new Rect(0, 185, 360, 455));
	}
}
