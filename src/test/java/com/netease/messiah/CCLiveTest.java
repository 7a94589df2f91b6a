/*
 * Exercises the CCLive bridge after launching MessiahNativeActivity, reading the fields
 * IjkMediaPlayer and CCMsgSdk record. It checks start and restart rules, texture binding by decode
 * mode, and player events turned into engine notifications. It also checks texture updates driven
 * by requests, and that after StopLive every control leaves the released player and the engine
 * untouched.
 */
package com.netease.messiah;

import static org.junit.Assert.*;

import android.media.MediaFormat;

import com.CCMsgSdk.CCMsgSdk;
import com.netease.game.MessiahNativeActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

import stub.engine.Engine;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class CCLiveTest {
    private CCLive live;

    @Before
    public void setUp() {
        Robolectric.buildActivity(MessiahNativeActivity.class).setup();
        live = CCLive.getInstance();
        // A player left by an earlier test is stopped before Engine.reset, so whatever that stop
        // sends to the engine is not counted.
        live.StopLive();
        Engine.reset();
    }

    @After
    public void tearDown() {
        live.StopLive();
    }

    /**
     * Starts with the given stream list, texture id and decode flag, expecting 1 for a new player,
     * and returns the player CCLive now holds.
     */
    private IjkMediaPlayer start(String urls, int tid, boolean hard) {
        assertEquals(1, live.StartLive(urls, "urs", "http://127.0.0.1/live", "key", "720p", "room1", 42L, tid, 1, hard));
        return live.mPlayer;
    }

    private List<Object> notes() {
        List<Object> out = new ArrayList<>();
        for (Engine.Call c : Engine.calls("CCLive.OnNotify")) out.add(c.arg(0));
        return out;
    }

    /**
     * Registers a video/avc decoder with one color format; only the name and the hardware flag
     * differ between the decoders the tests add.
     */
    private static void addAvcDecoder(String name, boolean hw) {
        MediaFormat avc = MediaFormat.createVideoFormat("video/avc", 1280, 720);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsHardwareAccelerated(hw)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc)
                        .setColorFormats(new int[] {21}).build()).build());
    }

    @Test
    public void startLiveSetsTextureByDecodeFlagOnce() {
        ShadowMediaCodecList.reset();
        addAvcDecoder("c2.android.avc.decoder", false);
        addAvcDecoder("OMX.hw.avc.decoder", true);
        // IsSupportHardDec is true only while a hardware-accelerated AVC decoder is listed; the
        // software one alone gives false.
        assertTrue(live.IsSupportHardDec());
        ShadowMediaCodecList.reset();
        addAvcDecoder("c2.android.avc.decoder", false);
        assertFalse(live.IsSupportHardDec());

        // In software decode the id goes to textureId and hardDecodeTexture stays -1; with the
        // hard flag the roles swap and mediaCodecEnabled turns on.
        IjkMediaPlayer p = start("720p", 7, false);
        assertEquals(7, p.textureId);
        assertEquals(-1, p.hardDecodeTexture);
        assertFalse(p.mediaCodecEnabled);
        // A second StartLive while a player exists answers 0 and keeps the first player, ignoring
        // all the new arguments.
        assertEquals(0, live.StartLive("480p", "", "", "", "", "", 0, 9, 0, true));
        assertSame(p, live.mPlayer);

        live.StopLive();
        p = start("720p", 9, true);
        assertEquals(9, p.hardDecodeTexture);
        assertEquals(-1, p.textureId);
        assertTrue(p.mediaCodecEnabled);
    }

    @Test
    public void playerEventsReachEngine() {
        IjkMediaPlayer p = start("720p;480p", 3, false);
        Engine.Call vbr = Engine.calls("CCLive.OnVbrsUpdate").get(0);
        assertEquals(Arrays.asList("720p;480p", "720p"), Arrays.asList(vbr.args));
        p.freeStreamListener.notifyIsFreeStream(1);
        live.StopLive();
        start("", 3, false);
        // The notifications arrive in order: the start's URL note built from stream, vbr, room and
        // uid 42, then the free-stream flag, then finish on stop. The last is error -1004 from
        // starting with an empty list, a start that still answers 1.
        assertEquals(Arrays.asList("android:url:stream=720p&vbr=720p&room=room1&uid=42", "android:netfree:1",
                "android:finish:1", "android:error:1:-1004"), notes());
    }

    @Test
    public void frameUpdatesAndStopMakesCallsNoOps() {
        IjkMediaPlayer p = start("720p", 3, false);
        live.UpdateFrame();
        live.UpdateFrame();
        // Two UpdateFrame calls after start give one update. Two requests followed by one
        // UpdateFrame add just one more, so pending requests do not stack.
        assertEquals(1, p.textureUpdates);
        p.updateTextureListener.onRequestUpdateTexture();
        p.updateTextureListener.onRequestUpdateTexture();
        live.UpdateFrame();
        assertEquals(2, p.textureUpdates);

        p.updateTextureListener.onRequestUpdateTexture();
        // A request still pending at StopLive is dropped. Afterwards no control reaches the player
        // or the engine, and a second StopLive changes nothing.
        live.StopLive();
        int calls = Engine.log.size();
        live.UpdateFrame();
        live.MuteLive(1);
        live.Pause(1);
        live.SetAvCodecOption("skip_loop_filter", "48");
        live.SetFrameDrop(5);
        live.StopLive();
        assertNull(live.mPlayer);
        assertEquals(2, p.textureUpdates);
        assertEquals(0, p.muted);
        assertEquals("released", p.state);
        assertTrue(p.avCodecOptions.isEmpty());
        assertEquals(0, p.frameDrop);
        assertEquals(calls, Engine.log.size());
    }

    @Test
    public void controlsReachPlayer() {
        IjkMediaPlayer p = start("720p", 3, false);
        live.Pause(1);
        assertEquals("paused", p.state);
        live.Pause(0);
        assertEquals("started", p.state);
        live.MuteLive(1);
        live.SetAvCodecOption("skip_loop_filter", "48");
        live.SetFrameDrop(5);
        assertEquals(1, p.muted);
        assertEquals("48", p.avCodecOptions.get("skip_loop_filter"));
        assertEquals(5, p.frameDrop);
    }

    @Test
    public void liveMessagesPassThroughService() {
        CCMsgSdk sdk = CCMsgSdk.shareInstance();
        sdk.fetchMessage();
        // ControlLiveMsg answers 0 and stores the flag under its name. FetchMessage returns posted
        // messages in posting order and empties them, so the next fetch is an empty array.
        assertEquals(0, live.ControlLiveMsg("recv_gift", 1));
        assertEquals(Integer.valueOf(1), sdk.settings.get("recv_gift"));
        sdk.postMessage("m1");
        sdk.postMessage("m2");
        assertArrayEquals(new Object[] {"m1", "m2"}, live.FetchMessage());
        assertEquals(0, live.FetchMessage().length);
    }
}
