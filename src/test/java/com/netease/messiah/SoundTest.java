/*
 * Runs Sound's audio thread against the engine stub, whose Engine.fmodInfo and Engine.fmodMix
 * arrays stand in for the mixer. The thread polls fmodGetInfo, creates an AudioTrack once figures
 * are present and writes mixed blocks, which the shadow listener copies into written. Private
 * fields such as mTrack, mRecorder, mThread and mIsRecording are read by reflection to follow the
 * thread's state. waitFor polls because that state changes on another thread, and tearDown stops
 * the sound so no thread outlives a test.
 */
package com.netease.messiah;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.AudioTrack;

import com.netease.game.MessiahNativeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stub.engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {
    /**
     * The list is filled on the audio thread and read on the test thread, hence a copy-on-write
     * list.
     */
    private final List<byte[]> written = new CopyOnWriteArrayList<>();
    /**
     * Each block is cloned so the entry keeps the bytes as written, independent of the array
     * passed in.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> written.add(data.clone());
    private Sound sound;

    @Before
    public void setUp() {
        Robolectric.buildActivity(MessiahNativeActivity.class).setup();
        Engine.reset();
        sound = Sound.getInstance();
        // The listener is registered statically, so tearDown must remove it.
        ShadowAudioTrack.addAudioDataListener(listener);
    }

    @After
    public void tearDown() {
        sound.stop();
        ShadowAudioTrack.removeAudioDataListener(listener);
    }

    private Object field(String name) throws Exception {
        Field f = Sound.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(sound);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms and fails after 5 seconds.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    private AudioTrack track() {
        try {
            return (AudioTrack) field("mTrack");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private Object recorder() {
        try {
            return field("mRecorder");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private void startMixer() throws InterruptedException {
        // 8000 Hz, blocks of 80 frames (10 ms), 4 buffers, mixer running, 2 channels.
        int[] info = {8000, 80, 4, 1, 2};
        System.arraycopy(info, 0, Engine.fmodInfo, 0, info.length);
        // 320 bytes equals 80 frames × 2 channels × 2 bytes. Filling the buffer with the index
        // makes the played block recognizable.
        Engine.fmodMix = new byte[320];
        for (int i = 0; i < Engine.fmodMix.length; i++) {
            Engine.fmodMix[i] = (byte) i;
        }
        sound.start();
        // Waiting for two writes makes sure at least one full mixed block has been played.
        waitFor(() -> written.size() >= 2);
    }

    @Test
    public void audioThreadPlaysWhatTheMixerMakes() throws Exception {
        startMixer();
        AudioTrack first = track();
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, first.getPlayState());
        // The second written block must equal the mixer output byte for byte.
        assertArrayEquals(Engine.fmodMix, written.get(1));

        // Clearing the running flag makes the thread release its track, and setting the flag again
        // makes it build a new one.
        Engine.fmodInfo[3] = 0;
        waitFor(() -> track() == null);
        Engine.fmodInfo[3] = 1;
        waitFor(() -> track() != null);
        assertNotSame(first, track());

        sound.stop();
        // stop() must leave neither a thread nor a track.
        assertNull(field("mThread"));
        assertNull(track());
    }

    @Test
    public void withoutFmodFiguresTheThreadWaits() throws Exception {
        sound.start();
        // With fmodInfo as Engine.reset leaves it, the thread keeps polling but never creates a
        // track or asks for a mix.
        waitFor(() -> Engine.calls("Sound.fmodGetInfo").size() >= 8);
        assertNull(track());
        assertTrue(Engine.calls("Sound.fmodProcess").isEmpty());
    }

    @Test
    public void recordingHandsTheMicrophoneToTheEngine() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // The fake microphone marks the first byte with 7 and reports a full read.
                data[offset] = 7;
                return size;
            }
        });
        sound.startRecord();
        // Recording is refused while no audio thread is running.
        assertFalse((Boolean) field("mIsRecording"));

        startMixer();
        sound.startRecord();
        waitFor(() -> !Engine.calls("Sound.recordData").isEmpty());
        Engine.Call data = Engine.calls("Sound.recordData").get(0);
        assertEquals(7, ((byte[]) data.arg(0))[0]);
        // Each block is passed with its byte count as the second argument.
        assertEquals(((byte[]) data.arg(0)).length, data.arg(1));

        sound.stopRecord();
        waitFor(() -> recorder() == null);
        // Stopping sends exactly one recordData(null, 0) end marker and releases the recorder.
        long ends = Engine.calls("Sound.recordData").stream().filter(c -> c.arg(0) == null).count();
        assertEquals(1, ends);
        assertEquals(0, Engine.calls("Sound.recordData").stream().filter(c -> c.arg(0) == null).findFirst().get().arg(1));

        sound.startRecord();
        waitFor(() -> recorder() != null);
        // stop() also releases a recorder that is still active.
        sound.stop();
        assertNull(recorder());
    }
}
