/*
 * Plays one video from the launching intent's data URI in a VideoView, with a countdown of
 * remaining seconds, and reports to MidaraAds.sListener. Once the player is prepared, the loading
 * indicator is hidden, the logo and counter are shown, playback starts and onVideoStarted fires. A
 * handler then refreshes the counter every second. Completion, error, a close tap or loss of
 * window focus all end in stopActivity. It cancels the counter and finishes once, guarded by
 * mClosingActivity. onPause reports onVideoFinished(false) unless playback completed, which covers
 * leaving early by any path.
 */
package com.midara.ads;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

/**
 * Plays the video passed as intent data with a seconds countdown. Reports start, finish, error and
 * touches to MidaraAds.sListener.
 */
public class MidaraVideoActivity extends Activity
        implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        View.OnTouchListener {

    /////////////////////////////////////////////////////////////////////
    //                          MEMBERS
    /////////////////////////////////////////////////////////////////////
    private VideoView mVideoView;
    /**
     * Becomes true only in onCompletion. onPause reads it to decide whether to report an
     * unfinished video.
     */
    private boolean mVideoCompleted = false;
    private boolean mClosingActivity = false;
    /**
     * Created on the thread that builds the activity, so the counter runnable runs on the UI
     * thread, where it may touch views.
     */
    private Handler mVideoCounterHandler = new Handler();
    private Runnable mVideoCounterRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            TextView textView = findViewById(R.id.video_counter_text);
            // Remaining milliseconds are cut down to whole seconds by integer division. For
            // example, a duration of 30500 at position 1200 leaves 29300, shown as 29.
            textView.setText( String.valueOf( (mVideoView.getDuration() - mVideoView.getCurrentPosition()) / 1000 ) );
            // 1 second delay before launching runnable again
            mVideoCounterHandler.postDelayed(this, 1000);
        }
    };

    /////////////////////////////////////////////////////////////////////
    //                          PUBLIC
    /////////////////////////////////////////////////////////////////////
    void stopActivity() {
        // Guards against a second finish, since completion, error, a close tap and focus loss can
        // each arrive after another has already closed the activity.
        if( !mClosingActivity ) {
            mClosingActivity = true;
            // Without this, the runnable would keep reposting itself every second after finish and
            // read a stopped VideoView.
            mVideoCounterHandler.removeCallbacks(mVideoCounterRunnable);
            setResult(RESULT_OK);
            finish();
        }
    }

    public void onButtonCloseTap( View view )
    {
        stopActivity();
    }

    /////////////////////////////////////////////////////////////////////
    //                          IMPLEMENTATION
    /////////////////////////////////////////////////////////////////////
    @Override protected void onCreate( Bundle savedInstanceBundle )
    {
        super.onCreate( savedInstanceBundle );

        setContentView(R.layout.midara_video_activity);

        mVideoView = findViewById(R.id.midara_video_view);
        // This activity implements every callback, so all player events arrive at the methods
        // below.
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.setOnTouchListener(this);
        // Preparation is asynchronous, and the counter and listener notifications wait for
        // onPrepared.
        mVideoView.setVideoURI(getIntent().getData());
    }

    @Override public void onPrepared(MediaPlayer mediaPlayer)
    {
        findViewById(R.id.loading_indicator).setVisibility(View.INVISIBLE);
        findViewById(R.id.logo_img).setVisibility(View.VISIBLE);

        // reveal video_counter
        { // set initial time in seconds
            TextView textView = findViewById(R.id.video_counter_text);
            // Shows the full length in whole seconds before the first tick. For example, 15999 ms
            // shows 15.
            textView.setText(String.valueOf(mediaPlayer.getDuration() / 1000));
        }
        findViewById(R.id.video_counter).setVisibility(View.VISIBLE);

        // kickoff video_counter_text
        mVideoCounterHandler.postDelayed(mVideoCounterRunnable, 1000);

        // Starts playback only after preparation. onResume also calls start, which can run before
        // this point.
        mVideoView.start();
        MidaraAds.sListener.onVideoStarted();
    }

    @Override public void onCompletion( MediaPlayer mediaPlayer )
    {
        // Set before finishing, so the onPause that follows the finish sees a completed video and
        // does not report a second, unwatched finish.
        mVideoCompleted = true;
        MidaraAds.sListener.onVideoFinished(mVideoCompleted);
        stopActivity();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            MidaraAds.sListener.onAction();
        }
        return true;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // The what code only chooses a log message; any unlisted value falls to the default
        // message.
        switch(what ) {
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                Logger.E( "Unknown media error!" );
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                Logger.E("Media server connection died!");
                break;
            default:
                Logger.E("Unrecognized error code - this should never happen!");
                break;
        }

        // The extra code is logged the same way and does not change how the error is handled.
        switch(extra) {
            case MediaPlayer.MEDIA_ERROR_IO:
                Logger.E( "IO media error!");
                break;
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                Logger.E("Malformed video data error!");
                break;
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                Logger.E( "Time out media error!");
                break;
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                Logger.E("Unsupported video format!");
                break;
            default:
                Logger.E("Low level system error!");
                break;
        }

        // After this, finishing passes through onPause, which also reports onVideoFinished(false),
        // because mVideoCompleted is still false.
        MidaraAds.sListener.onVideoError();
        stopActivity();
        // Returning true keeps onCompletion from being called after an error.
        return true;
    }

    /////////////////////////////////////////////////////////////////////
    //                        LIFECYCLE HANDLING
    /////////////////////////////////////////////////////////////////////
    @Override protected void onPause()
    {
        super.onPause();
        // When the player cannot pause, playback is stopped and the player suspended instead, so
        // resuming afterwards does not continue from the same point.
        if( mVideoView.canPause() ) {
            mVideoView.pause();
        }
        else {
            mVideoView.stopPlayback();
            mVideoView.pause();
            mVideoView.suspend();
        }

        // Runs on every pause before completion, including the pause caused by a close tap or an
        // error. Listeners therefore get a not-watched result for each early exit.
        if( !mVideoCompleted ) {
            MidaraAds.sListener.onVideoFinished(mVideoCompleted);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Also runs on the first resume, right after onCreate, while preparation may still be in
        // progress.
        mVideoView.start();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Losing focus means another window appeared on top, so the video is closed
        if (!hasFocus) {
            // Any window drawn on top ends the video, and through onPause the listener hears that
            // it was not watched.
            stopActivity();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
