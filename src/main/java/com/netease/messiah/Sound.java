/*
 * Runs audio output and microphone capture for the native FMOD mixer on one high-priority thread.
 * start launches run, which waits until fmodGetInfo reports a usable sample rate, buffer layout
 * and channel count, then builds a streaming AudioTrack and repeatedly has fmodProcess fill a
 * direct buffer that is written to the track. startRecord and stopRecord only flip a volatile
 * flag; the thread itself opens, reads and closes the AudioRecord and hands captured bytes to
 * recordData. stop clears mRunning and joins the thread, whose exit path releases the track and
 * recorder. The constructor replaces the static instance, so only the latest Sound is returned by
 * getInstance.
 */
package com.netease.messiah;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class Sound implements Runnable {
    // Constant
    private static int FMOD_INFO_SAMPLERATE = 0;
    /**
     * These and FMOD_INFO_SAMPLERATE are indexes passed to fmodGetInfo to pick which mixer value
     * it returns.
     */
    private static int FMOD_INFO_DSPBUFFERLENGTH = 1;
    private static int FMOD_INFO_DSPNUMBUFFERS = 2;
    private static int FMOD_INFO_MIXERRUNNING = 3;
    private static int FMOD_INFO_CHANNELCOUNT = 4;

    private Thread mThread = null;
    private AudioTrack mTrack = null;
    /**
     * volatile so the audio thread sees the false written by stop on another thread.
     */
    private volatile boolean mRunning = false;
    /**
     * Read and written only on the audio thread; true while a playing AudioTrack exists.
     */
    private boolean mInitialised = false;
    /**
     * Written by startRecord and stopRecord from other threads and checked by the audio thread on
     * each loop pass.
     */
    private volatile boolean mIsRecording = false;

    /**
     * Counts other than 1, 2 and 6 give 0, which is passed on to AudioTrack unchanged.
     */
    private int fetchChannelConfigFromCount(int channelCount) {
        switch (channelCount) {
            case 1:
                return AudioFormat.CHANNEL_OUT_MONO;
            case 2:
                return AudioFormat.CHANNEL_OUT_STEREO;
            case 6:
                return AudioFormat.CHANNEL_OUT_5POINT1;
        }

        // unsupported channel count
        return 0;
    }

    //native function
    public static native void NativeRegisterClass();

    public static native int fmodGetInfo(int id);

    public static native int fmodProcess(ByteBuffer buffer);

    /**
     * Receives the buffer and the number of valid bytes read; null and 0 are sent just before the
     * recorder is closed.
     */
    public static native void recordData(byte[] data, int numShorts);

    // activity
    static private Activity m_activity;
    // singleton
    public static Sound instance = null;
    // recorder
    private AudioRecord mRecorder = null;
    /**
     * Twice the platform minimum for 44.1 kHz mono 16-bit capture; used both as the AudioRecord
     * buffer size and as the size of each read.
     */
    private int mBufferSizeInBytes = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) * 2;
    private byte[] audioBuff = null;

    static {
        // load library
        System.loadLibrary("fmodex");
        System.loadLibrary("fmodevent");
        System.loadLibrary("Game");
    }

    public Sound(Activity act) {
        m_activity = act;
        instance = this;
    }

    public static Sound getInstance() {
        Log.d("Messiah Fmod", "getInstance");
        if (null == instance) {
            Log.d("Messiah Fmod", "instance is null");
        }
        return instance;
    }

    public void initialize() {
        NativeRegisterClass();
    }

    public void start() {
        // A running thread is stopped and joined first, so only one audio thread runs at a time.
        if (mThread != null) {
            stop();
        }

        mThread = new Thread(this);
        mThread.setPriority(Thread.MAX_PRIORITY);
        mRunning = true;
        mThread.start();
    }

    public void stop() {
        // The join is repeated after an interrupt, so stop returns only once the thread has ended.
        while (mThread != null) {
            mRunning = false;
            try {
                mThread.join();
                mThread = null;
            } catch (InterruptedException e) {
            }
        }
    }

    public void startRecord() {
        // Ignored while the thread is not running; recording then needs another call after start.
        if (mRunning) {
            mIsRecording = true;
        }
    }

    public void stopRecord() {
        mIsRecording = false;
    }

    public void run() {

        // Audio thread body: feeds FMOD output to an AudioTrack and records from the mic
        ByteBuffer byteBuffer = null;
        byte[] byteBufferArray = null;
        // Counts AudioTrack creation failures; it is not reset after a success, so three failures
        // over the thread's life end the loop.
        int retry = 3;

        while (mRunning) {
            if (!mInitialised) {
                //if AudioTrack isn't initialised, we can't call into FMOD yet
                int samplerate = fmodGetInfo(FMOD_INFO_SAMPLERATE);
                int bufferlength = fmodGetInfo(FMOD_INFO_DSPBUFFERLENGTH);
                int numbuffers = fmodGetInfo(FMOD_INFO_DSPNUMBUFFERS);
                int channelcount = fmodGetInfo(FMOD_INFO_CHANNELCOUNT);
                // Any zero value means the mixer is not ready yet, so the loop polls again every
                // 100 ms.
                if (samplerate > 0 && bufferlength > 0 && numbuffers > 0 && channelcount > 0) {
                    // find out what buffer size we need for AudioTrack
                    int channelconfig = fetchChannelConfigFromCount(channelcount);
                    int encoding = AudioFormat.ENCODING_PCM_16BIT;
                    int minsize = AudioTrack.getMinBufferSize(samplerate, channelconfig, encoding);
                    if (minsize < 0) {
                        Log.w("fmod", "FMOD: AudioDevice::run               : Couldn't query minimum buffer size, possibly unsupported sample rate or channel count");
                    } else {
                        Log.i("fmod", "FMOD: AudioDevice::run               : Min buffer size: " + minsize + " bytes; channelConfig: " + channelconfig);
                    }

                    // find out what buffer size we can actually use
                    int fmodminsize = bufferlength * numbuffers * channelcount * 2;
                    if (fmodminsize > minsize) {
                        minsize = fmodminsize;
                    }
                    Log.i("fmod", "FMOD: AudioDevice::run               : Actual buffer size: " + minsize + " bytes");
                    // One mixer block, 1024*2*2 = 4096 bytes in the same example; the array
                    // mirrors it because AudioTrack.write is given a byte array.
                    byteBuffer = ByteBuffer.allocateDirect(bufferlength * channelcount * 2);
                    byteBufferArray = new byte[byteBuffer.capacity()];

                    // create AudioTrack
                    mTrack = new AudioTrack(AudioManager.STREAM_MUSIC, samplerate, channelconfig, encoding, minsize, AudioTrack.MODE_STREAM);
                    if (mTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                        mTrack.play();
                        mInitialised = true;
                    } else {
                        // release what we created in case AudioTrack creation/initialisation fails
                        mTrack.release();
                        mTrack = null;

                        if (--retry == 0) {
                            // give up after three failed attempts
                            Log.e("fmod", "FMOD: AudioDevice::run               : Couldn't initialize AudioTrack, giving up");
                            mRunning = false;
                        } else {
                            // try again in a second
                            Log.w("fmod", "FMOD: AudioDevice::run               : Couldn't initialize AudioTrack, retrying...");
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException i) {
                            }
                        }
                    }
                } else {
                    // try again in 0.1 seconds
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException i) {
                    }
                }
            } else {
                // AudioTrack is initialised, so run the FMOD mixer
                int mixing = fmodGetInfo(FMOD_INFO_MIXERRUNNING);
                // Any value other than 1 tears the track down; mInitialised becomes false, so the
                // next pass polls FMOD and rebuilds it.
                if (mixing == 1) {
                    fmodProcess(byteBuffer);
                    // get moves the position to the end; resetting it to 0 lets the next
                    // fmodProcess and get start at the beginning.
                    byteBuffer.get(byteBufferArray);
                    ((Buffer) byteBuffer).position(0);
                    // In stream mode this write waits for room in the track, which paces the loop
                    // to playback speed.
                    mTrack.write(byteBufferArray, 0, byteBuffer.capacity());
                } else {
                    // mixing has stopped
                    shutDown();
                }
            }

            // audio recorder
            if (mIsRecording) {
                if (mRecorder != null) {
                    // Reads up to mBufferSizeInBytes; zero or negative results, including error
                    // codes, are not passed on.
                    int numBytes = mRecorder.read(audioBuff, 0, mBufferSizeInBytes);
                    if (numBytes > 0) {
                        recordData(audioBuff, numBytes);
                    }
                } else {
                    // The recorder is created on the first pass with the flag set; reading starts
                    // on the following pass.
                    audioBuff = new byte[mBufferSizeInBytes];
                    mRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, mBufferSizeInBytes);
                    mRecorder.startRecording();
                }
            } else {
                if (mRecorder != null) {
                    audioBuff = null;
                    recordData(audioBuff, 0);
                    mRecorder.stop();
                    mRecorder.release();
                    mRecorder = null;
                }
            }
        }

        // Leaving the loop always releases the track, and the recorder as stopping recording does.
        // mIsRecording is kept, so the next start records again.
        if (mRecorder != null) {
            audioBuff = null;
            recordData(audioBuff, 0);
            mRecorder.stop();
            mRecorder.release();
            mRecorder = null;
        }
        shutDown();
    }

    /**
     * Stops and releases the track when one exists, and always clears mInitialised so the loop
     * rebuilds on its next pass.
     */
    private void shutDown() {
        if (mTrack != null) {
            mTrack.stop();
            mTrack.release();
            mTrack = null;
        }

        mInitialised = false;
    }
}
