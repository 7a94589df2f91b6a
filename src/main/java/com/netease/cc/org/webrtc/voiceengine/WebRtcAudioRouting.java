/*
 * Chooses the Android audio output route and audio mode for the voice engine from the wired
 * headset, Bluetooth headset, phone call and recording state. Broadcast receivers, a phone state
 * listener and the record state listener turn system notifications into integer events, which
 * sendEvent posts to a Handler on a dedicated looper thread. onEvent updates the shared flags and
 * calls updateCurrentRouting, which applies the route through doSetAudioOutputRouting and the SCO
 * start and stop helpers. init must run before any event is handled, and dispose removes the
 * receivers and listeners and then stops the thread. The two normal-mode flags are static, so
 * every instance shares them.
 */
package com.netease.cc.org.webrtc.voiceengine;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.netease.cc.org.webrtc.Logging;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Set;

public class WebRtcAudioRouting {
    /**
     * OFF and ON are the values carried in a message's arg1 for the on/off events.
     */
    private static final int OFF = 0;
    private static final int ON = 1;

    /**
     * Of these routes, updateCurrentRouting only ever picks HEADSET, SPEAKERPHONE or
     * HEADSETBLUETOOTH.
     */
    public static final int AUDIO_ROUTE_HEADSET = 0;
    public static final int AUDIO_ROUTE_EARPIECE = 1;
    public static final int AUDIO_ROUTE_HEADSETNOMIC = 2;
    public static final int AUDIO_ROUTE_SPEAKERPHONE = 3;
    public static final int AUDIO_ROUTE_LOUDSPEAKER = 4;
    public static final int AUDIO_ROUTE_HEADSETBLUETOOTH = 5;
    public static final int AUDIO_ROUTE_DEFAULT = -1;

    public static final String TAG = "AudioRoute";

    /**
     * Held weakly, so this object does not keep the context alive. Each method that needs the
     * context reads it first and returns or skips its context work once it has been collected.
     */
    private WeakReference<Context> mContext;
    private final AudioManager audioManager;
    private AudioRoutingThread mThread;
    private CCHeadsetReceiver ccHeadsetReceiver;
    private EventHandler mEventHandler;
    private boolean mRecording = false;

    private BTHeadsetBroadcastReceiver mBTHeadsetReceiver;
    private BluetoothAdapter mBTAdapter;
    private BluetoothProfile.ServiceListener mBTHeadsetListener;
    private boolean mIsHeadSetRegistered = false;
    private boolean mIsBTHeadSetRegistered = false;
    private boolean mIsBTHeadsetPlugged = false;
    /**
     * Holds an AudioManager SCO_AUDIO_STATE value. startBtSco returns early when it is CONNECTED.
     * It is reset to DISCONNECTED on a call state event and whenever normal mode is chosen, which
     * makes the next start run again.
     */
    private int mBtScoState = 0;
    private BluetoothHeadset mBTHeadset;
    private boolean mIsWiredHeadsetPlugged = false;
    /**
     * Static and shared across instances. onEvent writes these flags, while enableNormalAudioMode
     * and forceNormalAudioMode read them on the caller's thread.
     */
    private static boolean mNormalModeEnabled = true;
    private static boolean mForceNormalMode = false;
    /**
     * Written after each successful routing change and read only in log lines.
     */
    private int mCurrentRouting = AUDIO_ROUTE_DEFAULT;
    private PhoneStateListener mPhoneStateListener;
    /**
     * -1 means no volume is saved. startBtSco stores the voice call volume here before setting it
     * to zero, and stopBtSco restores it and resets this to -1.
     */
    private int mSavedVoiceCallVolume = -1;

    /**
     * These codes become Message.what, and onEvent dispatches on them.
     */
    private final static int EVENT_HEADSET_PLUGIN = 1;
    private final static int EVENT_BLUETOOTH_PLUGIN = 2;
    private final static int EVENT_BLUETOOTH_SCO_CHANGED = 3;
    private final static int EVENT_CALL_STATE_CHANGED = 4;
    private final static int EVENT_RECORD_STATE_CHANGED = 5;
    private final static int EVENT_ENABLE_NORMAL_MODE_CHANGED = 6;
    private final static int EVENT_FORCE_NORMAL_MODE_CHANGED = 7;

    /**
     * Only captures the context and AudioManager and hooks the record listener; the receivers, the
     * handler and the thread come from init.
     */
    WebRtcAudioRouting(Context context) {
        mContext = new WeakReference<>(context);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // The listener is set at construction, but sendEvent drops events until innerInit has made
        // the handler. A record state change before then is lost until the next event.
        WebRtcAudioRecord.setRecordStateListener(new RecordStateListener() {
            @Override
            public void onRecordStateChanged(boolean recording) {
                Logging.d(TAG, "onRecordStateChanged " + recording);
                sendEvent(EVENT_RECORD_STATE_CHANGED, recording ? ON : OFF);
            }
        });
    }

    /**
     * innerInit runs on the new thread after Looper.prepare, so the handler and phone listener made
     * there deliver on this thread.
     */
    public void init() {
        mThread = new AudioRoutingThread();
        mThread.start();
    }

    /**
     * The handler is made first, so events from the receivers registered next are not dropped by
     * sendEvent. updateCurrentRouting runs last, so a first route is applied from the initial
     * headset state before any event arrives.
     */
    private boolean innerInit() {
        mEventHandler = new EventHandler();

        initHeadSet();
        initBluetooth();
        initPhoneStateListener();

        updateCurrentRouting();

        return true;
    }

    /**
     * Runs on the caller's thread. The registration flags make sure only receivers that were
     * actually registered are unregistered; unregistering an unknown receiver throws
     * IllegalArgumentException. Registration is skipped when the context is gone, there is no
     * Bluetooth adapter, or the permission is missing.
     */
    public void dispose() {
        final Context ctx = mContext.get();

        if (mBTAdapter != null) {
            if (mBTHeadset != null) {
                mBTAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBTHeadset);
                mBTHeadset = null;
            }
            mBTAdapter = null;
        }

        if (mBTHeadsetListener != null) {
            mBTHeadsetListener = null;
        }

        if (ctx != null) {
            if (ccHeadsetReceiver != null && mIsHeadSetRegistered) {
                ctx.unregisterReceiver(ccHeadsetReceiver);
                mIsHeadSetRegistered = false;
            }

            if (mBTHeadsetReceiver != null && mIsBTHeadSetRegistered) {
                ctx.unregisterReceiver(mBTHeadsetReceiver);
                mIsBTHeadSetRegistered = false;
            }

            if (mPhoneStateListener != null) {
                ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
                mPhoneStateListener = null;
            }
        }

        ccHeadsetReceiver = null;
        mBTHeadsetReceiver = null;

        // The thread is stopped last, after the listeners that post to its handler have been
        // removed.
        if (mThread != null) {
            mThread.joinThread();
        }
    }

    /**
     * Events sent before innerInit has run are dropped silently.
     */
    public void sendEvent(int event, int arg) {
        if (mEventHandler != null) {
            // The event arg goes in arg1, and arg2 is always 0. For example,
            // enableNormalAudioMode(true) posts what=6 with arg1=1.
            Message m = mEventHandler.obtainMessage(event, arg, 0);
            mEventHandler.sendMessage(m);
        }
    }

    /**
     * Every event, even an unknown code, ends in a full recompute, so the route follows from the
     * current flags rather than from which event came last. For example, plugging a wired headset
     * while a Bluetooth headset is connected sets the flag but keeps HEADSETBLUETOOTH.
     */
    public void onEvent(int event, int arg) {
        Logging.d(TAG, "onEvent: [" + event + "], extra arg: " + arg);

        if (event == EVENT_HEADSET_PLUGIN) {
            mIsWiredHeadsetPlugged = arg == ON;
        } else if (event == EVENT_BLUETOOTH_PLUGIN) {
            mIsBTHeadsetPlugged = arg == ON;
        } else if (event == EVENT_BLUETOOTH_SCO_CHANGED) {
            mBtScoState = arg;
        } else if (event == EVENT_CALL_STATE_CHANGED) {
            // The call state value in arg is ignored. Only the SCO state is cleared, so the next
            // startBtSco starts SCO again instead of returning early.
            mBtScoState = AudioManager.SCO_AUDIO_STATE_DISCONNECTED; //release the sco state
        } else if (event == EVENT_RECORD_STATE_CHANGED) {
            mRecording = arg == ON;
        } else if (event == EVENT_ENABLE_NORMAL_MODE_CHANGED) {
            mNormalModeEnabled = arg == ON;
        } else if (event == EVENT_FORCE_NORMAL_MODE_CHANGED) {
            mForceNormalMode = arg == ON;
        }

        updateCurrentRouting();
    }

    /**
     * checkCallingOrSelfPermission also passes when the app itself holds the permission.
     */
    protected boolean hasPermission(Context ctx, String perm) {
        return ctx.checkCallingOrSelfPermission(perm) == PackageManager.PERMISSION_GRANTED;
    }

    void initBluetooth() {
        final Context ctx = mContext.get();

        if (ctx == null) {
            return;
        }

        // Below Honeycomb, a missing BLUETOOTH permission returns before the listener is made. On
        // every version, the later hasPermission check still gates the receiver and the profile
        // proxy.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            if (ctx.checkCallingOrSelfPermission(android.Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
                Logging.d(TAG, "do not support BT monitoring on this device");
                return;
            }
        }

        // The proxy reaches mBTHeadset asynchronously through onServiceConnected. Until then,
        // startBtSco and stopBtSco skip their reflective connectAudio and disconnectAudio calls.
        if (mBTHeadsetListener == null) {
            try {
                mBTHeadsetListener = new BluetoothProfile.ServiceListener() {
                    @Override
                    public void onServiceConnected(int profile, BluetoothProfile proxy) {
                        Logging.d(TAG, "onServiceConnected " + profile + " =? headset(" + BluetoothProfile.HEADSET + ")");
                        if (profile == BluetoothProfile.HEADSET) {
                            mBTHeadset = (BluetoothHeadset) proxy;
                        }
                    }

                    @Override
                    public void onServiceDisconnected(int profile) {
                        Logging.d(TAG, "onServiceDisconnected " + profile + " =? headset(" + BluetoothProfile.HEADSET + ")");
                        if (profile == BluetoothProfile.HEADSET) {
                            mBTHeadset = null;
                        }
                    }
                };

            } catch (Exception e) {
                Logging.d(TAG, "initialize failed: unable to create BluetoothProfile.ServiceListener, err=" + e.getMessage());
            }
        } else {
            Logging.d(TAG, "Bluetooth service Listener already been initialized");
        }

        if (!hasPermission(ctx, android.Manifest.permission.BLUETOOTH)) {
            Logging.w(TAG, "lacks BLUETOOTH permission");
            return;
        }

        try {
            mBTHeadsetReceiver = new BTHeadsetBroadcastReceiver();
        } catch (Exception e) {
            Logging.d(TAG, "unable to create BluetoothHeadsetBroadcastReceiver, err:" + e.getMessage());
        }

        // getDefaultAdapter returns null on devices without Bluetooth. In that case no receiver is
        // registered and mIsBTHeadSetRegistered stays false.
        mBTAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBTAdapter != null && mBTHeadsetListener != null) {
            mBTAdapter.getProfileProxy(ctx, mBTHeadsetListener, BluetoothProfile.HEADSET);
            // Reads the connection state once here, so a headset connected before init counts as
            // plugged without waiting for a broadcast.
            if (BluetoothAdapter.STATE_CONNECTED == mBTAdapter.getProfileConnectionState(BluetoothProfile.HEADSET)) {
                mIsBTHeadsetPlugged = true;
            }

            Logging.d(TAG, "BT headset setup: BTHeadsetPlugged = " + mIsBTHeadsetPlugged);

            IntentFilter bt = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
            bt.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
            bt.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
            bt.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

            // A receiver registered without a Handler runs onReceive on the main thread. It only
            // posts events, so the flags are changed on the routing thread.
            ctx.registerReceiver(mBTHeadsetReceiver, bt);
            mIsBTHeadSetRegistered = true;
        } else {
            // Failed to get the bluetooth adapter.
            Logging.d(TAG, "initialize: failed to get bluetooth adapter!!");
        }
    }

    private void initPhoneStateListener() {
        final Context ctx = mContext.get();
        if (ctx == null) return;
        TelephonyManager telephonyManager = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE));
        // Every call state change posts an event and tells both track and record whether a call is
        // active, meaning the state is anything other than IDLE.
        mPhoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {

                Logging.d(TAG, "onCallStateChanged " + state);
                sendEvent(EVENT_CALL_STATE_CHANGED, state);
                WebRtcAudioTrack.setPthoneState(state != TelephonyManager.CALL_STATE_IDLE);
                WebRtcAudioRecord.setPthoneState(state != TelephonyManager.CALL_STATE_IDLE);
                super.onCallStateChanged(state, incomingNumber);
            }
        };

        try {
            telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (final Exception ex) {
            Logging.d(TAG, "listen phone state error " + ex);
        }
    }

    /**
     * ACTION_HEADSET_PLUG is a sticky broadcast, so registering also delivers the current plug
     * state as an event. The direct isWiredHeadsetOn read covers the first updateCurrentRouting in
     * innerInit.
     */
    private void initHeadSet() {
        if (ccHeadsetReceiver == null) {
            ccHeadsetReceiver = new CCHeadsetReceiver();
        }

        final Context ctx = mContext.get();
        if (ctx != null) {
            ctx.registerReceiver(ccHeadsetReceiver, new IntentFilter(AudioManager.ACTION_HEADSET_PLUG));
            mIsHeadSetRegistered = true;
        }

        mIsWiredHeadsetPlugged = audioManager.isWiredHeadsetOn();
    }

    /**
     * Priority is Bluetooth, then wired, then speaker. For example, with both headsets plugged the
     * target is HEADSETBLUETOOTH (5); with neither it is SPEAKERPHONE (3).
     */
    private void updateCurrentRouting() {
        int targetRouting = AUDIO_ROUTE_SPEAKERPHONE;
        if (mIsBTHeadsetPlugged) {
            targetRouting = AUDIO_ROUTE_HEADSETBLUETOOTH;
        } else if (mIsWiredHeadsetPlugged) {
            targetRouting = AUDIO_ROUTE_HEADSET;
        }

        final Context ctx = mContext.get();
        if (ctx == null) return;
        TelephonyManager telephonyManager = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE));

        // The call state is read live rather than from a stored flag. During a call, events only
        // update the flags, and the route is applied on the first event after the state returns to
        // IDLE, such as the call state event itself.
        int callState = telephonyManager.getCallState();
        Logging.d(TAG, "updateCurrentRouting, current routing " + mCurrentRouting + " target routing " + targetRouting + ", call state " + callState
                + ", mRecording " + mRecording + ", mNormalModeEnabled " + mNormalModeEnabled
                + ", mForceNormalMode " + mForceNormalMode);

        // do not change the routing setting during calling.
        if (callState == TelephonyManager.CALL_STATE_IDLE) {
            doSetAudioOutputRouting(targetRouting);
            Logging.d(TAG, "updateCurrentRouting done, new routing " + mCurrentRouting + ", speaker on " + audioManager.isSpeakerphoneOn() + ", mode " + audioManager.getMode());
        }
    }

    /**
     * mLooper is set only after innerInit returns, so joinThread waits for it before quitting.
     */
    private class AudioRoutingThread extends Thread {
        /**
         * Volatile because run writes it on the routing thread, while joinThread reads it on the
         * thread calling dispose.
         */
        private volatile Looper mLooper;

        @Override
        public void run() {
            Looper.prepare();

            innerInit();

            mLooper = Looper.myLooper();

            Looper.loop();
        }

        /**
         * Quits the looper once it is known and waits up to 10 ms, repeating until the thread is
         * dead. While innerInit is still running, mLooper is null and the loop keeps waiting.
         * Interrupts are swallowed, so the wait continues.
         */
        public void joinThread() {
            while (isAlive()) {
                try {
                    if (mLooper != null) {
                        mLooper.quit();
                    }
                    join(10);
                } catch (InterruptedException e) {
                    // Ignore.
                }
            }
        }

    }

    private class BTHeadsetBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {

                // The -99 default matches no case, so an intent without the extra sends no event.
                int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -99);
                BluetoothDevice mDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                switch (state) {
                    case BluetoothProfile.STATE_DISCONNECTED:
                        Logging.d(TAG, "EVENT_BLUETOOTH_PLUGIN, OFF");
                        sendEvent(WebRtcAudioRouting.EVENT_BLUETOOTH_PLUGIN, OFF);
                        break;
                    case BluetoothProfile.STATE_CONNECTED:
                        // A connected device counts only if its Bluetooth class advertises an
                        // audio or telephony service; otherwise no event is sent.
                        if (mDevice != null && (mDevice.getBluetoothClass().hasService(BluetoothClass.Service.AUDIO)
                                || mDevice.getBluetoothClass().hasService(BluetoothClass.Service.TELEPHONY))) {
                            Logging.d(TAG, "EVENT_BLUETOOTH_PLUGIN, ON ");
                            sendEvent(WebRtcAudioRouting.EVENT_BLUETOOTH_PLUGIN, ON);
                        }
                        break;
                    default:
                        break;
                }
            } else if (action.equals(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)) {

                int newState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -99);
                int prevState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_PREVIOUS_STATE, -99);
                Logging.d(TAG, "BT ACTION_SCO_AUDIO_STATE_UPDATED prev " + prevState + ", new " + newState);

                switch (newState) {
                    case AudioManager.SCO_AUDIO_STATE_DISCONNECTED:
                        Logging.d(TAG, "EVENT_BLUETOOTH_SCO_CHANGED, OFF");
                        sendEvent(WebRtcAudioRouting.EVENT_BLUETOOTH_SCO_CHANGED, OFF);
                        break;
                    // Reports SCO as ON when any bonded device has an audio or telephony class. It
                    // checks the bonded devices, not the device whose audio connected, and sends
                    // at most one event.
                    case AudioManager.SCO_AUDIO_STATE_CONNECTED:
                        if (mBTAdapter != null) {
                            Set<BluetoothDevice> mDeviceSet = mBTAdapter.getBondedDevices();
                            Iterator<BluetoothDevice> it = mDeviceSet.iterator();
                            while (it.hasNext()) {
                                BluetoothDevice mDevice = it.next();
                                if (mDevice.getBluetoothClass().hasService(BluetoothClass.Service.AUDIO)
                                        || mDevice.getBluetoothClass().hasService(BluetoothClass.Service.TELEPHONY)) {
                                    Logging.d(TAG, "EVENT_BLUETOOTH_SCO_CHANGED, ON");
                                    sendEvent(WebRtcAudioRouting.EVENT_BLUETOOTH_SCO_CHANGED, ON);
                                    break;
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {

                int newState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -99);
                switch (newState) {
                    case BluetoothAdapter.STATE_OFF:
                        Logging.d(TAG, "EVENT_BLUETOOTH_PLUGIN, OFF");
                        sendEvent(WebRtcAudioRouting.EVENT_BLUETOOTH_PLUGIN, OFF);
                        break;
                    // Turning the adapter on counts as a headset plugged in only when a headset is
                    // already connected; a later one is reported by its connection broadcast.
                    case BluetoothAdapter.STATE_ON:
                        if (mBTAdapter != null && BluetoothAdapter.STATE_CONNECTED == mBTAdapter.getProfileConnectionState(BluetoothProfile.HEADSET)) {
                            Logging.d(TAG, "EVENT_BLUETOOTH_PLUGIN, ON");
                            sendEvent(WebRtcAudioRouting.EVENT_BLUETOOTH_PLUGIN, ON);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    class CCHeadsetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();

            switch (action) {
                case AudioManager.ACTION_HEADSET_PLUG: {
                    // 1 means plugged and 0 means unplugged; any other value sends nothing. A
                    // missing extra defaults to 0, so it is handled as an unplug.
                    int state = intent.getIntExtra("state", 0);

                    if (state == 1) {
                        Logging.d(TAG, "EVENT_HEADSET_PLUGIN, ON");
                        sendEvent(EVENT_HEADSET_PLUGIN, ON);
                    } else if (state == 0) {
                        Logging.d(TAG, "EVENT_HEADSET_PLUGIN, OFF");
                        sendEvent(EVENT_HEADSET_PLUGIN, OFF);
                    }
                    break;
                }
            }
        }
    }

    /**
     * The speaker is on only for SPEAKERPHONE. The mode is IN_COMMUNICATION unless normal mode is
     * enabled and there is either no recording or a wired route; force normal mode overrides both.
     * For example, a recording with Bluetooth gives IN_COMMUNICATION and starts SCO, while
     * Bluetooth with no recording gives NORMAL and stops SCO.
     */
    private void doSetAudioOutputRouting(int targetRouting) {

        try {
            audioManager.setSpeakerphoneOn(targetRouting == AUDIO_ROUTE_SPEAKERPHONE);

            int targetMode = AudioManager.MODE_IN_COMMUNICATION;
            if (mNormalModeEnabled && (!mRecording || targetRouting == AUDIO_ROUTE_HEADSET)) {
                targetMode = AudioManager.MODE_NORMAL;
            }

            if (mForceNormalMode) {
                targetMode = AudioManager.MODE_NORMAL;
            }

            audioManager.setMode(targetMode);
            // The mode is read back and set a second time only if the first call did not take.
            if (targetMode != audioManager.getMode()){
                audioManager.setMode(targetMode);
            }

            Logging.d(TAG, "set mode to " + targetMode + ", current mode " + audioManager.getMode());

            // In normal mode, SCO is treated as released, so a later switch to IN_COMMUNICATION
            // starts it again.
            if (targetMode == AudioManager.MODE_NORMAL) {
                mBtScoState = AudioManager.SCO_AUDIO_STATE_DISCONNECTED; //released bluetooth sco
            }

            boolean startSco = targetRouting == AUDIO_ROUTE_HEADSETBLUETOOTH && targetMode == AudioManager.MODE_IN_COMMUNICATION;
            if (startSco) {
                startBtSco();
            } else {
                stopBtSco();
            }

            // Set only after every call above has returned. An exception keeps the previous value
            // and is only logged.
            mCurrentRouting = targetRouting;
        } catch (Exception e) {
            Logging.e(TAG, "set audio output routing failed:" + e);
        }
    }

    /**
     * Returns early if SCO is already connected. Otherwise it silences the voice call stream,
     * switches to MODE_IN_CALL while starting SCO, and at the end restores the mode read at entry.
     * The reflective connectAudio call on the headset proxy prints any failure and continues.
     */
    private void startBtSco() {
        Logging.d(TAG, "startBtSco, current state " + mBtScoState);

        if (mBtScoState == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
            return;
        }

        int audioMode = audioManager.getMode();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            audioManager.setStreamMute(AudioManager.STREAM_VOICE_CALL, true);
        } else {
            // Saves the volume only when none is stored, so a repeated start does not overwrite
            // the real volume with the 0 set below.
            if (mSavedVoiceCallVolume < 0) {
                mSavedVoiceCallVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            }
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 0, 0);
        }

        audioManager.setMode(AudioManager.MODE_IN_CALL);
        audioManager.setBluetoothScoOn(true);
        audioManager.startBluetoothSco();

        if (mBTHeadset != null) {
            Method connectSco = null;
            try {
                connectSco = mBTHeadset.getClass().getMethod("connectAudio");
                connectSco.invoke(mBTHeadset);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        audioManager.setMode(audioMode);
    }

    /**
     * This runs on every update that does not route to Bluetooth SCO, even if SCO never started.
     * It unmutes the voice call stream, or gives it back the volume startBtSco saved, if any.
     */
    private void stopBtSco() {
        Logging.d(TAG, "stopBtSco, current state " + mBtScoState);

        audioManager.setBluetoothScoOn(false);
        audioManager.stopBluetoothSco();

        if (mBTHeadset != null) {
            Method disconnectSco = null;
            try {
                disconnectSco = mBTHeadset.getClass().getMethod("disconnectAudio");
                disconnectSco.invoke(mBTHeadset);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            audioManager.setStreamMute(AudioManager.STREAM_VOICE_CALL, false);
        } else if (mSavedVoiceCallVolume >= 0) {
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, mSavedVoiceCallVolume, 0);
            mSavedVoiceCallVolume = -1;
        }
    }

    /**
     * Made in innerInit with the no-argument constructor, so it is bound to the routing thread's
     * looper.
     */
    private class EventHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                onEvent(msg.what, msg.arg1);
            }
        }
    }

    /**
     * An inner, non-static class, so each instance needs an enclosing routing object, like the
     * anonymous one made in the constructor.
     */
    public abstract class RecordStateListener {
        public abstract void onRecordStateChanged(boolean recording);
    }

    /**
     * Compares against the static flag on the caller's thread, and the flag changes only after the
     * routing thread handles the event. Two quick calls with the same value can therefore both
     * post, and onEvent then sets the same value twice.
     */
    public void enableNormalAudioMode(boolean enable) {
        if (mNormalModeEnabled != enable) {
            sendEvent(EVENT_ENABLE_NORMAL_MODE_CHANGED, enable ? ON : OFF);
        }
    }

    /**
     * Same check-then-post pattern as enableNormalAudioMode. A set force flag makes
     * doSetAudioOutputRouting choose NORMAL mode whatever the route or recording state.
     */
    public void forceNormalAudioMode(boolean enable) {
        if (mForceNormalMode != enable) {
            sendEvent(EVENT_FORCE_NORMAL_MODE_CHANGED, enable ? ON : OFF);
        }
    }
}
