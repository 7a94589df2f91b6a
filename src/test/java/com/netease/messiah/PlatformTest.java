/*
 * Drives Platform.getInstance() inside a started activity and checks both what its getters return
 * and which calls reach the stub engine. Broadcasts go through the activity, and the main looper
 * is idled so receivers run before the assertions. Engine.reset clears the recorded calls between
 * phases, so each list holds only the calls one step caused. The input-view tests fetch the shown
 * dialog through ShadowDialog and drive its EditText and buttons directly.
 */
package com.netease.messiah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.netease.game.MessiahNativeActivity;
import com.netease.tx.R;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import stub.engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
    private MessiahNativeActivity activity;
    private Platform platform;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so Platform is attached
        // before getInstance is called.
        activity = Robolectric.buildActivity(MessiahNativeActivity.class).setup().get();
        platform = Platform.getInstance();
        // Posted work and startup broadcasts are drained before the reset, so no startup call
        // leaks into a test's expected call list.
        idle();
        Engine.reset();
    }

    private static void idle() {
        // The paused main looper holds posted runnables and broadcast deliveries until it is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void send(Intent intent) {
        activity.sendBroadcast(intent);
        idle();
    }

    /** The engine's input and state calls since the last reset, as "Method(args)". */
    private static List<String> calls(String... methods) {
        // Engine.calls(null) returns every recorded call in order. Only the listed methods are
        // kept, and the "Platform." prefix (9 characters) is cut off, so the names passed in are
        // expected to be Platform methods.
        List<String> out = new ArrayList<>();
        List<String> wanted = Arrays.asList(methods);
        for (Engine.Call c : Engine.calls(null)) {
            if (wanted.contains(c.method)) out.add(c.toString().substring("Platform.".length()));
        }
        return out;
    }

    private Dialog show(String text, int type, boolean hint) {
        // Every test passes true and 0 as the last two arguments. showInputView must return true
        // and post the dialog, which is why the looper is idled before the dialog is fetched.
        assertTrue(platform.showInputView(text, type, hint, true, 0));
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    private static EditText field(Dialog d) {
        // The text field is the dialog's R.id.edit_text view; the OK and cancel buttons are found
        // the same way by id.
        return (EditText) d.findViewById(R.id.edit_text);
    }

    @Test
    public void inputViewTypesFinishesAndCloses() {
        Dialog d = show("12", Platform.TYPE_NUMBER, false);
        EditText e = field(d);
        assertEquals("12", e.getText().toString());
        // The cursor is expected at the end of the initial text, which is index 2 for "12".
        assertEquals(2, e.getSelectionStart());
        // TYPE_NUMBER must reject the letter, so only the digit lands and the text becomes "125".
        e.append("a");
        e.append("5");
        assertEquals("125", e.getText().toString());
        // The initial text is reported once, and each accepted change reports the whole text; the
        // rejected "a" reports nothing.
        assertEquals(Arrays.asList("OnTextChanged(12)", "OnTextChanged(125)"), calls("OnTextChanged"));

        Engine.reset();
        // The Done key finishes input without closing the dialog, and it sends no height change.
        e.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals(Arrays.asList("OnInputFinish(125)"), calls("OnInputFinish", "OnHeightChanged"));
        assertTrue(d.isShowing());

        Engine.reset();
        d.findViewById(R.id.ok_button).performClick();
        idle();
        List<String> seq = calls("OnInputFinish", "OnHeightChanged");
        // The OK button reports height 0 first and the finish later, and exactly one OnInputFinish
        // may arrive.
        assertEquals("OnHeightChanged(0.0)", seq.get(0));
        assertTrue(seq.toString(), seq.indexOf("OnInputFinish(125)") > 0);
        assertEquals(1, calls("OnInputFinish").size());
        assertFalse(d.isShowing());
    }

    @Test
    public void inputViewCancelCloseHintAndNormalType() {
        Dialog d = show("ab", Platform.TYPE_NUMBER, false);
        Engine.reset();
        // Cancel closes the dialog and reports height 0, but it never sends OnInputFinish.
        d.findViewById(R.id.cancel_button).performClick();
        idle();
        assertFalse(d.isShowing());
        assertTrue(calls("OnHeightChanged").contains("OnHeightChanged(0.0)"));
        assertTrue(calls("OnInputFinish").isEmpty());

        // With hint set to true, the text is shown as a hint and the field starts empty.
        d = show("Your name", Platform.TYPE_NORMAL, true);
        EditText e = field(d);
        assertEquals("", e.getText().toString());
        assertEquals("Your name", e.getHint().toString());
        e.append("x");
        // TYPE_NORMAL accepts letters and digits alike.
        e.append("y1");
        assertEquals("xy1", e.getText().toString());

        Engine.reset();
        // Closing from code behaves like cancel: height 0 is reported and no finish is sent.
        assertTrue(platform.closeInputView());
        idle();
        assertFalse(d.isShowing());
        assertTrue(calls("OnHeightChanged").contains("OnHeightChanged(0.0)"));
        assertTrue(calls("OnInputFinish").isEmpty());
    }

    @Test
    public void systemStateReachesEngineAndGetters() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is TYPE_WIFI, and it is read only once the connectivity broadcast is
        // handled.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(ConnectivityManager.TYPE_WIFI, platform.getNetworkType());
        shadowOf(cm).setActiveNetworkInfo(null);
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // No active network maps to -1, and each change reaches the engine as SetNetworkType.
        assertEquals(-1, platform.getNetworkType());
        assertEquals(Arrays.asList("SetNetworkType(1)", "SetNetworkType(-1)"), calls("SetNetworkType"));

        // A battery intent with no extras must yield 50 percent and not charging.
        send(new Intent(Intent.ACTION_BATTERY_CHANGED));
        assertEquals(50f, platform.getBatteryLevel(), 0.001f);
        assertFalse(platform.isBatteryCharging());
        send(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 200)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        // The level is level/scale×100, so 45/200×100 gives 22.5.
        assertEquals(22.5f, platform.getBatteryLevel(), 0.001f);
        assertTrue(platform.isBatteryCharging());
        assertEquals(Arrays.asList("SetBatteryInfo(50.0, false)", "SetBatteryInfo(22.5, true)"),
                calls("SetBatteryInfo"));

        AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // A music stream volume of 5 does not count as silent.
        assertFalse(platform.isSystemSilent());
        Intent volume = new Intent("android.media.VOLUME_CHANGED_ACTION");
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        // Each volume state is sent twice, but only transitions reach the engine: two zero-volume
        // sends give one true, and two nonzero sends give one false.
        send(volume);
        send(volume);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        send(volume);
        send(volume);
        assertEquals(Arrays.asList("OnSystemSilentChanged(true)", "OnSystemSilentChanged(false)"),
                calls("OnSystemSilentChanged"));
    }

    @Test
    public void audioRouteFollowsHeadsetAndBluetooth() {
        AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        am.setWiredHeadsetOn(true);
        // A plugged-in headset gives route 1 and turns the speakerphone off.
        send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertEquals(1, platform.getAudioSessionRouteStatus());
        assertFalse(am.isSpeakerphoneOn());
        am.setWiredHeadsetOn(false);
        send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        // Unplugging gives route 2 and turns the speakerphone on.
        assertEquals(2, platform.getAudioSessionRouteStatus());
        assertTrue(am.isSpeakerphoneOn());
        // A plug intent without a "state" extra must cause no engine call, as the final list
        // shows.
        send(new Intent(Intent.ACTION_HEADSET_PLUG));
        am.setBluetoothA2dpOn(true);
        // STATE_TURNING_ON adds nothing; only STATE_ON with A2DP on reports route 1.
        send(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_ON));
        send(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        am.setBluetoothA2dpOn(false);
        // SCO disconnected with A2DP off brings the route back to 2, which is the fourth expected
        // call.
        send(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
                .putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_DISCONNECTED));
        assertEquals(Arrays.asList("SetAudioSessionRouteStatus(1)", "SetAudioSessionRouteStatus(2)",
                "SetAudioSessionRouteStatus(1)", "SetAudioSessionRouteStatus(2)"),
                calls("SetAudioSessionRouteStatus"));
    }

    @Test
    public void gotoUrlAddsSchemeOnlyWhenMissing() {
        platform.gotoUrl("example.com");
        Intent i = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("http://example.com", i.getDataString());
        platform.gotoUrl("https://example.com/a");
        assertEquals("https://example.com/a", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void countryCodeFromSimOrLocale() {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimCountryIso("us");
        // The SIM country ISO is mapped to a dialing code; "do" is expected to give a four-digit
        // code rather than a bare "1".
        assertEquals("1", platform.getCountryCode());
        shadowOf(tm).setSimCountryIso("gy");
        assertEquals("592", platform.getCountryCode());
        shadowOf(tm).setSimCountryIso("do");
        assertEquals("1809", platform.getCountryCode());
        shadowOf(tm).setSimCountryIso("zz");
        // An ISO code with no mapping comes back upper-cased.
        assertEquals("ZZ", platform.getCountryCode());
        // An empty SIM ISO makes Platform fall back to the default locale's country. The locale is
        // restored in the finally block so other tests keep theirs.
        shadowOf(tm).setSimCountryIso("");
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(Locale.JAPAN);
            assertEquals("81", platform.getCountryCode());
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void brightnessAndVolume() {
        android.content.ContentResolver cr = activity.getContentResolver();
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, 128);
        // Manual mode reports setting/255, so 128/255 gives about 0.502.
        assertEquals(0.502f, platform.getBrightness(), 0.001f);
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        // Automatic mode reports -1 whatever value is stored.
        assertEquals(-1f, platform.getBrightness(), 0f);

        // A positive value sets the window brightness and switches the system mode to manual. The
        // -2 default would only show up if the setting were missing.
        platform.setBrightness(0.5f);
        idle();
        assertEquals(0.5f, activity.getWindow().getAttributes().screenBrightness, 0f);
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, -2));
        // Zero sets the window back to -1 and the system mode to automatic.
        platform.setBrightness(0);
        idle();
        assertEquals(-1f, activity.getWindow().getAttributes().screenBrightness, 0f);
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
                Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, -2));

        AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        // Volume is returned as the raw music stream index, not as a fraction.
        assertEquals(7f, platform.getSystemVolume(), 0f);
    }

    @Test
    public void deviceIpIspAndProcesses() throws Exception {
        String info = platform.getDeviceInfo();
        // Device info is '#'-joined and starts with manufacturer and model; it has exactly five
        // '#' and ends with one.
        assertTrue(info, info.startsWith(Build.MANUFACTURER + "#" + Build.MODEL + "#"));
        assertTrue(info.endsWith("#"));
        assertEquals(5, info.length() - info.replace("#", "").length());
        assertEquals(Build.VERSION.RELEASE, platform.getOsVersion());

        WifiManager wm = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wi = ShadowWifiInfo.newInstance();
        shadowOf(wi).setInetAddress(InetAddress.getByName("192.168.1.23"));
        shadowOf(wi).setMacAddress("AA:BB:CC:DD:EE:FF");
        shadowOf(wm).setConnectionInfo(wi);
        DhcpInfo dhcp = new DhcpInfo();
        // DhcpInfo keeps octets in little-endian order, so 0x00ffffff reads as 255.255.255.0.
        dhcp.netmask = 0x00ffffff;
        shadowOf(wm).setDhcpInfo(dhcp);
        // IP, netmask and MAC address are joined with commas.
        assertEquals("192.168.1.23,255.255.255.0,AA:BB:CC:DD:EE:FF", platform.getIpInfo());

        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSubscriberId("460011234567890");
        // The ISP is the first five characters of the subscriber ID, so shorter or null IDs give
        // "Unknown ISP Info".
        assertEquals("46001", platform.getIspInfo());
        shadowOf(tm).setSubscriberId("4600");
        assertEquals("Unknown ISP Info", platform.getIspInfo());
        shadowOf(tm).setSubscriberId(null);
        assertEquals("Unknown ISP Info", platform.getIspInfo());

        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Arrays.asList(proc("a"), proc("b"), proc("c")));
        // Process names are joined with ';', and a list of a single process is expected to give an
        // empty string.
        assertEquals("a;b;c", platform.getRunningProcess());
        shadowOf(am).setProcesses(Arrays.asList(proc("a")));
        assertEquals("", platform.getRunningProcess());
    }

    private static ActivityManager.RunningAppProcessInfo proc(String name) {
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo();
        p.processName = name;
        return p;
    }

    @Test
    public void clipboardLaunchInfoAndScreen() {
        ClipboardManager cb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        cb.clearPrimaryClip();
        // An empty clipboard gives null, not an empty string.
        assertNull(platform.getClipboardText());
        platform.setClipboardText("hello");
        assertEquals("hello", platform.getClipboardText());

        // Before a calling package is set, both parts print as "null"; once one is set, the suffix
        // "@tx" is expected.
        assertEquals("null@null", platform.getLaunchInfo());
        shadowOf(activity).setCallingPackage(activity.getPackageName());
        assertEquals(activity.getPackageName() + "@tx", platform.getLaunchInfo());

        // On the test display only sanity is checked: a non-negative height, no notch and a
        // non-null cutout value.
        assertTrue(platform.getStatusBarHeight() >= 0);
        assertFalse(platform.hasNotchInScreen());
        assertNotNull(platform.getDisplayCutout());
    }
}
