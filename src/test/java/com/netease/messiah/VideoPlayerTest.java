/*
 * Drives full-screen video playback end to end. Platform.playFullScreenVideo starts VideoPlayer
 * with the path, scale mode and control mode as extras. The helpers below build that activity on a
 * chosen display size, give it a surface and feed its MediaPlayer a video size. The shadow player
 * prepares and plays by the main looper's clock, so idle() is what moves it from PREPARING to
 * STARTED and on to completion. Every way playback can end must report Platform.OnVideoPlayEnd
 * exactly once and finish the activity.
 */
package com.netease.messiah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.netease.game.MessiahNativeActivity;
import com.netease.tx.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import stub.engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    private MessiahNativeActivity activity;
    /**
     * The player most recently created by the code under test, set by the create listener in
     * setUp; each new VideoPlayer replaces it.
     */
    private MediaPlayer mp;
    private String path;

    @Before
    public void setUp() throws Exception {
        Engine.reset();
        activity = Robolectric.buildActivity(MessiahNativeActivity.class).setup().get();
        File file = new File(activity.getFilesDir(), "intro.mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file only has to exist: the shadow player takes its length from the info
            // provider below, while a path that does not exist ends playback.
            out.write(new byte[] {0, 0, 0, 24});
        }
        path = file.getPath();
        // Every data source reports a 1000 ms duration and a 10 ms preparation delay, which is why
        // the tests idle 10 ms to reach STARTED and 1000 ms more to reach the end.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 10));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mp = player);
    }

    /**
     * Advances the paused main looper's clock by ms and runs every task that falls due, the shadow
     * player's prepare and completion callbacks included.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Asks Platform for a video and returns the Intent it started, or null if nothing started; the
     * 500 ms idle covers the start delay measured in
     * startWaits500msAfterSplashRemovalAndAnAssetPlays.
     */
    private Intent requested(String path, int scale, int control) {
        Platform.getInstance().playFullScreenVideo(path, scale, control);
        idle(500);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The display's real size serves as the screen in the scale test. Robolectric's fake holder
     * does not call surfaceCreated by itself, so every registered callback is called here, and
     * only then is the player left in PREPARING.
     */
    private ActivityController<VideoPlayer> play(Intent intent, int screenW, int screenH) {
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        display.setRealWidth(screenW);
        display.setRealHeight(screenH);
        ActivityController<VideoPlayer> c = Robolectric.buildActivity(VideoPlayer.class, intent).setup();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface(c)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
            cb.surfaceCreated(holder);
        }
        return c;
    }

    private static SurfaceView surface(ActivityController<VideoPlayer> c) {
        return c.get().findViewById(R.id.surfaceView1);
    }

    /**
     * Writes the size into the shadow's fields so the player's getters report it, then calls the
     * listener VideoPlayer registered, read from MediaPlayer's private field, as a real size
     * change would.
     */
    private void videoSize(int w, int h) {
        ReflectionHelpers.setField(shadowOf(mp), "videoWidth", w);
        ReflectionHelpers.setField(shadowOf(mp), "videoHeight", h);
        MediaPlayer.OnVideoSizeChangedListener l = ReflectionHelpers.getField(mp, "mOnVideoSizeChangedListener");
        l.onVideoSizeChanged(mp, w, h);
    }

    /**
     * Checks for one end report carrying the path and for a finishing activity. It then presses
     * back and stops the activity to prove neither adds a second report, and resets the log so the
     * next case in the same test starts from zero.
     */
    private static void assertEndedOnce(ActivityController<VideoPlayer> c, String path) {
        List<Engine.Call> ends = Engine.calls("Platform.OnVideoPlayEnd");
        assertEquals(1, ends.size());
        assertEquals(path, ends.get(0).arg(0));
        assertTrue(c.get().isFinishing());
        c.get().onBackPressed();
        c.pause().stop();
        assertEquals(1, Engine.calls("Platform.OnVideoPlayEnd").size());
        Engine.reset();
    }

    @Test
    public void playFullScreenVideoStartsThePlayerThatPlaysAFileToItsEnd() {
        Intent intent = requested(path, 1, 0);
        assertEquals(VideoPlayer.class.getName(), intent.getComponent().getClassName());
        assertEquals(path, intent.getStringExtra("videoPath"));
        assertEquals(1, intent.getIntExtra("videoScaleMode", -1));
        assertEquals(0, intent.getIntExtra("videoControlMode", -1));

        ActivityController<VideoPlayer> c = play(intent, 1600, 1200);
        assertEquals(State.PREPARING, shadowOf(mp).getState());
        videoSize(1920, 1080);
        idle(10);
        assertEquals(State.STARTED, shadowOf(mp).getState());
        assertTrue(Engine.calls("Platform.OnVideoPlayEnd").isEmpty());
        // The 1000 ms duration elapses, completion fires and only then is the end reported.
        idle(1000);
        assertEndedOnce(c, path);
    }

    @Test
    public void startWaits500msAfterSplashRemovalAndAnAssetPlays() {
        // The first request after removeEngineSplash has started nothing at 499 ms and starts the
        // player at 500 ms; a request made after that starts at once without idling.
        Platform.getInstance().removeEngineSplash();
        Platform.getInstance().playFullScreenVideo("intro.mp4", 0, 0);
        idle(499);
        assertNull(shadowOf(activity).getNextStartedActivity());
        idle(1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("intro.mp4", intent.getStringExtra("videoPath"));
        Platform.getInstance().playFullScreenVideo("later.mp4", 0, 0);
        assertEquals("later.mp4", shadowOf(activity).getNextStartedActivity().getStringExtra("videoPath"));

        play(intent.putExtra("inAsset", true), 1600, 1200);
        assertEquals(State.PREPARING, shadowOf(mp).getState());
        videoSize(1920, 1080);
        idle(10);
        assertEquals(State.STARTED, shadowOf(mp).getState());
    }

    @Test
    public void scaleMode1FitsALandscapeScreenAndOtherwiseFills() {
        // Each row is scale mode, screen width, screen height, expected width, expected height for
        // a 1920x1080 video. Mode 1 on 1600x1200 keeps the width and scales the height to
        // 1600*1080/1920 = 900. On 2400x1080 the height binds, giving 1080*1920/1080 = 1920 wide.
        // Mode 0, and mode 1 on a portrait screen, both take the whole screen.
        int[][] cases = {
            {1, 1600, 1200, 1600, 900}, {1, 2400, 1080, 1920, 1080},
            {0, 1600, 1200, 1600, 1200}, {1, 1080, 1920, 1080, 1920},
        };
        for (int[] k : cases) {
            ActivityController<VideoPlayer> c = play(requested(path, k[0], 0), k[1], k[2]);
            videoSize(1920, 1080);
            ViewGroup.LayoutParams lp = surface(c).getLayoutParams();
            assertEquals(k[3], lp.width);
            assertEquals(k[4], lp.height);
        }
    }

    @Test
    public void endsOnBackStopTapSkipOrZeroSizeAndOnlyOnce() {
        // Five cases, each with a new player. Control mode 0 ignores a tap but ends on back, and
        // stopping the activity also ends playback. Mode 1 ends on a tap. Any other mode, here 99,
        // shows the hidden skip button on a tap and ends only on its click. A 0x0 video size ends
        // playback at once.
        ActivityController<VideoPlayer> c = play(requested(path, 0, 0), 1600, 1200);
        tap(c);
        assertFalse(c.get().isFinishing());
        c.get().onBackPressed();
        assertEndedOnce(c, path);

        c = play(requested(path, 0, 0), 1600, 1200);
        c.pause().stop();
        assertEndedOnce(c, path);

        c = play(requested(path, 0, 1), 1600, 1200);
        tap(c);
        assertEndedOnce(c, path);

        c = play(requested(path, 0, 99), 1600, 1200);
        View skip = c.get().findViewById(R.id.button1);
        assertEquals(View.GONE, skip.getVisibility());
        tap(c);
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertTrue(Engine.calls("Platform.OnVideoPlayEnd").isEmpty());
        skip.performClick();
        assertEndedOnce(c, path);

        c = play(requested(path, 0, 0), 1600, 1200);
        videoSize(0, 0);
        assertEndedOnce(c, path);
    }

    @Test
    public void aMissingFileOrAssetEndsThePlayback() {
        String missing = path + ".gone";
        assertEndedOnce(play(requested(missing, 0, 0), 1600, 1200), missing);

        // Built by hand rather than through Platform, so the inAsset extra reaches VideoPlayer for
        // an asset name that does not exist.
        Intent asset = new Intent(activity, VideoPlayer.class).putExtra("videoPath", "gone.mp4").putExtra("inAsset", true);
        assertEndedOnce(play(asset, 1600, 1200), "gone.mp4");
    }

    private static void tap(ActivityController<VideoPlayer> c) {
        surface(c).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }
}
