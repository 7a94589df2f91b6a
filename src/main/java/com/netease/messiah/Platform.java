/*
 * Bridges an Android activity and a native game library. The static block loads the library, the
 * constructor registers broadcast receivers and builds a keyboard input dialog, and initialize()
 * publishes this object as the shared instance before native code registers. Receivers and
 * listeners push device changes into native callbacks: network type, battery, music-volume
 * silence, headset or Bluetooth audio route, keyboard height and typed text. Public query methods
 * return device, network, locale, clipboard, screen and launch details on request. Static fields
 * hold the activity and the last reported battery, silence and keyboard-height values, so
 * receivers and instance methods share them. The constructor must run before any broadcast
 * arrives, and onDestroy undoes its registrations.
 */
package com.netease.messiah;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.tx.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

/**
 * Constructing another instance replaces the static activity reference that all receivers read,
 * and registers the same static receivers again with the new activity.
 */
public class Platform {
	
	/**
	 * Input categories passed as inputType to showInputView. getMatchPattern turns each into a
	 * character filter; TYPE_NORMAL, TYPE_NONE and any unknown value get no filter.
	 */
	final static int TYPE_NORMAL = 0;
	final static int TYPE_NUMBER = 1;
	final static int TYPE_ALPHABET = 2;
	final static int TYPE_ALPHANUMERIC = 3;
	final static int TYPE_EMAILADDRESS = 4;
	final static int TYPE_NONE = 5;
	
    static {
    	// Runs once when the class is first initialized, so the native methods below are bound
    	// before any of them can be called.
    	System.loadLibrary("Game");
    }
    
    public static native void Exit();
    
    /**
     * Called by initialize() only after the instance field has been assigned.
     */
    public static native void NativeRegisterClass();
    
    public static native void OnTextChanged(String text);
    
    public static native void OnInputFinish(String text);
    
    /**
     * Receives the soft-keyboard height in pixels as measured by the layout listener, or 0
     * whenever the input dialog is closed or cancelled.
     */
    public static native void OnHeightChanged(float inputHeight);
    
    /**
     * Receives a ConnectivityManager network type, or -1 when no network is active.
     */
    public static native void SetNetworkType(int newNetworkType);
    
    public static native void OnRequestPermissionsResult(String permissions, int result);
    
    /**
     * Receives 1 when a wired, A2DP or SCO headset route is active and 2 when audio goes to the
     * speaker.
     */
    public static native void SetAudioSessionRouteStatus(int routeStatus);
    
    public static native void OnSystemSilentChanged(boolean isSilent);
    
    /**
     * Receives a charge percentage from 0 to 100, or 50 when level or scale is unknown, plus
     * whether the battery status equals charging.
     */
    public static native void SetBatteryInfo(float _batteryLevel, boolean _isCharging);
    
    public static native void OnVideoPlayEnd(String videopath);
    
    public static native void OnFileUnzipped(String zipname, boolean ret);
    
    public static native void OnPatcherAlert(int alert_type);
    
    public static native void OnPatcherRepair();
    
    /**
     * Filled by initCountryCode from the constructor. Maps upper-case two-letter region codes to
     * numeric code strings for getCountryCode. Several regions share a value, so the table works
     * only from region to code.
     */
    Map<String, String> country_code = new HashMap<String, String>();
    /**
     * Regex for the current input filter. The filter closure reads this field at each edit rather
     * than capturing it, so the latest showInputView call decides which characters pass.
     */
    private String filter_pattern = "";
    /**
     * Static so the static receivers can reach the activity; it stays null until the constructor
     * runs, and every receiver dereferences it.
     */
    private static Activity m_activity = null;
    /**
     * Built once in initInputView and reused. Closing goes through cancel() so the cancel listener
     * always resets the height and hides the keyboard.
     */
    private AlertDialog mInputViewDialog = null;
    private View mView = null;
    private EditText editText = null;
    private Button okBtn = null;
    private View.OnClickListener okBtnListener = null;
    private Button cancelBtn = null;
    private View.OnClickListener cancelBtnListener = null;
    /**
     * Stays null until initialize() runs; the constructor alone does not set it.
     */
    public static Platform instance = null;
    /**
     * Android input type applied to the edit box on every show. It stays at plain text here, and
     * character limits come from the filter instead.
     */
    private int m_vk_type = InputType.TYPE_CLASS_TEXT;
    /**
     * Last height sent through OnHeightChanged. The layout listener compares against it to send
     * only changes, and every close path resets it to 0 together with a 0 report.
     */
    private static float mInputViewHeight = 0;
    /**
     * -1 means not yet known. Level and scale combine as level / scale * 100, and status is
     * compared against the charging constant.
     */
    private static int mBatteryLevel = -1;
	private static int mBatteryScale = -1;
	private static int mBatteryStatus = -1;
	/**
	 * Set from outside by setIlluminance; it is 0 until then.
	 */
	private float illuminance = 0;
	/**
	 * Last known silence state. isSystemSilent seeds it in the constructor so volumeReceiver
	 * reports only real transitions.
	 */
	private static boolean mIsSilent = false;
	/**
	 * Fetched once in the constructor and used by both clipboard methods.
	 */
	private ClipboardManager mClipboard = null;
	/**
	 * Time in milliseconds of the last removeEngineSplash call. While it is 0, the gap to the
	 * current time is huge, so any video request launches at once.
	 */
	private long splashTimeStamp = 0L;

	/**
	 * Static, and it reads the static activity, so it only works after a constructor has set
	 * m_activity.
	 */
	private static BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
	            ConnectivityManager connectMgr=(ConnectivityManager)m_activity.getSystemService(Context.CONNECTIVITY_SERVICE);
	            NetworkInfo info=connectMgr.getActiveNetworkInfo();
	            // -1 stands for no active network; otherwise the active network's
	            // ConnectivityManager type is passed on.
	            int networkType = -1;
	            if (info != null)
	            	networkType = info.getType();
	            Log.d("SetNetworkType", String.format("Network type: %d", networkType));
	            SetNetworkType(networkType);
	        }
		}
	};
	
	/**
	 * Stores the raw extras in the shared static fields, so getBatteryLevel and isBatteryCharging
	 * see the same values, then reports percentage and charging state to native code.
	 */
	private static BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
				mBatteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
				mBatteryScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
				mBatteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
				// Example: level 45 with scale 100 gives 45.0. A missing level (-1) or a zero or
				// missing scale leaves the 50 fallback.
				float level = 50;
				if (mBatteryLevel >= 0 && mBatteryScale > 0)
					level = ((float)mBatteryLevel / mBatteryScale) * 100.0f;
	    		SetBatteryInfo(
	    				level,
	    				(mBatteryStatus == BatteryManager.BATTERY_STATUS_CHARGING));
	    	}
		}
	};
	
	/**
	 * The action is matched as a literal string. Only transitions between zero and non-zero
	 * music-stream volume are reported: a change from 5 to 3 keeps mIsSilent false and sends
	 * nothing.
	 */
	private static BroadcastReceiver volumeReceiver = new BroadcastReceiver() {
		
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
	    		AudioManager audioManager = (AudioManager) m_activity.getSystemService(Context.AUDIO_SERVICE);
	    		int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	    		boolean silentNew = (curVolume <= 0);
	    		if (mIsSilent != silentNew) {
	    			Log.d("volumeReceiver", String.format("curVolume: %d", curVolume));
	    			mIsSilent = silentNew;
	    			OnSystemSilentChanged(mIsSilent);
	    		}
	    	}
	    }           
	};
	
	private static BroadcastReceiver routeReceiver = new BroadcastReceiver() {
		
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
	    		// Only plug states 0 and 1 are handled; -1, the default when the extra is missing,
	    		// is ignored.
	    		int res = intent.getIntExtra("state", -1);
	    		Log.d("routeReceiver", String.format("state: %d", res));
	    		if (res == 0 || res == 1) {
	    			AudioManager audioManager = (AudioManager) m_activity.getSystemService(Context.AUDIO_SERVICE);
			        // A wired, A2DP or SCO headset counts as headset, which switches speakerphone
			        // off and sends route 1. Otherwise the mode is reset to normal, speakerphone
			        // is forced on and route 2 is sent.
			        boolean isHeadsetOn = audioManager.isWiredHeadsetOn() 
			                     || audioManager.isBluetoothA2dpOn()
			                     || audioManager.isBluetoothScoOn();
			        if (isHeadsetOn) {
			        	audioManager.setSpeakerphoneOn(false);
			        	SetAudioSessionRouteStatus(1);
			        } else {
			        	audioManager.setMode(AudioManager.MODE_NORMAL);
			        	audioManager.setSpeakerphoneOn(true);
			        	SetAudioSessionRouteStatus(2);
			        }
	    		}
	    	}
	    }           
	};
	
	/**
	 * Handles adapter power changes and SCO audio state updates with the same headset check and
	 * routing as routeReceiver. The constructor registers it for both actions.
	 */
	private static BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
		
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
	    		int res = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
	    		Log.d("bluetoothReceiver", String.format("state: %d", res));
	    		// Only the adapter turning off or on triggers a re-check; all other states are skipped.
	    		if (res == BluetoothAdapter.STATE_OFF || res == BluetoothAdapter.STATE_ON) {
	    			AudioManager audioManager = (AudioManager) m_activity.getSystemService(Context.AUDIO_SERVICE);
			        boolean isHeadsetOn = audioManager.isWiredHeadsetOn() 
			                     || audioManager.isBluetoothA2dpOn()
			                     || audioManager.isBluetoothScoOn();
			        if (isHeadsetOn) {
			        	audioManager.setSpeakerphoneOn(false);
			        	SetAudioSessionRouteStatus(1);
			        } else {
			        	audioManager.setMode(AudioManager.MODE_NORMAL);
			        	audioManager.setSpeakerphoneOn(true);
			        	SetAudioSessionRouteStatus(2);
			        }
	    		}
	    	}
	    	else if (intent.getAction().equals(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)) {
	    		int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
	    		// Only connected or disconnected SCO states trigger the check; connecting and
	    		// error states are skipped.
	    		if (AudioManager.SCO_AUDIO_STATE_CONNECTED == state || 
	    				state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
	    			AudioManager audioManager = (AudioManager) m_activity.getSystemService(Context.AUDIO_SERVICE);
			        boolean isHeadsetOn = audioManager.isWiredHeadsetOn() 
			                     || audioManager.isBluetoothA2dpOn()
			                     || audioManager.isBluetoothScoOn();
			        if (isHeadsetOn) {
			        	audioManager.setSpeakerphoneOn(false);
			        	SetAudioSessionRouteStatus(1);
			        } else {
			        	audioManager.setMode(AudioManager.MODE_NORMAL);
			        	audioManager.setSpeakerphoneOn(true);
			        	SetAudioSessionRouteStatus(2);
			        }
	    		}
	    	}
	    }           
	};
	
	/**
	 * Returns null until initialize() has run and logs that case, so callers must check the
	 * result.
	 */
	public static Platform getInstance() {
		Log.d("Messiah Platform", "getInstance");
		if (instance == null)
			Log.d("Messiah Platform", "instance is null");
		return instance;
	}
	
	/**
	 * Sets the static activity first, since every receiver and helper called below reads it.
	 */
	public Platform(Activity activity) {
		m_activity = activity;
		
		// Register network hook
    	IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        m_activity.registerReceiver(networkReceiver, filter);
        // Register battery info receiver
        Intent intent = m_activity.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // registerReceiver on the sticky battery action returns the latest broadcast, or null if
        // there is none. Its extras seed the battery fields before the first onReceive.
        if (intent != null) {
        	mBatteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        	mBatteryScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        	mBatteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        }
        mClipboard = (ClipboardManager)m_activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Register system silent info
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
        m_activity.registerReceiver(volumeReceiver, intentFilter);
        // Register system audio session route info
        IntentFilter intentFilter2 = new IntentFilter(Intent.ACTION_HEADSET_PLUG); 
        m_activity.registerReceiver(routeReceiver, intentFilter2);        
        IntentFilter intentFilter3 = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter3.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        // One receiver serves two actions, so adapter power changes and SCO state updates both
        // reach bluetoothReceiver.
        m_activity.registerReceiver(bluetoothReceiver, intentFilter3);
        // Initialize Input View
        initInputView();
        // Initialize Country Code
        initCountryCode();
        // Query Audio Session Route
        getAudioSessionRouteStatus();
        // Read silent state
        isSystemSilent();
	}
	
	/**
	 * Unregisters all five receivers from the stored activity. Android throws
	 * IllegalArgumentException for a receiver that is not registered, so this runs once per
	 * constructor call.
	 */
	public void onDestroy() {
		m_activity.unregisterReceiver(networkReceiver);
		m_activity.unregisterReceiver(batteryReceiver);
		m_activity.unregisterReceiver(volumeReceiver);
		m_activity.unregisterReceiver(routeReceiver);
		m_activity.unregisterReceiver(bluetoothReceiver);
    }
	
	public void gotoUrl(String strUrl) {
    	if (!strUrl.startsWith("http://") && !strUrl.startsWith("https://"))
    		strUrl = "http://" + strUrl;
    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl)); 
    	m_activity.startActivity(intent);
    }
	
	/**
	 * Launches VideoPlayer directly when at least 500 ms have passed since removeEngineSplash;
	 * otherwise it defers through VideoLauncher, which waits another 500 ms. Example: splash
	 * removed at 1000, call at 1200 gives a gap of 200, so the activity starts near 1700.
	 */
	public void playFullScreenVideo(String videopath, int scalemode, int controlmode) {
		Log.d("MediaPlayer", "playFullScreenVideo -----");
		long timegap = System.currentTimeMillis() - splashTimeStamp;
		if (timegap >= 500) {
    		Intent videoIntent = new Intent(m_activity, VideoPlayer.class);
    		videoIntent.putExtra("videoPath", videopath);
    		videoIntent.putExtra("videoScaleMode", scalemode);
    		videoIntent.putExtra("videoControlMode", controlmode);
    		m_activity.startActivity(videoIntent);
    	} else {
	    	m_activity.runOnUiThread(new VideoLauncher(videopath, scalemode, controlmode));
    	}
	}
	
	public void removeEngineSplash() {
		// Records the time before removing the splash so playFullScreenVideo measures its gap from
		// this moment.
		splashTimeStamp = System.currentTimeMillis();
		SplashDialog.removeSplash();
	}
	
	/**
	 * Runs on the UI thread, so the Handler it creates binds to the main looper. Its only job is
	 * to post a VideoRunnable 500 ms later.
	 */
	public class VideoLauncher implements Runnable {

		private String _videoPath = null;
		private int _scalemode = 0;
		private int _controlmode = 0;

		public VideoLauncher(String videopath, int scalemode, int controlmode) {
			this._videoPath = videopath;
			this._scalemode = scalemode;
			this._controlmode = controlmode;
		}

		@Override
		public void run() {
			new Handler().postDelayed(new VideoRunnable(_videoPath, _scalemode, _controlmode), 500);
		}

	}
	
	/**
	 * Starts VideoPlayer with the same three extras as the direct path in playFullScreenVideo;
	 * keep the extra names identical in both places.
	 */
	public class VideoRunnable implements Runnable {

		private String _videoPath = null;
		private int _scalemode = 0;
		private int _controlmode = 0;

		public VideoRunnable(String videopath, int scalemode, int controlmode) {
			this._videoPath = videopath;
			this._scalemode = scalemode;
			this._controlmode = controlmode;
		}

		@Override
		public void run() {
			Intent videoIntent = new Intent(m_activity, VideoPlayer.class);
    		videoIntent.putExtra("videoPath", _videoPath);
    		videoIntent.putExtra("videoScaleMode", _scalemode);
    		videoIntent.putExtra("videoControlMode", _controlmode);
			m_activity.startActivity(videoIntent);
		}
	}
	
	/**
	 * Called once from the constructor. getCountryCode falls back to the raw region code for any
	 * key absent here.
	 */
	private void initCountryCode() {
		country_code.put("AF", "93");
		country_code.put("AL", "355");
		country_code.put("DZ", "213");
		country_code.put("AS", "1");
		country_code.put("AD", "376");
		country_code.put("AO", "244");
		country_code.put("AI", "1264");
		country_code.put("AG", "1268");
		country_code.put("AR", "54");
		country_code.put("AM", "374");
		country_code.put("AW", "297");
		country_code.put("AU", "61");
		country_code.put("AT", "43");
		country_code.put("AZ", "994");
		country_code.put("BS", "1242");
		country_code.put("BH", "973");
		country_code.put("BD", "880");
		country_code.put("BB", "1246");
		country_code.put("BY", "375");
		country_code.put("BE", "32");
		country_code.put("BZ", "501");
		country_code.put("BJ", "229");
		country_code.put("BM", "1441");
		country_code.put("BT", "975");
		country_code.put("BA", "387");
		country_code.put("BW", "267");
		country_code.put("BR", "55");
		country_code.put("IO", "246");
		country_code.put("BG", "359");
		country_code.put("BF", "226");
		country_code.put("BI", "257");
		country_code.put("KH", "855");
		country_code.put("CM", "237");
		country_code.put("CA", "1");
		country_code.put("CV", "238");
		country_code.put("KY", "345");
		country_code.put("CF", "236");
		country_code.put("TD", "235");
		country_code.put("CL", "56");
		country_code.put("CN", "86");
		country_code.put("CX", "61");
		country_code.put("CO", "57");
		country_code.put("KM", "269");
		country_code.put("CG", "242");
		country_code.put("CK", "682");
		country_code.put("CR", "506");
		country_code.put("HR", "385");
		country_code.put("CU", "53");
		country_code.put("CY", "357");
		country_code.put("CZ", "420");
		country_code.put("DK", "45");
		country_code.put("DJ", "253");
		country_code.put("DM", "1");
		country_code.put("DO", "1809");
		country_code.put("EC", "593");
		country_code.put("EG", "20");
		country_code.put("SV", "503");
		country_code.put("GQ", "240");
		country_code.put("ER", "291");
		country_code.put("EE", "372");
		country_code.put("ET", "251");
		country_code.put("FO", "298");
		country_code.put("FJ", "679");
		country_code.put("FI", "358");
		country_code.put("FR", "33");
		country_code.put("GF", "594");
		country_code.put("PF", "689");
		country_code.put("GA", "241");
		country_code.put("GM", "220");
		country_code.put("GE", "995");
		country_code.put("DE", "49");
		country_code.put("GH", "233");
		country_code.put("GI", "350");
		country_code.put("GR", "30");
		country_code.put("GL", "299");
		country_code.put("GD", "1809");
		country_code.put("GP", "590");
		country_code.put("GU", "1671");
		country_code.put("GT", "502");
		country_code.put("GN", "224");
		country_code.put("GW", "245");
		country_code.put("GY", "592");
		country_code.put("HT", "509");
		country_code.put("HN", "504");
		country_code.put("HU", "36");
		country_code.put("IS", "354");
		country_code.put("IN", "91");
		country_code.put("ID", "62");
		country_code.put("IQ", "964");
		country_code.put("IE", "353");
		country_code.put("IL", "972");
		country_code.put("IT", "39");
		country_code.put("JM", "1876");
		country_code.put("JP", "81");
		country_code.put("JO", "962");
		country_code.put("KZ", "77");
		country_code.put("KE", "254");
		country_code.put("KI", "686");
		country_code.put("KW", "965");
		country_code.put("KG", "996");
		country_code.put("LV", "371");
		country_code.put("LB", "961");
		country_code.put("LS", "266");
		country_code.put("LR", "231");
		country_code.put("LI", "423");
		country_code.put("LT", "370");
		country_code.put("LU", "352");
		country_code.put("MG", "261");
		country_code.put("MW", "265");
		country_code.put("MY", "60");
		country_code.put("MV", "960");
		country_code.put("ML", "223");
		country_code.put("MT", "356");
		country_code.put("MH", "692");
		country_code.put("MQ", "596");
		country_code.put("MR", "222");
		country_code.put("MU", "230");
		country_code.put("YT", "262");
		country_code.put("MX", "52");
		country_code.put("MC", "377");
		country_code.put("MN", "976");
		country_code.put("ME", "382");
		country_code.put("MS", "1664");
		country_code.put("MA", "212");
		country_code.put("MM", "95");
		country_code.put("NA", "264");
		country_code.put("NR", "674");
		country_code.put("NP", "977");
		country_code.put("NL", "31");
		country_code.put("AN", "599");
		country_code.put("NC", "687");
		country_code.put("NZ", "64");
		country_code.put("NI", "505");
		country_code.put("NE", "227");
		country_code.put("NG", "234");
		country_code.put("NU", "683");
		country_code.put("NF", "672");
		country_code.put("MP", "1");
		country_code.put("NO", "47");
		country_code.put("OM", "968");
		country_code.put("PK", "92");
		country_code.put("PW", "680");
		country_code.put("PA", "507");
		country_code.put("PG", "675");
		country_code.put("PY", "595");
		country_code.put("PE", "51");
		country_code.put("PH", "63");
		country_code.put("PL", "48");
		country_code.put("PT", "351");
		country_code.put("PR", "1787");
		country_code.put("QA", "974");
		country_code.put("RO", "40");
		country_code.put("RW", "250");
		country_code.put("WS", "685");
		country_code.put("SM", "378");
		country_code.put("SA", "966");
		country_code.put("SN", "221");
		country_code.put("RS", "381");
		country_code.put("SC", "248");
		country_code.put("SL", "232");
		country_code.put("SG", "65");
		country_code.put("SK", "421");
		country_code.put("SI", "386");
		country_code.put("SB", "677");
		country_code.put("ZA", "27");
		country_code.put("GS", "500");
		country_code.put("ES", "34");
		country_code.put("LK", "94");
		country_code.put("SD", "249");
		country_code.put("SR", "597");
		country_code.put("SZ", "268");
		country_code.put("SE", "46");
		country_code.put("CH", "41");
		country_code.put("TJ", "992");
		country_code.put("TH", "66");
		country_code.put("TG", "228");
		country_code.put("TK", "690");
		country_code.put("TO", "676");
		country_code.put("TT", "1809");
		country_code.put("TN", "216");
		country_code.put("TR", "90");
		country_code.put("TM", "993");
		country_code.put("TC", "1");
		country_code.put("TV", "688");
		country_code.put("UG", "256");
		country_code.put("UA", "380");
		country_code.put("AE", "971");
		country_code.put("GB", "44");
		country_code.put("US", "1");
		country_code.put("UY", "598");
		country_code.put("UZ", "998");
		country_code.put("VU", "678");
		country_code.put("WF", "681");
		country_code.put("YE", "967");
		country_code.put("ZM", "260");
		country_code.put("ZW", "263");
		country_code.put("BO", "591");
		country_code.put("BN", "673");
		country_code.put("CC", "61");
		country_code.put("CD", "243");
		country_code.put("CI", "225");
		country_code.put("FK", "500");
		country_code.put("GG", "44");
		country_code.put("VA", "379");
		country_code.put("HK", "852");
		country_code.put("IR", "98");
		country_code.put("IM", "44");
		country_code.put("JE", "44");
		country_code.put("KP", "850");
		country_code.put("KR", "82");
		country_code.put("LA", "856");
		country_code.put("LY", "218");
		country_code.put("MO", "853");
		country_code.put("MK", "389");
		country_code.put("FM", "691");
		country_code.put("MD", "373");
		country_code.put("MZ", "258");
		country_code.put("PS", "970");
		country_code.put("PN", "872");
		country_code.put("RE", "262");
		country_code.put("RU", "7");
		country_code.put("BL", "590");
		country_code.put("SH", "290");
		country_code.put("KN", "1");
		country_code.put("LC", "1758");
		country_code.put("MF", "590");
		country_code.put("PM", "508");
		country_code.put("VC", "1784");
		country_code.put("ST", "239");
		country_code.put("SO", "252");
		country_code.put("SJ", "47");
		country_code.put("SY", "963");
		country_code.put("TW", "886");
		country_code.put("TZ", "255");
		country_code.put("TL", "670");
		country_code.put("VE", "58");
		country_code.put("VN", "84");
		country_code.put("VG", "1");
		country_code.put("VI", "1");
		country_code.put("AQ", "672");
		country_code.put("AX", "358");
		country_code.put("BV", "47");
		country_code.put("BQ", "599");
		country_code.put("CW", "599");
		country_code.put("TF", "689");
		country_code.put("SX", "1");
		country_code.put("SS", "211");
		country_code.put("EH", "212");
		country_code.put("IL", "972");
	}
	
	/**
	 * Chooses the landscape or portrait layout from the screen size at construction time only;
	 * later rotations keep the same inflated view.
	 */
	private void initInputView() {
		LayoutInflater li = LayoutInflater.from(m_activity);
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
        m_activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int rootViewWidth = displaymetrics.widthPixels;
		int rootViewHeight = displaymetrics.heightPixels;
        
        if (rootViewWidth > rootViewHeight)
        	mView = li.inflate(R.layout.inputview, null);
        else
        	mView = li.inflate(R.layout.inputview2, null);
        
        // Watch layout changes to track the soft keyboard height
        final View activityRootView = 
        		m_activity.getWindow().peekDecorView().getRootView();
        // Listens on the window's root view. Every layout pass recomputes how much height the
        // visible frame leaves uncovered, and that difference is taken as the keyboard height.
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
            	
                Rect r = new Rect();
                activityRootView.getWindowVisibleDisplayFrame(r);
              
                // Only frames anchored at the top-left corner are measured; a frame offset from
                // the origin is ignored.
                if(r.left == 0 && r.top == 0){
                	int height = activityRootView.getRootView().getHeight();
                    // Example: root height 2340 and a visible frame from 0 to 1500 give 840, which
                    // is sent once and stored. An identical later value sends nothing.
                    float heightDiff = height - (r.bottom - r.top);
                    if (heightDiff != mInputViewHeight) {
                    	// A negative difference is dropped without updating the stored height.
                    	if (heightDiff < 0) {
                        	return;
                        }
                    	// Zero means the keyboard vanished, so an open input dialog is cancelled.
                    	// Its cancel listener also sends 0, alongside the report below.
                    	if (heightDiff == 0 && mInputViewDialog != null) {
                    		mInputViewDialog.cancel();
                    	} 
                        OnHeightChanged(heightDiff);
                        mInputViewHeight = heightDiff;
                    }
                }
            }   
        });
        
        
        editText = mView.findViewById(R.id.edit_text);
        // The keyboard's Done action sends the text to native code but leaves the dialog open.
        // Other actions return false and fall through to default handling.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				Log.d("initInputView", String.format("actionId: %d", actionId));
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					inputFinishWithoutClose();
					return true;
				}
				return false;
			}
		});
        
        editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			// Sends the full current text after every edit, including the setText calls made by
			// showInputView.
			@Override
			public void afterTextChanged(Editable s) {
				String text = editText.getText().toString();
		        OnTextChanged(text);
			}
		});
        
        okBtn = mView.findViewById(R.id.ok_button);
        // OK closes the dialog and submits the text through inputFinish.
        okBtnListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				inputFinish();
			}
		};
        okBtn.setOnClickListener(okBtnListener);
        
        cancelBtn = mView.findViewById(R.id.cancel_button);
        // Reports height 0 before cancelling; the text is not submitted.
        cancelBtnListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OnHeightChanged(0);
		    	mInputViewHeight = 0;
				mInputViewDialog.cancel();
			}
		};
        cancelBtn.setOnClickListener(cancelBtnListener);
        
        // Every cancel path ends in this listener: the cancel button, outside touch, back key,
        // inputFinish, closeInputView and a zero keyboard height. It resets the height and hides
        // the keyboard 10 ms later from a Timer thread.
        AlertDialog.Builder builder = new AlertDialog.Builder(m_activity)
        .setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface arg0) {				
				OnHeightChanged(0);
		    	mInputViewHeight = 0;
		    	Timer timer = new Timer();
		    	timer.schedule(new TimerTask(){
		    		@Override  
		            public void run() {  
		    			View v = m_activity.getWindow().peekDecorView();
		    			InputMethodManager inputManager = (InputMethodManager)m_activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			    		inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			    		// The one task has run: the timer's thread ends.
			    		timer.cancel();
		            }
		    	}, 10);
			}
		});
        builder.setCancelable(true);
        mInputViewDialog = builder.create();
        
        // On show, the keyboard is requested for the edit box and then forced through
        // toggleSoftInputFromWindow on the dialog's window token.
        mInputViewDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(DialogInterface arg0) {
				InputMethodManager inputManager = (InputMethodManager)m_activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(editText, 0);
				
		    	inputManager.toggleSoftInputFromWindow(mView.getWindowToken(), InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		    				
			}
		});

        // Zero spacing lets the inflated layout fill the dialog with no frame padding.
        mInputViewDialog.setView(mView, 0, 0, 0, 0);
        
        // Touching outside cancels the dialog, which runs the cancel listener above.
        mInputViewDialog.setCanceledOnTouchOutside(true);
	}
	
	/**
	 * Used by the Done action. It sends the text but leaves the height, the dialog and the
	 * keyboard as they are.
	 */
	private void inputFinishWithoutClose() {
		String text = editText.getText().toString();
    	
    	OnInputFinish(text);
	}
	
	/**
	 * Reports height 0 before the final text, so native code sees the keyboard gone first. The
	 * text is read before cancel() runs.
	 */
	private void inputFinish() {
		OnHeightChanged(0);
		mInputViewHeight = 0;
		
		String text = editText.getText().toString();
    	mInputViewDialog.cancel();
    	
    	OnInputFinish(text);
	}
	
	/**
	 * Returns true at once; all work is posted to the UI thread and runs later. Depending on
	 * isHint, text becomes a hint over an empty box or editable content, and inputType picks a
	 * character filter through getMatchPattern.
	 */
	public boolean showInputView(final String text, final int inputType, final boolean isHint, final boolean showEditText, int returnType) {
		m_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Filters from an earlier call are cleared first, because TextView applies input
				// filters to setText and an old pattern would cut the preset text.
				editText.setFilters(new InputFilter[0]);
				Window window = mInputViewDialog.getWindow();
				window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				mInputViewDialog.show();
				
				WindowManager.LayoutParams params = window.getAttributes();
		        params.gravity = Gravity.TOP;
		        params.x = 0;
		        // When showEditText is false, the window sits at y -1000 with zero width, so the
		        // dialog stays off-screen while it still holds keyboard focus.
		        params.y = showEditText ? 0 : -1000;
		        params.dimAmount = 0.0f;
		        params.width = showEditText ? ViewGroup.LayoutParams.MATCH_PARENT : 0;
		        // FLAG_DIM_BEHIND is set but dimAmount is 0, so the background is not darkened.
		        params.flags |= (WindowManager.LayoutParams.FLAG_DIM_BEHIND |
		        		WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
		        		WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
		        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		        window.setAttributes(params);
			       
				if (isHint) {
					editText.setText("");
					editText.setHint(text);
				} else {
					// The cursor is placed after the last character of the preset text.
					editText.setText(text);
			        editText.setSelection(text.length());
				}
		        
				editText.setInputType(m_vk_type);
		        editText.requestFocus();
		        
		        // The new pattern replaces the field that the filter reads at each edit; an empty
		        // pattern installs no filter, so any character passes.
		        filter_pattern = getMatchPattern(inputType);
		        if (filter_pattern.length() != 0) {
		        	editText.setFilters(new InputFilter[] {
		        		    new InputFilter() {
		        		        public CharSequence filter(CharSequence src, int start, int end, Spanned dest, int dstart, int dend) {
		        		        	// Each inserted chunk is tested whole, every character of it.
		        		        	// Example for TYPE_NUMBER: typing "a" or pasting "1a" is
		        		        	// rejected. Deletions arrive as empty text and always pass.
		        		        	if (!src.equals("") && !src.toString().matches(filter_pattern)){  
		        		                return "";     
		        		            }  
		        		            return src;    
		        		        }
		        		    }
		        		});
		        }
			}
		});
		return true;
	}
	
	/**
	 * Returns "" when no filter applies. Every non-empty pattern checks each character.
	 */
	private String getMatchPattern(int type) {
        String str = "";
        switch (type) {
        case TYPE_NORMAL:
        	str = "";
        	break;
        case TYPE_NUMBER:
        	str = "[0-9]*";
        	break;
        case TYPE_ALPHABET:
        	str = "[a-zA-Z]*";
        	break;
        case TYPE_ALPHANUMERIC:
        	str = "[0-9a-zA-Z]*";
        	break;
        case TYPE_EMAILADDRESS:
        	// Email allows letters, digits, dot, underscore, hyphen and at sign. The escaped
        	// hyphen keeps it literal rather than a range.
        	str = "[a-zA-Z0-9._\\-@]*";
        	break;
        default:
        	str = "";
        }
        return str;
    }
	
	/**
	 * Same reset as the cancel button. Height 0 is reported even if the dialog was not showing.
	 */
	public boolean closeInputView() {
		OnHeightChanged(0);
		mInputViewHeight = 0;
		mInputViewDialog.cancel();
		return true;
	}
	
	/**
	 * Must follow construction: it publishes this object for getInstance, then lets native code
	 * register.
	 */
	public void initialize() {
		instance = this;
		NativeRegisterClass();
	}
	
	/**
	 * Computed from the static fields that batteryReceiver keeps current, and 50 when unknown.
	 * Example: level 3 of scale 4 gives 75.0.
	 */
	public float getBatteryLevel() {
		float level = 50;
		if (mBatteryLevel >= 0 && mBatteryScale > 0)
			level = ((float)mBatteryLevel / mBatteryScale) * 100.0f;
		return level;
    }

	/**
	 * Only the charging status counts, so full or not-charging both return false.
	 */
	public boolean isBatteryCharging() {
		return (mBatteryStatus == BatteryManager.BATTERY_STATUS_CHARGING);
    }
	
	/**
	 * Same lookup as networkReceiver, but returned instead of pushed: -1 when no network is
	 * active.
	 */
	public int getNetworkType() {
		ConnectivityManager connectMgr=(ConnectivityManager)m_activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info=connectMgr.getActiveNetworkInfo();
        int networkType = -1;
        if (info != null)
        	networkType = info.getType();
        return networkType;
    }
	
	/**
	 * Same headset test as the receivers, but read-only: it neither changes speakerphone nor calls
	 * native code.
	 */
	public int getAudioSessionRouteStatus() {
		AudioManager audioManager = (AudioManager) m_activity.getSystemService(Context.AUDIO_SERVICE);
		int routeStatus = 1;   // 1 for headset, 2 for speaker
        boolean isHeadsetOn = audioManager.isWiredHeadsetOn() 
                     || audioManager.isBluetoothA2dpOn()
                     || audioManager.isBluetoothScoOn();
        if (isHeadsetOn) {
        	Log.d("getAudioSessionRouteStatus", String.format("routeStatus: %d", routeStatus));
        }
        else {
        	routeStatus = 2;
        	Log.d("getAudioSessionRouteStatus", String.format("routeStatus: %d", routeStatus));
        }
        return routeStatus;
    }

	/**
	 * Also refreshes mIsSilent, so volumeReceiver compares later broadcasts against this reading.
	 */
	public boolean isSystemSilent() {
        AudioManager audioManager = (AudioManager) m_activity.getSystemService(Context.AUDIO_SERVICE);
		int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		Log.d("volumeReceiver", String.format("curVolume: %d", curVolume));
		mIsSilent = (curVolume <= 0);
        return mIsSilent;
    }
	
	/**
	 * Returns the manual brightness scaled from 0–255 to 0–1; for example, 128 gives about 0.502.
	 * Automatic mode or a failed settings read gives -1.
	 */
	public float getBrightness() {
		int mode = -1;
    	int nowBrightnessValue = 0;  
    	try {  
	    	mode = Settings.System.getInt(m_activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);  
	    	if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
	    		nowBrightnessValue = android.provider.Settings.System.getInt(  
				    		m_activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);  
	    	}
    	} catch (Exception e) {  
    	    e.printStackTrace();  
    	}
    	
    	float brightness = -1;
    	if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
    		brightness = nowBrightnessValue / 255.0f;
    	}
    	
    	Log.d("getBrightness", String.format("%f", brightness));
    	return brightness;
    }
	
	/**
	 * A positive b switches the system mode to manual and overrides this window's brightness with
	 * b. Zero or negative restores automatic mode and removes the override with -1. If writing the
	 * system setting throws, the window attributes are left unchanged.
	 */
	public void setBrightness(final float b) {
		
		m_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
		        try {  
		        	Log.d("setBrightness", String.format("%f", b));
		        	if (b > 0) {
		        		Settings.System.putInt(m_activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,  
		        		        Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);  
		        		WindowManager.LayoutParams l = m_activity.getWindow().getAttributes();  
		                l.screenBrightness = b;  
		                m_activity.getWindow().setAttributes(l);
		        	} else {
		        		Settings.System.putInt(m_activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,  
		        		        Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);  
		        		WindowManager.LayoutParams l = m_activity.getWindow().getAttributes();  
		                l.screenBrightness = -1;  
		                m_activity.getWindow().setAttributes(l);
		        	}
		        } catch (Exception e) {
		        	e.printStackTrace();
		        }  			
		        
			}
		});
	}
	
	public float getIlluminance() {
		Log.d("getIlluminance", String.format("%f", illuminance));
		return illuminance;
	}
	
	/**
	 * Returns the raw music-stream index as a float, not scaled by the stream maximum.
	 */
	public float getSystemVolume() {
		AudioManager audioManager = (AudioManager) m_activity.getSystemService(Context.AUDIO_SERVICE);
		int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		return curVolume;
	}
	
	public void setIlluminance(float _illuminance) {
		illuminance = _illuminance;
	}
	
	/**
	 * Builds manufacturer#model#cpu#count#maxfreq#. Each of the last three fields is left empty
	 * when its read fails, while all five separators are still appended.
	 */
	public String getDeviceInfo() {
		String tag = "#";
		String deviceInfo = Build.MANUFACTURER;
		deviceInfo += tag;
		deviceInfo += Build.MODEL;
		deviceInfo += tag;
		try {
			FileReader fr = new FileReader("/proc/cpuinfo");
			BufferedReader br = new BufferedReader(fr);
			String text = br.readLine();
			br.close();
			// Splits the first cpuinfo line at the first colon plus whitespace and keeps the
			// value: "Processor\t: X" yields "X". A line without such a colon adds nothing.
			String[] array = text.split(":\\s+",2);
			if (array.length >= 2)
				deviceInfo += array[1];
			
	    } catch (FileNotFoundException e) {
	        e.printStackTrace();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
		deviceInfo += tag;
		try {
			class CpuFilter implements FileFilter {
			    @Override
			    public boolean accept(File pathname) {
			        // Pattern.matches needs the whole name to match, so cpu0 through cpu9 are
			        // counted and entries like cpufreq or cpuidle are not.
			        if(Pattern.matches("cpu[0-9]", pathname.getName())) {
			            return true;
			        }
			        return false;
			    }
			}
			File dir = new File("/sys/devices/system/cpu/");
			File[] files = dir.listFiles(new CpuFilter());
			// A null directory listing throws here and is caught, leaving the count field empty.
			deviceInfo += String.format("%d", files.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		deviceInfo += tag;
		try {
			// Appends the first line that cat prints for cpu0's maximum frequency file.
			String[] args = {"/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"};
			ProcessBuilder cmd = new ProcessBuilder(args);
			     
			Process process = cmd.start();
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			
			deviceInfo += reader.readLine();
			reader.close();
			process.destroy();
		} catch(IOException ex) {
			ex.printStackTrace();
		}
		deviceInfo += tag;
		Log.d("getDeviceInfo", "DeviceInfo: " + deviceInfo);
		return deviceInfo;
	}
	
	/**
	 * Returns ip,mask,mac built from Wi-Fi details. A failure part way keeps whatever was appended
	 * before it.
	 */
	public String getIpInfo() {
		String infos = "";
		String tag = ",";
		try {
			WifiManager wifiManager = (WifiManager) m_activity.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			int ipAddress = wifiInfo.getIpAddress();
			// Wi-Fi reports the address as an int whose lowest byte is the first octet, so bytes
			// are printed from low to high. An int with low byte 10 starts the string with "10.".
			String ip = String.format(Locale.US, "%d.%d.%d.%d", (ipAddress & 0xff),
					(ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));
			if (ip != null)
				infos += ip;
			infos += tag;
			
			DhcpInfo d = wifiManager.getDhcpInfo();
			String mask = String.format(Locale.US, "%d.%d.%d.%d", (d.netmask & 0xff),
					(d.netmask >> 8 & 0xff), (d.netmask >> 16 & 0xff), (d.netmask >> 24 & 0xff));
			if (mask != null)
				infos += mask;
			infos += tag;
			
			String mac = wifiInfo.getMacAddress();
			if (mac != null) {
				// When the reported MAC equals this fixed value, the hardware bytes of the wlan0
				// interface are used instead, printed as upper-case hex pairs joined by colons.
				if (mac.equals("02:00:00:00:00:00")) {
					Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
					while (interfaces.hasMoreElements()) {
					  NetworkInterface iF = interfaces.nextElement();
					  if (iF.getName().equals("wlan0")) {
						  byte[] addr = iF.getHardwareAddress();
						  if (addr != null && addr.length != 0) {
						       StringBuilder buf = new StringBuilder();
						       for (byte b : addr) {
						          buf.append(String.format("%02X:", b));
						       }
						       // Drops the trailing colon left by the loop.
						       if (buf.length() > 0) {
						    	   buf.deleteCharAt(buf.length() - 1);
						       }
						       mac = buf.toString();
						       break;
						  }
					  }
					}
				}
				// A null MAC leaves the third field empty after the last comma.
				infos += mac;
			}
			
		} catch (Exception ex){
			ex.printStackTrace();
		}
		Log.d("getIpInfo", infos);
		return infos;
	}
	
	/**
	 * Uses the SIM country and falls back to the default locale's country when the SIM gives an
	 * empty string. The upper-cased code is then replaced by its table value when present: "us"
	 * becomes "US", then "1". A code not in the table is returned as the upper-cased region code.
	 */
	public String getCountryCode() {
		TelephonyManager telManager = (TelephonyManager)m_activity.getSystemService(Context.TELEPHONY_SERVICE);
		String cc = telManager.getSimCountryIso();
		if (cc.equals("")) {
			Log.d("getCountryCode", "Cannot find TELEPHONY and will use locale.");
			Locale locale = Locale.getDefault();
			cc = locale.getCountry();
		}
	    cc = cc.toUpperCase(Locale.US);
	    if (country_code.containsKey(cc)) {
	    	cc = country_code.get(cc);
	    }
	    Log.d("getCountryCode", cc);
		return cc;
	}
	
	/**
	 * Returns the first five characters of the subscriber ID. A placeholder text is returned when
	 * the ID is null or shorter than five.
	 */
	public String getIspInfo() {
		TelephonyManager telephonyManager = (TelephonyManager) m_activity.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = telephonyManager.getSubscriberId();
		if (imsi != null && !imsi.equals("") && imsi.length() >= 5)
			imsi = imsi.substring(0,  5);
		else
			imsi = "Unknown ISP Info";
		Log.d("getIspInfo", imsi);
		return imsi;
	}
	
	/**
	 * Joins process names with ';' only when more than one entry is listed: names a and b give
	 * "a;b". A single entry, a null list or an exception gives an empty string.
	 */
	public String getRunningProcess() {
		String ret = "";
		try {
			ActivityManager actMng = (ActivityManager) m_activity.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> process = actMng.getRunningAppProcesses();
			if (process != null && process.size() > 1) {
				for (ActivityManager.RunningAppProcessInfo info : process) {
					ret += String.format("%s;", info.processName);
				}
				// Removes the separator added after the last name.
				if (ret.length() > 0)
					ret = ret.substring(0, ret.length() - 1);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ret;
	}
	
	public String getOsVersion() {
		String version = Build.VERSION.RELEASE;
		Log.d("getOsVersion", version);
		return version;
	}
	
	/**
	 * True only at API level FROYO or lower.
	 */
	public boolean isUseAudioTrack() {
		int version = Build.VERSION.SDK_INT;
		if ( version <= Build.VERSION_CODES.FROYO ) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the Settings.Secure Android ID string for this device and app.
	 */
	public String getUDID() {
		String android_id = Settings.Secure.getString(m_activity.getContentResolver(),
                Settings.Secure.ANDROID_ID);
		Log.d("getUDID", android_id);
		return android_id;
	}
	
	/**
	 * Replaces the primary clip with a plain-text clip that carries a fixed label.
	 */
	public void setClipboardText(String str) {
		ClipData clip = ClipData.newPlainText("com.netease.@MESSIAH_ANDROID_CLIENT@", str);
		mClipboard.setPrimaryClip(clip);
	}
	
	/**
	 * Only the first item is read and coerced to text. Returns null when there is no primary clip.
	 */
	public String getClipboardText() {
		if (mClipboard.hasPrimaryClip()) {
			ClipData clip = mClipboard.getPrimaryClip();
			if (clip != null) {
				ClipData.Item item = clip.getItemAt(0);
				if (item != null) {
			    	CharSequence text = item.coerceToText(m_activity);
			    	return text.toString();
				}
			}
		}
		return null;
	}
	
	/**
	 * getCallingPackage is non-null only when the activity was started for a result.
	 */
	public String getCallingPackageName() {
		return m_activity.getCallingPackage();
	}
	
	/**
	 * Returns null for a null or empty name, or when the lookup fails; errors go to standard
	 * output.
	 */
	public String getCallingApplicationName(String packageName) {
		String applicationName = null;
		try
		{
			if (packageName != null && !packageName.isEmpty())
			{
				PackageManager packageManager = m_activity.getBaseContext().getPackageManager();
				ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
				// A label that is not a String makes this cast throw, and the general catch below
				// leaves the result null.
				applicationName = (String)packageManager.getApplicationLabel(applicationInfo);
			}
		} catch (PackageManager.NameNotFoundException e1)
		{
			System.out.println(e1.getMessage());
		} catch (Exception e2)
		{
			System.out.println(e2.getMessage());
		}
		return applicationName;
	}
	
	/**
	 * The format is package@label; a null part prints as the text "null" under Java string
	 * concatenation.
	 */
	public String getLaunchInfo() {
		String packageName = getCallingPackageName();
		String applicationName = getCallingApplicationName(packageName);
		return packageName + "@" + applicationName;
	}
	
	/**
	 * Tries two vendor-specific checks through reflection and returns true if either reports a
	 * notch. Each check logs and falls through when its class or method is absent.
	 */
	public boolean hasNotchInScreen() {
		boolean ret = false;

		// HUAWEI
		try {
			Class<?> HwNotchSizeUtil = m_activity.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
			Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");

			ret = (Boolean) get.invoke(HwNotchSizeUtil);
		} catch (ClassNotFoundException e) {
			Log.e("Messiah Platform", "hasNotchInScreen ClassNotFoundException");
		} catch (NoSuchMethodException e) {
			Log.e("Messiah Platform", "hasNotchInScreen NoSuchMethodException");
		} catch (Exception e) {
			Log.e("Messiah Platform", "hasNotchInScreen Exception");
		}

		// A positive first check skips the second.
		if (ret)
			return ret;
		
		// XiaoMi
		try {
			final Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
			final Method get = SystemProperties.getDeclaredMethod("getInt", String.class, int.class);
			// Reads an integer system property with default 0; only the value 1 means a notch.
			Integer result = (Integer) get.invoke(null, "ro.miui.notch", 0);

			if (result == 1) {
				ret = true;
			} else {
				ret = false;
			}
		} catch (ClassNotFoundException e) {
			Log.e("Messiah Platform", "SystemProperties ClassNotFoundException");
		} catch (NoSuchMethodException e) {
			Log.e("Messiah Platform", "SystemProperties.getInt NoSuchMethodException");
		} catch (Exception e) {
			Log.e("Messiah Platform", "SystemProperties.getInt Exception");
		}

		return ret;
	}
	
	/**
	 * Looks up the platform's status_bar_height dimension by name; 0 when the resource is missing.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = m_activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = m_activity.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
	
	/**
	 * Returns the cutout's toString text on API P and later. Earlier versions always get an empty
	 * string.
	 */
	@TargetApi(Build.VERSION_CODES.P)
	public String getDisplayCutout() {
		String s = "";
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			DisplayCutout displayCutout = m_activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
			// null on screens without a cutout
			if (displayCutout != null)
				s = displayCutout.toString();
		}
		return s;
	}
}
