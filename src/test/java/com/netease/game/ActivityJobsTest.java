/*
 * Robolectric tests of the game activity's static jobs: choosing and remembering the app file
 * directory, unzipping assets, patch and OBB files, the record permission flow, patcher dialogs,
 * vibration, device figures and the channel's event forwarding. Native calls are captured by
 * stub.engine.Engine, whose recorded calls the tests read by name through small helpers. setUp
 * clears Engine and the activity's static state, because the activity keeps its choices in statics
 * that would otherwise carry over between tests; the reflection helpers read and write those
 * private statics.
 */
package com.netease.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.TextView;

import com.netease.messiah.Channel;
import com.netease.messiah.Photo;
import com.netease.messiah.Platform;
import com.netease.messiah.SplashDialog;
import com.netease.ntunisdk.SdkUC;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.tx.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowVibrator;

import stub.engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class ActivityJobsTest {
    /**
     * Number of Robolectric StatFs blocks in one GiB; with its 4096-byte blocks this is 262144.
     */
    private static final int GIB_BLOCKS = (1 << 30) / ShadowStatFs.BLOCK_SIZE;

    @Before
    public void setUp() throws Exception {
        Engine.reset();
        setStatic(MessiahNativeActivity.class, "appFileDirectoryGuard", false);
        setStatic(MessiahNativeActivity.class, "obbInit", false);
        setStatic(MessiahNativeActivity.class, "obbFile", null);
        setStatic(MessiahNativeActivity.class, "alertdialog", null);
    }

    @Test
    public void appFileDirectoryIsChosenOncePerProcess() throws Exception {
        MessiahNativeActivity a = launch();
        File ext = a.getExternalFilesDir(null);
        // Registers 2 GiB in total with 1 GiB free and available for the external files directory;
        // getAvailableSize then reports 1 << 20, so it counts kibibytes.
        ShadowStatFs.registerStats(ext, GIB_BLOCKS * 2, GIB_BLOCKS, GIB_BLOCKS);
        assertEquals(1 << 20, MessiahNativeActivity.getAvailableSize());
        File stamp = new File(a.getFilesDir(), "messiah_app_file_directory");
        // The chosen path is written to a stamp file in internal storage and handed to Photo as
        // its folder.
        assertEquals(ext.getPath(), read(stamp));
        assertEquals(ext.getPath(), getStatic(Photo.class, "m_path"));
        assertEquals(ext.getPath(), MessiahNativeActivity.getAppFileDirectory());

        // Shrinks free space to 10 blocks; 10 × 4096 bytes is 40 KiB, yet the directory stays the
        // same because the choice is made once per process.
        ShadowStatFs.registerStats(ext, GIB_BLOCKS * 2, 10, 10);
        assertEquals(40, MessiahNativeActivity.getAvailableSize());
        assertEquals(ext.getPath(), MessiahNativeActivity.getAppFileDirectory());

        File kept = new File(a.getFilesDir(), "kept");
        assertTrue(kept.mkdirs());
        // Overwriting the stamp and clearing the guard makes the next call read the stamped path
        // back instead of choosing again, and Photo follows it.
        Files.write(stamp.toPath(), kept.getPath().getBytes(StandardCharsets.UTF_8));
        setStatic(MessiahNativeActivity.class, "appFileDirectoryGuard", false);
        assertEquals(kept.getPath(), MessiahNativeActivity.getAppFileDirectory());
        assertEquals(kept.getPath(), getStatic(Photo.class, "m_path"));
    }

    @Test
    public void assetsPackageAndObbFilesAreUnzipped() throws Exception {
        MessiahNativeActivity a = launch();
        File dir = appDir(a);
        // unzipAssets extracts only part of the asset package: the config and script files appear,
        // but the Engine/Res and TotalPackage entries wait for unzipItem and unzipBatch.
        MessiahNativeActivity.unzipAssets();
        assertEquals("1.2.3", read(new File(dir, "Engine/Config/Built.version")));
        assertEquals("script", read(new File(dir, "Script/sub/s.txt")));
        assertFalse(new File(dir, "Engine/Res/r.txt").exists());
        assertFalse(new File(dir, "TotalPackage/p1.pak").exists());
        MessiahNativeActivity.unzipItem("Engine");
        assertEquals("res", read(new File(dir, "Engine/Res/r.txt")));
        // A batch holding a single empty name extracts the TotalPackage entry.
        MessiahNativeActivity.unzipBatch(new ArrayList<>(Collections.singletonList("")));
        assertEquals("patch", read(new File(dir, "TotalPackage/p1.pak")));

        // Package and OBB files are copied into LocalData/Patch, and each call reports name=true
        // or name=false to Platform.OnFileUnzipped; a name that is absent reports false.
        MessiahNativeActivity.unzipPackageFile("p1.pak");
        MessiahNativeActivity.unzipPackageFile("none.pak");
        assertEquals("patch", read(new File(dir, "LocalData/Patch/p1.pak")));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The OBB is looked up under external storage as the main.3 file for the app's package, so
        // the test mounts storage and writes a zip at that path.
        File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.netease.tx/main.3.com.netease.tx.obb");
        assertTrue(obb.getParentFile().mkdirs());
        try (ZipOutputStream zo = new ZipOutputStream(new FileOutputStream(obb))) {
            zo.putNextEntry(new ZipEntry("TotalPackage/o1.pak"));
            zo.write("obb".getBytes(StandardCharsets.UTF_8));
        }
        MessiahNativeActivity.unzipObbFile("o1.pak");
        MessiahNativeActivity.unzipObbFile("none.pak");
        assertEquals("obb", read(new File(dir, "LocalData/Patch/o1.pak")));
        // The opened OBB is kept in a static ZipFile; after finishUnzip, size throws
        // IllegalStateException, which shows the file was closed.
        ZipFile opened = (ZipFile) getStatic(MessiahNativeActivity.class, "obbFile");
        MessiahNativeActivity.finishUnzip();
        assertThrows(IllegalStateException.class, opened::size);
        assertTrue(obb.delete());
        // With the OBB deleted, extracting o1.pak again reports false, the last entry in the
        // expected list.
        MessiahNativeActivity.unzipObbFile("o1.pak");
        assertEquals(List.of("p1.pak=true", "none.pak=false", "o1.pak=true", "none.pak=false", "o1.pak=false"), unzipped());
    }

    @Test
    public void recordPermissionIsAskedAndAnswered() throws Exception {
        MessiahNativeActivity a = launch();
        ShadowActivity sa = shadowOf(a);
        shadowOf(a.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        // RECORD is the short name the engine uses; the request goes out for RECORD_AUDIO.
        assertFalse(MessiahNativeActivity.queryPermission("RECORD"));
        MessiahNativeActivity.requestPermission("RECORD");
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, sa.getLastRequestedPermission().requestedPermissions);
        Intent asked = sa.getNextStartedActivityForResult().intent;
        assertTrue(permissionResults().isEmpty());
        // A second request before the answer arrives reports RECORD=-1 to the engine straight
        // away.
        MessiahNativeActivity.requestPermission("RECORD");
        assertEquals(List.of("RECORD=-1"), permissionResults());

        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.RECORD_AUDIO})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{0});
        // Robolectric delivers the permission answer as an activity result carrying the requested
        // names and their results in these two extras.
        sa.receiveResult(asked, Activity.RESULT_OK, answer);
        assertTrue(MessiahNativeActivity.queryPermission("RECORD"));
        MessiahNativeActivity.requestPermission("RECORD");
        // Once granted, a new request starts no permission activity; the expected list ends with
        // one 0 under RECORD and one under the full permission name.
        assertNull(sa.getNextStartedActivityForResult());
        assertEquals(List.of("RECORD=-1", "RECORD=0", Manifest.permission.RECORD_AUDIO + "=0"), permissionResults());
    }

    @Test
    public void patcherHintRepairAndAlertReachTheEngine() {
        launch();
        MessiahNativeActivity.showPatcherHint("Updating", "42%");
        MessiahNativeActivity.showPatcherRepair("Repair");
        Dialog splash = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof SplashDialog) splash = d;
        }
        // Hint and repair texts share one SplashDialog, found among all dialogs shown so far.
        assertTrue(splash.isShowing());
        assertEquals("Updating", text(splash, R.id.patchtip));
        assertEquals("42%", text(splash, R.id.patchprogress));
        assertEquals("Repair", text(splash, R.id.patchrepair));
        splash.findViewById(R.id.patchrepair).performClick();
        // Clicking the repair view makes exactly one Platform.OnPatcherRepair call.
        assertEquals(1, Engine.calls("Platform.OnPatcherRepair").size());

        AlertDialog first = alert("Patch failed", "Patcher");
        assertEquals("Patch failed", shadowOf(first).getMessage());
        assertEquals("Patcher", shadowOf(first).getTitle());
        click(first, DialogInterface.BUTTON_POSITIVE);
        AlertDialog second = alert("m2", "t2");
        AlertDialog third = alert("m3", "t3");
        // Showing an alert while another is up hides the earlier one, so only the third is still
        // showing.
        assertFalse(second.isShowing());
        assertTrue(third.isShowing());
        click(third, DialogInterface.BUTTON_NEGATIVE);
        AlertDialog fourth = alert("m4", "t4");
        // closePatcherAlert dismisses the alert that is showing.
        MessiahNativeActivity.closePatcherAlert();
        assertFalse(fourth.isShowing());
        alert("m5", "t5").onBackPressed();
        // Runs any pending main-looper work before the answers are counted.
        shadowOf(Looper.getMainLooper()).idle();
        List<Object> answers = new ArrayList<>();
        for (Engine.Call c : Engine.calls("Platform.OnPatcherAlert")) answers.add(c.arg(0));
        // Three answers reach the engine: 1 for the positive button, then two 0s.
        assertEquals(List.of(1, 0, 0), answers);
    }

    @Test
    public void vibratesAWellFormedPatternOnly() {
        MessiahNativeActivity a = launch();
        ShadowVibrator sv = shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE));
        MessiahNativeActivity.vibrate("");
        // Neither an empty string nor a pattern containing a non-number starts the vibrator.
        MessiahNativeActivity.vibrate("0 1x0");
        assertFalse(sv.isVibrating());
        MessiahNativeActivity.vibrate("0 100 50 200");
        assertTrue(sv.isVibrating());
        assertArrayEquals(new long[]{0, 100, 50, 200}, sv.getPattern());
        // The space-separated numbers become the pattern as given, and -1 means it plays once
        // without repeating.
        assertEquals(-1, sv.getRepeat());
    }

    @Test
    @Config(qualifiers = "land-xhdpi")
    public void deviceFiguresAndLightLevel() {
        ActivityController<MessiahNativeActivity> c = Robolectric.buildActivity(MessiahNativeActivity.class);
        SensorManager sm = (SensorManager) c.get().getSystemService(Context.SENSOR_SERVICE);
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        // The light sensor is added before setup so it already exists when the activity is
        // created.
        shadowOf(sm).addSensor(light);
        MessiahNativeActivity a = c.setup().get();
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, MessiahNativeActivity.getScreenOrientation());
        // The xhdpi qualifier gives a density of 320 dpi.
        assertEquals(320, MessiahNativeActivity.getDensityDpi());
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE);
        mi.availMem = 700L << 20;
        shadowOf(am).setMemoryInfo(mi);
        assertEquals(700 << 20, MessiahNativeActivity.getAvailableMemory());
        mi.availMem = 5L << 30;
        shadowOf(am).setMemoryInfo(mi);
        // Available memory comes back in bytes as an int: 700 MiB fits, but 5 GiB exceeds 2^31 - 1
        // and is clamped to Integer.MAX_VALUE.
        assertEquals(Integer.MAX_VALUE, MessiahNativeActivity.getAvailableMemory());

        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[]{321.5f}).build());
        // The first value of a light event, 321.5 lux, is what Platform reports as illuminance.
        assertEquals(321.5f, Platform.getInstance().getIlluminance(), 0f);
    }

    @Test
    public void channelGetsTheEventsAndAnswersTheAdvertisingId() throws Exception {
        ActivityController<MessiahNativeActivity> c = Robolectric.buildActivity(MessiahNativeActivity.class).setup();
        MessiahNativeActivity a = c.get();
        assertEquals(Channel.getInstance().getAdvertisingId(), MessiahNativeActivity.getAdvertisingId());
        List<String> seen = new ArrayList<>();
        // SdkMgr's SDK is swapped for a recording SdkUC so the test sees which activity events
        // reach it.
        setStatic(SdkMgr.class, "inst", new SdkUC(a) {
            @Override
            public void sdkOnPause() {
                seen.add("pause");
            }

            @Override
            public void sdkOnResume() {
                seen.add("resume");
            }

            @Override
            public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
                seen.add("result " + requestCode);
            }
        });
        c.pause().resume();
        a.onActivityResult(Photo.REQUEST_PHOTO, Activity.RESULT_OK, null);
        a.onActivityResult(7, Activity.RESULT_OK, null);
        // A result with Photo.REQUEST_PHOTO is taken by Photo and never reaches the SDK; request 7
        // does.
        assertEquals(List.of("pause", "resume", "result 7"), seen);
    }

    private static MessiahNativeActivity launch() {
        return Robolectric.buildActivity(MessiahNativeActivity.class).setup().get();
    }

    private static File appDir(MessiahNativeActivity a) {
        // 1 GiB free and available is enough for the external files directory to be chosen, as in
        // the first test.
        ShadowStatFs.registerStats(a.getExternalFilesDir(null), GIB_BLOCKS, GIB_BLOCKS, GIB_BLOCKS);
        return new File(MessiahNativeActivity.getAppFileDirectory());
    }

    private static AlertDialog alert(String msg, String title) {
        MessiahNativeActivity.showPatcherAlert(msg, title);
        // The newest dialog is the alert just shown.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    private static void click(AlertDialog d, int which) {
        d.getButton(which).performClick();
        // Idles the main looper so the click's handling finishes before the dialog's state is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(d.isShowing());
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static List<String> unzipped() {
        return results("Platform.OnFileUnzipped");
    }

    private static List<String> permissionResults() {
        return results("Platform.OnRequestPermissionsResult");
    }

    private static List<String> results(String name) {
        List<String> out = new ArrayList<>();
        // Each recorded call becomes "first argument=second argument", the form the expected lists
        // use.
        for (Engine.Call c : Engine.calls(name)) out.add(c.arg(0) + "=" + c.arg(1));
        return out;
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).trim();
    }

    private static Object getStatic(Class<?> cls, String name) throws Exception {
        // getDeclaredField finds private fields and setAccessible lifts the access check; a null
        // target reads the static value.
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
