/*
 * Plays one video full-screen in landscape, taking its path, scale mode, control mode and asset
 * flag from the launching intent. onCreate sets up the window, layout and touch handling, and
 * registers the surface callback. Once the surface exists, surfaceCreated builds the MediaPlayer
 * and Play sets the data source and prepares it asynchronously. A size callback sizes the
 * SurfaceView, and onPrepared starts playback only if a nonzero size is already stored. Every exit
 * path goes through stopVideo, where the mStopped flag lets the teardown run only once.
 */
package com.netease.messiah;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Full-screen video activity. Playback ends for good on completion, back, stop, a tap or skip (by
 * control mode), a zero video size or a data-source error; each of these finishes the activity.
 */
public class VideoPlayer extends Activity implements
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback {

    /**
     * Created in surfaceCreated; stopVideo releases it and sets it to null.
     */
    private MediaPlayer mMediaPlayer;
    private SurfaceView mSurfaceView = null;
    private SurfaceHolder mSurfaceHolder = null;
    private Button mSkipButton = null;
    /**
     * Stay 0 until setFitToFillAspectRatio reads them from the player; onPrepared uses them to
     * decide whether to start.
     */
    private int mVideoWidth;
    private int mVideoHeight;

    private String mVideoPath;
    /**
     * 1 fits the video inside a landscape screen keeping its aspect ratio; any other value
     * stretches it to the full screen.
     */
    private int mVideoScaleMode;
    /**
     * 1 makes any touch-down stop playback, and 99 makes a touch-down reveal the skip button.
     * Other values add no touch handler, so only back, onStop, completion or an error end
     * playback.
     */
    private int mVideoControlMode;
    /**
     * Chooses whether mVideoPath is opened as an asset name or as a filesystem path.
     */
    private boolean mInAsset = false;
    /**
     * Several callbacks can reach stopVideo (completion, back, then onStop after finish), so this
     * flag keeps the teardown to a single run.
     */
    private boolean mStopped = false;

    /**
     * Immersive flags that hide both the status and navigation bars; they are applied only behind
     * the KITKAT check.
     */
    @SuppressLint("InlinedApi")
    private static final int KITKAT_UI_OPTION = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;

    /**
     * Used from ICE_CREAM_SANDWICH up to before KITKAT: it goes full screen and dims the
     * navigation bar instead of hiding it.
     */
    private static final int OTHER_UI_OPTION = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LOW_PROFILE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("MediaPlayer", "onCreate");
        super.onCreate(savedInstanceState);

        // A window feature must be requested before setContentView, so this order matters.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Resources are looked up by name at runtime, so the package must contain layout
        // "videoview" and ids "surfaceView1" and "button1"; getIdentifier returns 0 when a name is
        // absent.
        int res_id = getResources().getIdentifier("videoview", "layout", getPackageName());
        setContentView(res_id);

        Intent intent = getIntent();
        mVideoPath = intent.getStringExtra("videoPath");
        // With both defaults at 0, the video is stretched to fill the screen and no touch handler
        // is installed.
        mVideoScaleMode = intent.getIntExtra("videoScaleMode", 0);
        mVideoControlMode = intent.getIntExtra("videoControlMode", 0);
        mInAsset = intent.getBooleanExtra("inAsset", false);

        res_id = getResources().getIdentifier("surfaceView1", "id", getPackageName());
        mSurfaceView = findViewById(res_id);
        mSurfaceView.setVisibility(View.VISIBLE);
        mSurfaceView.setFocusable(true);
        mSurfaceView.requestFocus();
        mSurfaceView.setClickable(true);

        mSurfaceHolder = mSurfaceView.getHolder();
        // This registration drives playback: surfaceCreated builds the player and calls Play.
        mSurfaceHolder.addCallback(this);
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        res_id = getResources().getIdentifier("button1", "id", getPackageName());
        mSkipButton = findViewById(res_id);
        // The skip button starts hidden; only control mode 99 shows it.
        mSkipButton.setVisibility(View.GONE);
        if(mVideoControlMode == 1){
            mSurfaceView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event != null){
                        int action = event.getAction();
                        if(action == MotionEvent.ACTION_DOWN){
                            stopVideo();
                        }
                    }
                    // Returning true consumes every touch event on the surface.
                    return true;
                }
            });
        }
        else if(mVideoControlMode == 99){
            mSurfaceView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event != null){
                        int action = event.getAction();
                        if(action == MotionEvent.ACTION_DOWN){
                            mSkipButton.setVisibility(View.VISIBLE);
                        }
                    }
                    return true;
                }
            });
            mSkipButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    stopVideo();
                }
            });
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mSurfaceView.setSystemUiVisibility(KITKAT_UI_OPTION);
            } else {
                mSurfaceView.setSystemUiVisibility(OTHER_UI_OPTION);
            }
        }
    }

    /**
     * System bars can come back while the window is out of focus, so the flags are set again each
     * time focus returns.
     */
    public void onWindowFocusChanged(boolean bFocus){
        super.onWindowFocusChanged(bFocus);
        if(bFocus) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    mSurfaceView.setSystemUiVisibility(KITKAT_UI_OPTION);
                } else {
                    mSurfaceView.setSystemUiVisibility(OTHER_UI_OPTION);
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the activity ends playback for good and finishes the activity rather than
        // pausing.
        stopVideo();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
        Log.d("MediaPlayer", "surface changed");
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceholder) {
        Log.d("MediaPlayer", "surface created start!");
        try{
            // Exceptions here are only logged, and Play still runs afterwards.
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDisplay(mSurfaceHolder);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnVideoSizeChangedListener(this);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            Log.d("MediaPlayer", "surface create error");
        }
        Log.d("MediaPlayer", "surface created end!");
        Play(mVideoPath);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        Log.d("MediaPlayer", "surface destroyed");
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // The width and height arguments are ignored; the method reads the size from the player
        // again.
        setFitToFillAspectRatio(mp, width, height);
    }

    @Override
    public void onBackPressed(){
        stopVideo();
    }

    /**
     * The teardown order is: stop, release, hide the surface, report the end with the path,
     * finish, then close without an animation.
     */
    public void stopVideo(){
        if(!mStopped) {
            mStopped = true;
            if (mMediaPlayer != null) {
                try {
                    mMediaPlayer.stop();
                } catch (IllegalStateException e) {
                    // A player whose data source failed is still idle and has nothing to stop.
                    Log.d("MediaPlayer", "stop on an idle player");
                }
                // Releasing frees the player's native resources, and the null lets later calls
                // skip this block.
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            mSurfaceView.setVisibility(View.GONE);
            Log.d("MediaPlayer", "play video stop");
            Platform.OnVideoPlayEnd(mVideoPath);
            finish();
            // Zero resource ids turn off the exit transition animation.
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // A stored size of 0 leaves the player prepared but never started. A size callback that
        // reported 0 has already called stopVideo.
        if(mVideoWidth == 0 || mVideoHeight == 0) {
            Log.d("MediaPlayer", "video is invalid , width : " + mVideoWidth + " height : " + mVideoHeight);
        }
        else {
            Log.d("MediaPlayer", "video width : " + mVideoWidth + " height : " + mVideoHeight);
            mp.start();
            mMediaPlayer.setDisplay(mSurfaceHolder);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stopVideo();
    }

    /**
     * reset returns the player to the idle state so that setDataSource is accepted.
     */
    private boolean Play(String inVideoPath) {
        mSurfaceView.setVisibility(View.VISIBLE);
        mMediaPlayer.reset();

        if(mInAsset){
            try{
                AssetFileDescriptor fileDescriptor = getAssets().openFd(inVideoPath);
                mMediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
                        fileDescriptor.getStartOffset(), fileDescriptor.getLength());
                // The player no longer needs the caller's descriptor once setDataSource returns,
                // so the asset descriptor can be closed right away.
                fileDescriptor.close();
                mMediaPlayer.setDisplay(mSurfaceHolder);
                mMediaPlayer.prepareAsync();
            }
            catch (IOException e) {
                e.printStackTrace();
                Log.d("MediaPlayer", "play video in asset error");
                stopVideo();
            }
        }
        else{
            File videoFile = new File(inVideoPath);
            // The try-with-resources closes the stream after prepareAsync returns, which relies on
            // the same descriptor rule as the asset branch.
            try (FileInputStream fis = new FileInputStream(videoFile)) {
                FileDescriptor fd = fis.getFD();
                mMediaPlayer.setDataSource(fd);
                mMediaPlayer.setDisplay(mSurfaceHolder);
                mMediaPlayer.prepareAsync();
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.d("MediaPlayer", "play video error");
                stopVideo();
            }
        }
        // Always returns true; a data-source error has already ended the playback.
        return true;
    }

    /**
     * Scale mode 1 on a 2340x1080 screen with 1280x720 video gives screen aspect 2.17 above video
     * aspect 1.78. So the height is 1080 and the width is 1280*(1080/720)=1920. On a 1920x1200
     * screen (aspect 1.6) the width is 1920 and the height is 720*(1920/1280)=1080.
     */
    private void setFitToFillAspectRatio(MediaPlayer mp, int videoWidth, int videoHeight) {
        if (mp == null)
            return;

        mVideoWidth = mp.getVideoWidth();
        mVideoHeight = mp.getVideoHeight();
        // A zero dimension would divide by zero in the aspect math below, and it ends playback.
        if(mVideoWidth == 0 || mVideoHeight == 0){
            stopVideo();
            return;
        }
        Point realSize = new Point();
        Display display = getWindowManager().getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // getRealSize includes the system bar areas; the getMetrics fallback leaves out screen
            // decorations, so it may report a smaller size.
            display.getRealSize(realSize);
        } else {
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            realSize.x = dm.widthPixels;
            realSize.y = dm.heightPixels;
        }
        int screenWidth = realSize.x;
        int screenHeight = realSize.y;
        ViewGroup.LayoutParams videoParams = mSurfaceView.getLayoutParams();

        float videoAspect = (float)mVideoWidth / mVideoHeight;
        float screenAspect = (float)screenWidth / screenHeight;

        if(mVideoScaleMode == 1) {	// fit inside a landscape screen, keeping the video's aspect ratio
            if(screenWidth > screenHeight){
                if(screenAspect > videoAspect){
                    videoParams.height = screenHeight;
                    videoParams.width = (int)(mVideoWidth * ((float)screenHeight / mVideoHeight));
                }
                else {
                    videoParams.width = screenWidth;
                    videoParams.height = (int)(mVideoHeight * ((float)screenWidth / mVideoWidth));
                }
            }
            else{
                // A portrait screen (width not greater than height) falls back to stretching, even
                // in mode 1.
                videoParams.width = screenWidth;
                videoParams.height = screenHeight;
            }
        }
        else{
            videoParams.width = screenWidth;
            videoParams.height = screenHeight;
        }

        Log.d("MediaPlayer", "screen width : " + screenWidth + " height : " + screenHeight);
        Log.d("MediaPlayer", "video play width : " + videoParams.width + " height : " + videoParams.height);

        mSurfaceView.setLayoutParams(videoParams);
    }
}
