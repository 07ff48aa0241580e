/*
 * Shows a live video stream on a SurfaceView and lets the user pan and pinch-zoom it. WriteIn
 * takes each frame as raw RGB_565 bytes, copies them into a reused buffer and bitmap, and passes
 * the bitmap to drawBitmap, which paints it into mRectCanvas over a black background.
 * surfaceChanged and drawBitmap both fit mRectCanvas to the surface at the video's aspect ratio
 * and save that fit as the base rectangle in the v fields. onTouch moves or rescales mRectCanvas
 * against that base, and the change appears only when the next frame is drawn, because touch
 * handling never redraws.
 */
package com.belrilor.P2P;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Implements the surface callbacks to learn the drawable size, and the touch and gesture listeners
 * to receive touches; the constructor registers this view for all three.
 */
@SuppressLint("NewApi")
public class SingleMonitor extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener, GestureDetector.OnGestureListener
{
	private static final String TAG = "SingleMonitor";

	private static final int PTZ_SPEED = 8;
	private static final int PTZ_DELAY = 1500;
	
    private GestureDetector mGestureDetector;
	private int mAVChannel = -1;
	private Bitmap mLastFrame;
	private Lock mLastFrameLock = new ReentrantLock();

	/**
	 * Size of the last bitmap drawn. A change makes drawBitmap refit the picture, and zero tells
	 * surfaceChanged that the video aspect is still unknown.
	 */
	private int mCurVideoHeight = 0;
	private int mCurVideoWidth = 0;
	/**
	 * Upper bound for mCurrentScale, which is the zoom relative to the base fit and is held at 1
	 * or more.
	 */
	private float mCurrentMaxScale = DEFAULT_MAX_ZOOM_SCALE;
	private float mCurrentScale = 1.0F;
	/**
	 * Frame size from the last WriteIn call, used to size VideoBlt.
	 */
	private int mHeight = 0;
	
	private PointF mMidPoint = new PointF();
	private PointF mMidPointForCanvas = new PointF();
	private float mOrigDist = 0.0F;
	/**
	 * Either NONE, DRAG or ZOOM. It is set when a second finger goes down and reset to NONE when
	 * the last finger lifts.
	 */
	private int mPinchedMode = NONE;
	/**
	 * mRectCanvas is where the bitmap is drawn and can extend past the surface when zoomed;
	 * mRectMonitor covers the whole surface and is set in surfaceChanged.
	 */
	private Rect mRectCanvas = new Rect();
	private Rect mRectMonitor = new Rect();
	/**
	 * Finger position at the previous drag step, so each step moves the picture by the change
	 * since then.
	 */
	private PointF mStartPoint = new PointF();
	private SurfaceHolder mSurHolder = null;

	private int mWidth = 0;
	
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private static final float DEFAULT_MAX_ZOOM_SCALE = 2.0f;

	/**
	 * Base rectangle: the aspect-fit placement at scale 1, which zoom sizes are multiplied from
	 * and snap back to.
	 */
	private int vLeft;
	private int vTop;
	private int vRight;
	private int vBottom;
	
	/**
	 * Time of the last applied zoom step; both drag and zoom steps wait 33 ms after it.
	 */
	private long mLastZoomTime;
	
	private static final int FLING_MIN_DISTANCE = 100;
	private static final int FLING_MIN_VELOCITY = 0;
	
	public SingleMonitor(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mSurHolder = getHolder();
		mSurHolder.addCallback(this);
		mGestureDetector = new GestureDetector(this);
		setOnTouchListener(this);
		setLongClickable(true);
	}

	private void parseMidPoint(PointF point, float left, float top, float right, float bottom)
	{
		point.set((right + left) / 2.0F, (bottom + top) / 2.0F);
	}
	
	@SuppressLint("FloatMath")
	private float spacing(MotionEvent event)
	{
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * Frame bitmap and its byte storage, reused across frames; mPixel only grows, and bytebuffer
	 * wraps the current mPixel.
	 */
	public Bitmap VideoBlt;
	public byte[] mPixel;
	public ByteBuffer bytebuffer;
	
	/**
	 * Takes one RGB_565 frame at two bytes per pixel, so 640x480 needs 614400 bytes. Null input or
	 * a zero dimension is logged and dropped, and an empty payload records the new size but draws
	 * nothing.
	 */
	public void WriteIn(byte[] payload, int nWidth, int nHeight)
	{
		if ((payload != null) && (nWidth != 0) && (nHeight != 0))
		{
			int pixelLength = nWidth * nHeight * 2;
			// Reallocates only when the buffer is too small, so a buffer sized for an earlier,
			// larger frame is reused for smaller ones.
			if (mPixel == null || mPixel.length < pixelLength) {
				mPixel = new byte[pixelLength];
				bytebuffer = ByteBuffer.wrap(mPixel);
			}
			
			if ((mWidth != nWidth) || (mHeight != nHeight))
			{
				mWidth = nWidth;
				mHeight = nHeight;
			}
			
			if(payload.length == 0)
			{
				return;
			}
			else
			{
				try
				{
					// Copies exactly pixelLength bytes, which mPixel always holds; a shorter
					// payload throws IndexOutOfBoundsException, which is caught below.
					System.arraycopy(payload, 0, mPixel, 0, pixelLength);
					// The bitmap is recreated only when the frame size changes, which in turn
					// makes drawBitmap refit the picture.
					if(VideoBlt == null || VideoBlt.getWidth() != mWidth || VideoBlt.getHeight() != mHeight){
						VideoBlt = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.RGB_565);
					}
						if(VideoBlt != null)
						{
							// copyPixelsFromBuffer reads from the buffer's current position and
							// advances it, so without the rewind the next frame would start
							// reading at the end.
							bytebuffer.rewind();
							VideoBlt.copyPixelsFromBuffer(bytebuffer);
						}
						
						drawBitmap(VideoBlt);
						if(mPixel.length < pixelLength)
						{
							mPixel = new byte[pixelLength];
							bytebuffer = ByteBuffer.wrap(mPixel);
						}
				}
				catch (IndexOutOfBoundsException e)
				{
					Log.v(TAG, "nWidth = " + nWidth + "nHeight =" + nHeight);
					Log.v(TAG, "data.length = " + payload.length + "mPixel.length = " + mPixel.length);
					if( VideoBlt != null && ((VideoBlt.getWidth() != mWidth) || (VideoBlt.getHeight() != mHeight)) ){
						VideoBlt = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.RGB_565);
					}
				}
			}
		}
		else
		{
			Log.v(TAG, "nWidth = " + nWidth + "nHeight =" + nHeight);
		}
	}
	
	/**
	 * Refits the picture only when the bitmap size differs from the last one drawn, which also
	 * drops any zoom or pan; otherwise it paints into the current mRectCanvas.
	 */
	public void drawBitmap(Bitmap bmp){

		   if (bmp.getWidth() > 0 && bmp.getHeight() > 0 )
		   {
			   if (bmp.getWidth() != mCurVideoWidth || bmp.getHeight() != mCurVideoHeight)
			   {
				   mCurVideoWidth = bmp.getWidth();
				   mCurVideoHeight = bmp.getHeight();
				   Log.v(TAG, "drawBitmap" + "[mCurVideoWidth]" + mCurVideoWidth + "[mCurVideoHeight]" + mCurVideoHeight);

				   // Fills the height on a landscape surface or the width on a portrait one and
				   // centres the other side. A 640x480 frame on a 1920x1080 surface gets width
				   // 1080*4/3 = 1440 and left (1920-1440)/2 = 240. Before surfaceChanged runs,
				   // mRectMonitor is empty, so this rectangle is empty too.
				   mRectCanvas.set(0, 0, mRectMonitor.right, mRectMonitor.bottom);
				   if((mRectMonitor.bottom - mRectMonitor.top) < (mRectMonitor.right - mRectMonitor.left))
				   {
					   Log.i("IOTCamera", "Landscape layout");
					   mRectCanvas.right = (int) (mRectMonitor.bottom * ((double) mCurVideoWidth / mCurVideoHeight));
					   mRectCanvas.offset((mRectMonitor.right - mRectCanvas.right) / 2, 0);
				   }
				   else
				   {	
					   Log.i("IOTCamera", "Portrait layout");
					   // The same frame on a 1080x1920 surface gets height 1080/(4/3) = 810 and
					   // top (1920-810)/2 = 555.
					   mRectCanvas.bottom = (int) (mRectMonitor.right / ((double) mCurVideoWidth / mCurVideoHeight));
					   mRectCanvas.offset(0, (mRectMonitor.bottom - mRectCanvas.bottom) / 2); 
				   }
				   // The fitted rectangle is the base that zoom never shrinks below and that
				   // onFling compares against.
				   vLeft = mRectCanvas.left;
				   vTop = mRectCanvas.top;
				   vRight = mRectCanvas.right;
				   vBottom = mRectCanvas.bottom;
				   mCurrentScale = 1.0F;
				   parseMidPoint(mMidPoint, vLeft, vTop, vRight, vBottom);
				   parseMidPoint(mMidPointForCanvas, vLeft, vTop, vRight, vBottom);
			   }
			   
			   Canvas accquiredCanvas = null;
			   try
			      {
			        // lockCanvas returns null while the surface is not ready, and the frame is
			        // then dropped; only a canvas that was actually locked is posted.
			        if (((null == bmp) || (bmp.isRecycled())) || ((accquiredCanvas = mSurHolder.lockCanvas()) == null)) {
			          return;
			        }
			        // The black fill paints the bars around a fitted picture and the area that a
			        // pan or zoom has uncovered.
			        accquiredCanvas.drawColor(Color.BLACK);
			        accquiredCanvas.drawBitmap(bmp, null, mRectCanvas, null);
			      }
			      finally
			      {
			        if (accquiredCanvas != null) {
			          mSurHolder.unlockCanvasAndPost(accquiredCanvas);
			        }
			      }
		   }	
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		Log.v(TAG, "onDraw");
	}

	@Override
	public boolean onDown(MotionEvent e)
	{
 		return false;
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		 // Only logs the speeds, and only while the picture sits at its base fit.
		 if ((vLeft == mRectCanvas.left) && (vTop == mRectCanvas.top) && (vRight == mRectCanvas.right) && (vBottom == mRectCanvas.bottom)) {
			 System.out.println("velocityX: " + Math.abs(velocityX) + ", velocityY: " + Math.abs(velocityY));
	    }
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e)
	{
		
	}
    
	@Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
	     return true;
	}
	
	@Override
	public void onShowPress(MotionEvent e)
	{

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		return false;
	}

	@Override
	@SuppressLint("NewApi")
	public boolean onTouch(View v, MotionEvent event)
	{
		// Each event goes to the gesture detector first. Its result is ignored, and returning true
		// consumes every event.
		mGestureDetector.onTouchEvent(event);
		
		// Masking drops the pointer index that ACTION_POINTER_DOWN carries in its upper bits.
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		
		switch (action)
		{
			default:
				break;
				
			case MotionEvent.ACTION_UP:
				this.mPinchedMode = NONE;
				break;
				
			case MotionEvent.ACTION_POINTER_DOWN:{
				
				 // A second finger starts a drag or pinch, whether or not the picture is fitted.
				      this.mPinchedMode = DRAG;
				      this.mStartPoint.set(event.getX(), event.getY());
				      float dist = spacing(event);
				      // Fingers more than 10 px apart start a zoom, and closer ones a drag.
				      if (dist > 10.0F) {
				        this.mPinchedMode = ZOOM;
				        this.mOrigDist = dist;
				        System.out.println("Action_Pointer_Down -> origDist(" + this.mOrigDist + ")");
				      }
				
			}
			// falls through
			case MotionEvent.ACTION_MOVE:
				// On the pointer-down pass this block runs with the start point or distance just
				// set, so the offset is 0 or the ratio is 1.
				if (this.mPinchedMode == DRAG)
				{
					// Only zoom steps set mLastZoomTime, so this check delays drags only within 33
					// ms of a zoom.
					if (System.currentTimeMillis() - this.mLastZoomTime >= 33L)
					{
						PointF newPoint = new PointF();
						newPoint.set(event.getX(), event.getY());
						// Offsets follow the first pointer only.
						int offsetX = (int) newPoint.x - (int) this.mStartPoint.x;
						int offsetY = (int) newPoint.y - (int) this.mStartPoint.y;
						this.mStartPoint = newPoint;
						
						Rect movedRect = new Rect();
						movedRect.set(this.mRectCanvas);
						movedRect.offset(offsetX, offsetY);
						int rectWidth = movedRect.right - movedRect.left;
						int rectHeight = movedRect.bottom - movedRect.top;
						
						// keep the moved picture covering the monitor area
						if (this.mRectMonitor.bottom - this.mRectMonitor.top > this.mRectMonitor.right - this.mRectMonitor.left)
						{
							if (movedRect.left > this.mRectMonitor.left) {
								movedRect.left = this.mRectMonitor.left;
								movedRect.right = movedRect.left + rectWidth;
							}
							if (movedRect.top > this.mRectMonitor.top) {
								movedRect.top = this.mRectCanvas.top;
								movedRect.bottom = movedRect.top + rectHeight;
							}
							if (movedRect.right < this.mRectMonitor.right) {
								movedRect.right = this.mRectMonitor.right;
								movedRect.left = movedRect.right - rectWidth;
							}
							if (movedRect.bottom < this.mRectMonitor.bottom) {
								movedRect.bottom = this.mRectCanvas.bottom;
								movedRect.top = movedRect.bottom - rectHeight;
							}
						}
						else
						{
							// On a landscape surface the roles swap: vertical moves are pinned to
							// the surface edges, and horizontal gaps return to the old left or
							// right.
							if (movedRect.left > this.mRectMonitor.left) {
								movedRect.left = this.mRectCanvas.left;
								movedRect.right = movedRect.left + rectWidth;
							}
							if (movedRect.top > this.mRectMonitor.top) {
								movedRect.top = this.mRectMonitor.top;
								movedRect.bottom = movedRect.top + rectHeight;
							}
							if (movedRect.right < this.mRectMonitor.right) {
								movedRect.right = this.mRectCanvas.right;
								movedRect.left = movedRect.right - rectWidth;
							}
							if (movedRect.bottom < this.mRectMonitor.bottom) {
								movedRect.bottom = this.mRectMonitor.bottom;
								movedRect.top = movedRect.bottom - rectHeight;
							}
						}
						
						System.out.println("offset (" + offsetX + ", " + offsetY + "), after offset rect = (" + movedRect.left + ", " + movedRect.top + ", " + movedRect.right + ", " + movedRect.bottom + ")");
						this.mRectCanvas.set(movedRect);
					}
				}
				else if (this.mPinchedMode == ZOOM)
				{
					if ((System.currentTimeMillis() - this.mLastZoomTime >= 33L) && (event.getPointerCount() != 1))
					{
						float newDist = spacing(event);
						// The scale is cumulative. Each step multiplies it by the change in finger
						// distance since the last step, so 200 px to 220 px gives a ratio of 1.1.
						float ratio = newDist / this.mOrigDist;
						this.mCurrentScale = (ratio * this.mCurrentScale);
						this.mOrigDist = newDist;
						// When the product exceeds the maximum, the scale is capped, and the
						// rectangle and mLastZoomTime keep their values for this step.
						if (this.mCurrentScale > this.mCurrentMaxScale)
						{
							this.mCurrentScale = this.mCurrentMaxScale;
						}
						else
						{
							if (this.mCurrentScale < 1.0F) {
								this.mCurrentScale = 1.0F;
							}
							
							System.out.println("newDist(" + newDist + ") / origDist(" + this.mOrigDist + ") = zoom scale(" + this.mCurrentScale + ")");
							
							// Size is the base fit times the total scale, while position scales
							// the current left and top distances from the surface centre by this
							// step's ratio. On 1920x1080 with base (240,0,1680,1080) and scale
							// 1.1, this gives 1584x1188 at left 960-720*1.1 = 168 and top
							// 540-540*1.1 = -54.
							int zoomWidth = (int)((this.vRight - this.vLeft) * this.mCurrentScale);
							int zoomHeight = (int)((this.vBottom - this.vTop) * this.mCurrentScale);
							int baseWidth = this.vRight - this.vLeft;
							int baseHeight = this.vBottom - this.vTop;
							// scale around the centre of the monitor
							int left = (int)(this.mRectMonitor.width() / 2 - (this.mRectMonitor.width() / 2 - this.mRectCanvas.left) * ratio);
							int top = (int)(this.mRectMonitor.height() / 2 - (this.mRectMonitor.height() / 2 - this.mRectCanvas.top) * ratio);
							int right = left + zoomWidth;
							int bottom = top + zoomHeight;
							// At scale 1 the computed size equals the base, so the picture snaps
							// back to the base fit and any pan is dropped.
							if (zoomWidth <= baseWidth || zoomHeight <= baseHeight)
							{
								left = this.vLeft;
								top = this.vTop;
								right = this.vRight;
								bottom = this.vBottom;
							}
							
							this.mRectCanvas.set(left, top, right, bottom);
							System.out.println("zoom -> l: " + left + ", t: " + top + ", r: " + right + ", b: " + bottom + ",  width: " + zoomWidth + ", height: " + zoomHeight);
							this.mLastZoomTime = System.currentTimeMillis();
						}
					}
				}
				break;
		}
		
		return true;
	}

	/**
	 * Applies from the next pinch step.
	 */
	public void setMaxZoom(float maxZoom)
	{
		mCurrentMaxScale = maxZoom;
	}

	/**
	 * Records the new surface size and refits the picture with the same aspect rule as drawBitmap,
	 * which drops any zoom or pan.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		mRectMonitor.set(0, 0, width, height);
		mRectCanvas.set(0, 0, width, height);
		
		if (mCurVideoWidth == 0 || mCurVideoHeight == 0){
			// video size not known yet, assume 4:3
			if(height >= width)
			{
				mRectCanvas.bottom = width * 3 / 4;
				mRectCanvas.offset(0, (mRectMonitor.bottom - mRectCanvas.bottom) / 2);
			}else
			{
				mRectCanvas.right = height * 4 / 3;
				mRectCanvas.offset((mRectMonitor.right - mRectCanvas.right) / 2, 0);
				
				if(VideoBlt != null) drawBitmap(VideoBlt);
			}
		}else{
			
			 if((mRectMonitor.bottom - mRectMonitor.top) < (mRectMonitor.right - mRectMonitor.left))
			 {
				 Log.i("IOTCamera", "Landscape layout");
				 mRectCanvas.right = (int) (mRectMonitor.bottom * ((double) mCurVideoWidth / mCurVideoHeight));
				 mRectCanvas.offset((mRectMonitor.right - mRectCanvas.right) / 2, 0);
			 }
			 else
			 {	
				 Log.i("IOTCamera", "Portrait layout");
				 mRectCanvas.bottom = (int) (mRectMonitor.right / ((double) mCurVideoWidth / mCurVideoHeight));
				 mRectCanvas.offset(0, (mRectMonitor.bottom - mRectCanvas.bottom) / 2); 
			 }
		}
		// The rectangle just fitted is the new base for zoom, in every branch.
		vLeft = mRectCanvas.left;
		vTop = mRectCanvas.top;
		vRight = mRectCanvas.right;
		vBottom = mRectCanvas.bottom;
		mCurrentScale = 1.0F;
		parseMidPoint(mMidPoint, vLeft, vTop, vRight, vBottom);
		parseMidPoint(mMidPointForCanvas, vLeft, vTop, vRight, vBottom);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		Log.v(TAG, "surfaceCreated");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		Log.v(TAG, "surfaceDestroyed");
	}

}
