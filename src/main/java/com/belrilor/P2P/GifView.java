/*
 * Decodes a GIF resource into a Movie and redraws without end, choosing each frame from the time
 * passed since the first draw.
 */
package com.belrilor.P2P;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/** Plays a GIF raw resource; draws nothing when it can't be decoded. */
public class GifView extends View {
	private Movie movie;
	private long movieStart;

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Movie frames are drawn through a software layer, so hardware acceleration is turned off
		// for this view.
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	public void setMovieResource(int resId) {
		movie = Movie.decodeStream(getResources().openRawResource(resId));
		movieStart = 0;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (movie == null)
			return;
		long now = SystemClock.uptimeMillis();
		if (movieStart == 0)
			movieStart = now;
		int duration = movie.duration();
		// Elapsed time wraps at the GIF's length: 2350 ms into a 1000 ms GIF shows 350 ms. A zero
		// length keeps the first frame and avoids dividing by zero.
		movie.setTime(duration > 0 ? (int) ((now - movieStart) % duration) : 0);
		movie.draw(canvas, 0, 0);
		invalidate();
	}
}
