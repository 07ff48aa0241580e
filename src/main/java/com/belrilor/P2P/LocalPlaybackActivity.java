/*
 * Plays a recorded video file named by the "file_path" intent extra, drawing decoded frames into a
 * SingleMonitor view and driving a seek bar, a time label and a speed label. StartPlay opens a
 * decoder handle on FilePlayer, registers mInterface and starts play. The callback then pushes
 * frames and position updates, and an end-of-file callback leads to StopPlay. mFilePlayHandle is
 * the shared state: zero means no decoder is open, and the control buttons and StopPlay check it
 * before calling the player. onCreate must find the views and build mInterface before StartPlay,
 * because StartPlay registers mInterface with the player.
 */
package com.belrilor.P2P;

import android.app.Activity;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belrilor.localStorage.FilePlaybackInterface;
import com.belrilor.localStorage.FilePlayer;

import java.io.File;
import java.util.Calendar;

public class LocalPlaybackActivity extends Activity
{
    private static final String			TAG		          = "LocalPlaybackActivity";
    String								mPlaybackFileName;
    FilePlayer							mFilePlayer;
    FilePlaybackInterface				mInterface;
    private ImageButton					btnBack;
    private RelativeLayout				top_title;
    private TextView					tv_toptitle;
    
    public MediaPlayer					mp;

    SingleMonitor						mSinglMonitor;

    public SeekBar						mSeekBar;
    public TextView						mtvTime;
    public TextView						mtvSpeed;

    public ImageView					mImgPlay;
    public ImageView					mImgStop;
    public ImageView					mImgSpeedUp;
    public ImageView					mImgSpeedDown;
    public ImageView					mImgCapture;
    public ImageView					mImgSound;

    /**
     * Latest position and total length from the player callback; mTotalValues stays 0 until a type
     * 1 callback arrives, and until then no seek is sent.
     */
    public int							mCurrentValues;
    public int							mTotalValues;
    /**
     * Handle returned by AVOpenFileDecoder; 0 means no decoder is open, and StartPlay and StopPlay
     * set it back to 0 after closing one.
     */
    public int							mFilePlayHandle	= 0;
    /**
     * Playback rate shown as "<n>X"; the slow button keeps it at 1 or above, and StopPlay resets
     * it to 1.
     */
    public int							mSpeed			= 1;

    public boolean						mTracking		= false;
    public boolean						mbMute			= false;
    public boolean						mbPause			= false;
    /**
     * mbPlay is set by StartPlay and cleared by StopPlay; mbPause is cleared by StopPlay and by
     * the resume block in the click listener.
     */
    public boolean						mbPlay			= false;
    /**
     * Set while the user drags the seek bar, so position callbacks leave the thumb alone during
     * the drag.
     */
    public boolean						mbTracking		= false;

    public View.OnClickListener			mOnClickListener;

    // Builds a snapshot name of the form SNP_yyyyMMdd_HHmmss.jpg
    private static String getFileNameWithTime()
    {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        // Calendar months start at 0, so the 1 makes January read 1.
        int month = now.get(Calendar.MONTH) + 1;
        int day = now.get(Calendar.DATE);
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        int second = now.get(Calendar.SECOND);

        StringBuffer name = new StringBuffer();
        name.append("SNP_");
        name.append(year);
        // Each field below 10 gets a leading zero, so a time of 9:05:07 becomes _090507 and every
        // name has the same length.
        if (month < 10)
            name.append('0');
        name.append(month);
        if (day < 10)
            name.append('0');
        name.append(day);
        name.append('_');
        if (hour < 10)
            name.append('0');
        name.append(hour);
        if (minute < 10)
            name.append('0');
        name.append(minute);
        if (second < 10)
            name.append('0');
        name.append(second);
        name.append(".jpg");
        return name.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // StartPlay opens this path, and the capture button writes snapshots into its parent
        // folder.
        mPlaybackFileName = extras.getString("file_path");


        setContentView(com.belrilor.TENVISP2PHD.R.layout.format_sdcard);
        // The views must be bound before InitContent resets them and before the callback and
        // StartPlay use them.
        FindViews();
        InitContent();

        // The value in nType chooses the meaning: 1 delivers the total length, 2 the current
        // position, and 3 the end of the file. UI work is posted to mSeekBar so it runs on the UI
        // thread whatever thread makes the callback.
        mInterface = new FilePlaybackInterface()
        {

            public void FilePlaybackCallback(int bFirst_flag, byte[] Pixels, int nWidth, int nHeight, int nType, int nValues)
            {
                // The frame goes to the monitor on every callback, whatever its type, before the
                // type-specific handling.
                mSinglMonitor.WriteIn(Pixels, nWidth, nHeight);

                if (nType == 1)
                {
                    // The total is only stored here; the seek bar's max picks it up on the next
                    // type 2 callback.
                    mTotalValues = nValues;
                }
                else if (nType == 2)
                {
                    mCurrentValues = nValues;
                    
                    mSeekBar.post(new Runnable()
                    {
                        public void run()
                        {
                            if (!mbTracking)
                            {
                                Log.v(TAG, "getMax = " + mSeekBar.getMax());
                                // The max is set only when it differs, so it follows mTotalValues
                                // once that has arrived.
                                if (mSeekBar.getMax() != mTotalValues)
                                {
                                    mSeekBar.setMax(mTotalValues);
                                }
                                mSeekBar.setProgress(mCurrentValues);
                            }

                            // For example, 125 seconds gives minute 2 and second 5, shown as
                            // 02:05. Minutes are not folded into hours, so 3725 seconds shows as
                            // 62:05.
                            int second = mCurrentValues%60;
                            int minute = mCurrentValues/60;
                            // mCurrentValues holds seconds
                            mtvTime.setText(String.format("%02d:%02d", minute,second));
                        }
                    });
                }
                else if (nType == 3)
                {
                    mSeekBar.post(new Runnable()
                    {

                        public void run()
                        {
                            // At end of file, progress and time are reset, then StopPlay closes
                            // the decoder and resets flags and speed.
                            mSeekBar.setProgress(0);
                            mtvTime.setText("00:00");
                            StopPlay();
                        }
                    });
                }
            }

        };

        // Playback starts as soon as the activity is created.
        StartPlay();
}
    /**
     * Binds the view fields and attaches every listener; it must run before any method that
     * touches those fields.
     */
    public void FindViews()
    {
        mSinglMonitor = (SingleMonitor) findViewById(R.id.local_playback_video);
        mSeekBar = (SeekBar) findViewById(R.id.local_playback_progressbar);
        mtvTime = (TextView) findViewById(R.id.local_playback_progress_text);
        mtvSpeed = (TextView) findViewById(R.id.local_playback_playrate_text);
        mImgPlay = (ImageView) findViewById(R.id.local_playback_controlbar_play);
        mImgStop = (ImageView) findViewById(R.id.local_playback_controlbar_stop);
        mImgSpeedUp = (ImageView) findViewById(R.id.local_playback_controlbar_fast);
        mImgSpeedDown = (ImageView) findViewById(R.id.local_playback_controlbar_slow);
        mImgCapture = (ImageView) findViewById(R.id.local_playback_controlbar_capture);
        mImgSound = (ImageView) findViewById(R.id.local_playback_controlbar_soundopen);

        
        top_title = (RelativeLayout) findViewById(R.id.top_title);
        tv_toptitle = (TextView)findViewById(R.id.top_title_name);
        tv_toptitle.setText("Video History");
        btnBack = (ImageButton) findViewById(R.id.btn_back);
    	btnBack.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				
				// Finishing leads to onDestroy, which calls StopPlay and closes any open decoder.
				finish();
			}
    		
    	});

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
            }

            public void onStartTrackingTouch(SeekBar seekBar)
            {
                // Blocks position callbacks from moving the thumb while the user drags it.
                mbTracking = true;
            }

            public void onStopTrackingTouch(SeekBar seekBar)
            {
                int newProgress = seekBar.getProgress();
                // The seek position is sent as a percentage, e.g. progress 30 of 120 gives 25,
                // with integer division truncating. No seek is sent before a type 1 callback has
                // set mTotalValues.
                if (mTotalValues > 0)
                    mFilePlayer.AVFileSeekPos(mFilePlayHandle, newProgress * 100 / mTotalValues);
                // mbTracking is cleared only after a 500 ms wait, which blocks the thread running
                // this listener. If the sleep is interrupted, mbTracking stays true.
                try
                {
                    Thread.sleep(500);
                    mbTracking = false;
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        });

        // One listener serves all six control buttons. Stop and play are handled fully in their
        // own branches, and every other button also runs the resume block below.
        mOnClickListener = new View.OnClickListener()
        {
            public void onClick(View view)
            {
                int id = view.getId();
                if (id == R.id.local_playback_controlbar_stop)
                {
                    // StopPlay sets the play image to another drawable, so the play icon is
                    // restored afterwards.
                    StopPlay();
                    mImgPlay.setImageResource(R.drawable.local_playback_controlbar_play);
                }
                else if (id == R.id.local_playback_controlbar_play)
                {
                    // Play starts playback only when stopped; pressing it during playback does
                    // nothing here.
                    if (!mbPlay)
                    {
                        mImgPlay.setImageResource(R.drawable.pause);
                        StartPlay();
                    }
                }
                else if (id == R.id.local_playback_controlbar_fast)
                {
                    // This returns early when no decoder is open, which also skips the resume
                    // block.
                    if (mFilePlayer == null || mFilePlayHandle == 0)
                        return;
                    // No upper bound is applied; each press raises the rate by one and sends it to
                    // the decoder.
                    mSpeed++;
                    mFilePlayer.AVFileSetSpeed(mFilePlayHandle, mSpeed);
                    mtvSpeed.setText(mSpeed + "X");
                }
                else if (id == R.id.local_playback_controlbar_slow)
                {
                    if (mFilePlayer == null || mFilePlayHandle == 0)
                        return;
                    // The floor is 1, so a press at 1X sends 1 again.
                    if (mSpeed > 1)
                        mSpeed--;
                    mFilePlayer.AVFileSetSpeed(mFilePlayHandle, mSpeed);
                    mtvSpeed.setText(mSpeed + "X");
                }
                else if (id == R.id.local_playback_controlbar_capture)
                {
                    // The snapshot goes beside the recording.
                    if (mFilePlayer == null || mFilePlayHandle == 0)
                        return;
                    mFilePlayer.AVFileCapture(mFilePlayHandle, new File(mPlaybackFileName).getParent() + "/" + getFileNameWithTime());
                }
                else if (id == R.id.local_playback_controlbar_soundopen)
                {
                    if (mFilePlayer == null || mFilePlayHandle == 0)
                        return;
                    mbMute = !mbMute;
                    // The player takes 1 for muted and 0 for sound on; StopPlay resets mbMute to
                    // false.
                    mFilePlayer.AVFileSetMute(mFilePlayHandle, mbMute ? 1 : 0);
                }
                // Any button other than stop and play resumes a paused playback, or starts a
                // stopped one
                if (id != R.id.local_playback_controlbar_stop && id != R.id.local_playback_controlbar_play)
                {
                    if (mbPlay)
                    {
                        // A paused playback is resumed by sending the current speed to the decoder
                        // again.
                        if (mbPause)
                        {
                            mbPause = false;
                            if (!mbPause)
                            {
                                mImgPlay.setImageResource(R.drawable.local_playback_controlbar_play);
                            }
                            mFilePlayer.AVFileSetSpeed(mFilePlayHandle, mSpeed);
                        }
                        else
                        {
                            if (mFilePlayer == null || mFilePlayHandle == 0)
                            {
                                mFilePlayer.AVFileSetSpeed(mFilePlayHandle, mSpeed);
                            }
                            mImgPlay.setImageResource(R.drawable.local_playback_controlbar_pause);
                        }
                    }
                    else
                    {
                        mImgPlay.setImageResource(R.drawable.pause);
                        StartPlay();
                    }
                }
            }
        };

        // All six buttons share one listener, which branches on the clicked view's id.
        mImgStop.setOnClickListener(mOnClickListener);
        mImgSpeedUp.setOnClickListener(mOnClickListener);
        mImgSpeedDown.setOnClickListener(mOnClickListener);
        mImgCapture.setOnClickListener(mOnClickListener);
        mImgPlay.setOnClickListener(mOnClickListener);
        mImgSound.setOnClickListener(mOnClickListener);
    }

    public void InitContent()
    {
        // These idle values match the ones StopPlay sets.
        mSeekBar.setProgress(0);
        mtvTime.setText("00:00");
        mtvSpeed.setText("1X");
    }

    /**
     * Reopens the file from the start. An open handle is closed first, without AVStopFilePlay, and
     * then a new decoder is opened, given mInterface and started. One FilePlayer is created and
     * reused across calls.
     */
    public void StartPlay()
    {
        if (mFilePlayHandle != 0)
        {
        	if(mFilePlayer!=null){
        		mFilePlayer.AVCloseFileDecoder(mFilePlayHandle);
                mFilePlayHandle = 0;
        	}
            
        }

        if (mFilePlayer == null)
            mFilePlayer = new FilePlayer();

        mFilePlayHandle = mFilePlayer.AVOpenFileDecoder(mPlaybackFileName.getBytes());

        mFilePlayer.SetFilePlaybackInterface(mInterface);
        // The callback interface is registered before play starts, so callbacks from this handle
        // go to mInterface.
        mFilePlayer.AVStartFilePlay(mFilePlayHandle);

        mbPlay = true;
        // Clears the monitor's background drawable once playback starts.
        mSinglMonitor.setBackgroundResource(0);
        mImgPlay.setImageResource(R.drawable.background_image);

    }

    /**
     * Stops and closes the decoder only if one is open, then resets flags, speed and labels. It
     * can run when already stopped, as in onDestroy after an end-of-file stop; that second call
     * only resets state and labels.
     */
    public void StopPlay()
    {
        if (mFilePlayHandle != 0)
        {
            mFilePlayer.AVStopFilePlay(mFilePlayHandle);
            mFilePlayer.AVCloseFileDecoder(mFilePlayHandle);
            mFilePlayHandle = 0;

        }
        mbPlay = false;
        mbPause = false;
        mbMute = false;
        mSpeed = 1;
        mImgPlay.setImageResource(R.drawable.background_red_corner);
        mtvTime.setText("00:00");
        mtvSpeed.setText("1X");
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes any open decoder when the activity is torn down.
		StopPlay();		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Landscape hides the title bar and the two header views, and portrait shows them again.
		// The monitor is invalidated in both cases so it redraws for the new layout.
		if (newConfig.orientation ==Configuration.ORIENTATION_LANDSCAPE) {
			this.findViewById(R.id.loading_icon).setVisibility(View.GONE);	
			this.findViewById(R.id.LocalFileList_title_text).setVisibility(View.GONE);	
			top_title.setVisibility(View.GONE);
	        mSinglMonitor.invalidate();
	        
		}
		if (newConfig.orientation ==Configuration.ORIENTATION_PORTRAIT) {
			this.findViewById(R.id.loading_icon).setVisibility(View.VISIBLE);
			this.findViewById(R.id.LocalFileList_title_text).setVisibility(View.VISIBLE);	
			top_title.setVisibility(View.VISIBLE);
	        mSinglMonitor.invalidate();
		}
		
	}
}
