/*
 * Hosts the game's native activity. When the class loads it loads the native library "Game". In
 * onCreate it registers with native code, stores itself in a static field, sets up the window and
 * builds the component objects in a fixed order. Its static helpers use that stored activity to
 * report device, storage and memory facts, copy asset or OBB entries into a chosen app file
 * directory, show patcher dialogs on the UI thread, request permissions and vibrate. Static state
 * holds the lazily resolved directory and device info behind guard flags, one shared copy buffer
 * and an open OBB zip. No helper can run before onCreate has set the instance and the components.
 */
package com.netease.game;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.os.storage.StorageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.netease.messiah.CCChat;
import com.netease.messiah.CCLive;
import com.netease.messiah.Channel;
import com.netease.messiah.Dump;
import com.netease.messiah.Font;
import com.netease.messiah.InsightAR;
import com.netease.messiah.Photo;
import com.netease.messiah.Platform;
import com.netease.messiah.Push;
import com.netease.messiah.Record;
import com.netease.messiah.Social;
import com.netease.messiah.Sound;
import com.netease.messiah.SplashDialog;
import com.netease.tx.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Map;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The activity is both the permission-result callback and the light sensor listener; it listens to
 * the sensor only between onResume and onPause.
 */
public class MessiahNativeActivity extends MessiahNativeActivityBase implements ActivityCompat.OnRequestPermissionsResultCallback, SensorEventListener {
    private static String TAG = "Messiah Native Activity";

    /**
     * Set in onCreate; every static helper below reaches the activity through this field.
     */
    static private MessiahNativeActivity instance = null;
    /**
     * Each component is created and initialized once in onCreate; the lifecycle callbacks forward
     * to channel, and platform receives the illuminance readings.
     */
    static private Channel channel = null;
    static private Dump dump = null;
    static private Font font = null;
    static private Platform platform = null;
    static private CCChat ccChat = null;
    static private CCLive ccLive = null;
    static private InsightAR insightAR = null;
    static private Photo photo = null;
    static private Sound sound = null;
    static private Social social = null;
    static private Push push = null;
    static private Record record = null;

    /**
     * Both are looked up in onCreate; getDefaultSensor returns null on a device without a light
     * sensor.
     */
    static private SensorManager sensorManager;
    static private Sensor illuminanceSensor;
    
    /**
     * Holds 19 until onCreate replaces it with the manifest's target SDK; queryPermission checks
     * runtime grants only when both the device and this value are at least 23.
     */
    static private int targetSdkVersion = 19;

    static {
        // Runs once, when the class first loads, so the native library is present before onCreate
        // calls NativeRegisterClass.
        System.loadLibrary("Game");
    }

    //app files directory
    static private boolean appFileDirectoryGuard = false;
    /**
     * Cached result of locateAppFileDirectory; appFileDirectoryGuard marks it as resolved, so the
     * search and its stamp write run once per process.
     */
    static private String appFileDirectory = "";

    //device info
    static private boolean deviceInfoGuard = false;
    /**
     * Filled from dump on the first getDeviceInfo call; it may stay null, which getDeviceInfo
     * treats as every key missing.
     */
    static private Map<String, String> deviceInfo = null;

    //dialog
    static private AlertDialog alertdialog = null;

    //unzip
    private static final String OBB_PATH_PREFIX = "/Android/obb/";
    /**
     * One buffer is shared by every copy routine below instead of one per call; each read moves at
     * most 512 KiB.
     */
    static private byte[] unzipbuffer = new byte[512 * 1024];
    /**
     * When true, unzipAssets compares a stamp file in internal storage with the engine version and
     * skips the copy when they match.
     */
    static private boolean unzipAssetOnce = false;
    static private String UNZIP_ASSET_STAMP = "messiah_unzip_tag";
    /**
     * obbInit records that a lookup was tried even if no OBB was found; finishUnzip clears it only
     * when an OBB was opened, so a failed lookup is not tried again.
     */
    static private boolean obbInit = false;
    static private ZipFile obbFile = null;
    /**
     * Name of the internal file that keeps the chosen app file directory across launches.
     */
    static private String APP_FILE_DIRECTORY_STAMP = "messiah_app_file_directory";
    /**
     * 1 GiB. An external files directory with at least this much free space is taken without
     * checking other volumes.
     */
    static private long EXPECT_FREE_SPACE = 1024 * 1024 * 1024;

    // Create activity
    @Override
    protected void onCreate(Bundle savedInstanceState){
        Log.d(TAG,"onCreate");
        super.onCreate(savedInstanceState);
        // Native registration comes right after super.onCreate and before any component exists.
        NativeRegisterClass();
        // Set before the components are built, so static helpers they call can already reach the
        // activity.
        instance = this;
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        setNavigationBarVisibility();
        handleNotch();

        // Replaces the default of 19 that queryPermission compares against.
        targetSdkVersion = instance.getApplicationInfo().targetSdkVersion;

        //create channel.
        channel = new Channel(this);
		// channel is preinitialized and initialized before every other component; the components
		// are initialized in the order they are created below.
		channel.preinitialize();
        channel.initialize();
        // create dump
        dump = new Dump(this);
        dump.initialize();
        // create font
        font = new Font(this);
        font.initialize();
        // create platform
        platform = new Platform(this);
        platform.initialize();
        // create ccChat
        ccChat = new CCChat(this);
        ccChat.initialize();
        // create ccLive
        ccLive = new CCLive(this);
        ccLive.initialize();
        // create photo
        photo = new Photo(this);
        photo.initialize();
        // create sound
        sound = new Sound(this);
        sound.initialize();
        // create social
        social = new Social(this);
        social.initialize();
        // create push
        push = new Push(this);
        push.initialize();
        // create insightAR
        insightAR = new InsightAR(this);
        insightAR.initialize();
        // record
        record = new Record(this);
        record.initialize();

        // initialize illuminance sensor
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // The sensor is only looked up here; onResume registers the listener and onPause removes
        // it.
        illuminanceSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);

        // The splash with patch texts stays until the engine calls removeEngineSplash.
        SplashDialog.showSplash(this, R.drawable.splash, false);
    }

    static int getScreenOrientation(){
        // Returns a Configuration.ORIENTATION_* value, e.g. 2 for landscape.
        return instance.getResources().getConfiguration().orientation;
    }

    /**
     * Returns the value for key from a dictionary fetched once from dump. It returns an empty
     * string when the dictionary is null, lacks the key, or maps the key to null.
     */
    static String getDeviceInfo(String key) {
        // The guard is set even when dump returns null, so a null dictionary is never fetched
        // again.
        if (!deviceInfoGuard) {
            deviceInfo = dump.getDeviceInfoDict();
            deviceInfoGuard = true;
        }

        String info = "";
        if (deviceInfo != null && deviceInfo.containsKey(key) && deviceInfo.get(key) != null)
            info = deviceInfo.get(key);
        return info;
    }

    /**
     * Resolves the directory on the first call and caches it; Photo.initPath receives the same
     * path once, at that moment.
     */
    static String getAppFileDirectory() {
        if (!appFileDirectoryGuard) {
            appFileDirectory = instance.locateAppFileDirectory();
            appFileDirectoryGuard = true;
            Photo.initPath(appFileDirectory);
        }

        return appFileDirectory;
    }

    static int getDensityDpi() {
        DisplayMetrics dm = new DisplayMetrics();
        instance.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // densityDpi is the screen density in dots per inch, e.g. 480 on an xxhdpi screen.
        int ddpi = dm.densityDpi;
        Log.d(TAG, "MessiahNativeActivity.getDensityDpi: " + String.valueOf(ddpi));
        return ddpi;
    }

    static int getAvailableSize() {
        // Same lazy resolution as getAppFileDirectory, so the first call to either one fixes the
        // directory.
        if (!appFileDirectoryGuard) {
            appFileDirectory = instance.locateAppFileDirectory();
            appFileDirectoryGuard = true;
            Photo.initPath(appFileDirectory);
        }

        // Free bytes, available to the app, on the volume that holds the app file directory.
        long size = instance.getVolumeSize(appFileDirectory);
        Log.d(TAG, "MessiahNativeActivity.getAvailableSize: " + String.valueOf(size) + " " + appFileDirectory);
        // Converts to KiB and truncates, e.g. 5,368,709,120 bytes gives 5,242,880; dividing before
        // the cast keeps results up to about 2 TiB within int range.
        int ret = (int) (size / 1024);
        Log.d(TAG, "MessiahNativeActivity.getAvailableSize: " + String.valueOf(ret) + "K " + appFileDirectory);
        return ret;
    }

    static int getAvailableMemory() {
        ActivityManager am = (ActivityManager) instance.getSystemService(ACTIVITY_SERVICE);
        MemoryInfo mi = new MemoryInfo();
        am.getMemoryInfo(mi);

        // availMem is a long count of bytes; values above Integer.MAX_VALUE are clamped, e.g.
        // 3,221,225,472 returns 2,147,483,647.
        int ms = (int)Math.min(mi.availMem, Integer.MAX_VALUE);
        Log.d(TAG, "MessiahNativeActivity.getAvailableMemory: " + String.valueOf(ms));
        return ms;
    }

    /**
     * Copies every APK entry under any of the given asset prefixes into the app file directory,
     * keeping relative paths. The first IOException ends the whole batch and reaches the caller.
     */
    static void unzipBatch(ArrayList<String> batchPaths) throws IOException {
        // Calling this also runs the directory search if it has not run yet.
        final String appFileDirectory = getAppFileDirectory();
        String packagePath = instance.getPackageResourcePath();
        // Reads the installed APK as a zip; try-with-resources closes it even when a copy throws.
        try (ZipFile zf = new ZipFile(packagePath)) {
            Enumeration<? extends ZipEntry> entries = zf.entries();
            while(entries.hasMoreElements()){
                ZipEntry zipEntry = entries.nextElement();
                String entryName = zipEntry.getName();
                boolean bFound = false;
                for (String prefix : batchPaths) {
                    // This is a plain prefix match on the entry name, so prefix "Engine" also
                    // matches "assets/EngineData/x".
                    if (entryName.startsWith("assets/" + prefix)) {
                        bFound = true;
                        break;
                    }
                }
                if(bFound){
                    // Cuts "assets" but keeps the slash, e.g. "assets/Engine/a.txt" becomes
                    // "/Engine/a.txt"; File collapses the doubled separator this gives.
                    String fpath = entryName.substring("assets".length());
                    byte[] buffer = unzipbuffer;
                    if(zipEntry.isDirectory()){
                        File file = new File(appFileDirectory + "/" + fpath);
                        if(!file.exists()){
                            file.mkdirs();
                        }
                        continue;
                    }else{
                        File file = new File(appFileDirectory + "/" + fpath);
                        // Entries can come before their directory entries or have none at all, so
                        // parents are created on demand.
                        if(!file.getParentFile().exists()){
                            file.getParentFile().mkdirs();
                        }
                        if(!file.exists()){
                            file.createNewFile();
                        }
                        try (InputStream in = zf.getInputStream(zipEntry);
                             FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                            int count;
                            // The loop ends when read returns -1 at end of entry; the full buffer
                            // is reused for each chunk.
                            while ((count = in.read(buffer))> 0) {
                                fileOutputStream.write(buffer,0,count);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies every APK asset under the prefixes listed in assets.lst. With unzipAssetOnce set, the
     * copy is skipped when a stamp matches the engine version, and a stamp is written after a
     * complete copy.
     */
    static void unzipAssets()
    {
        AssetManager manager = instance.getAssets();
        String engineVersion = "";
        try {
            // If this asset is absent, the exception is swallowed and engineVersion keeps its
            // initial value; the stamp written later is then the stamp name itself.
            InputStream instream = manager.open("Engine/Config/Built.version");
            BufferedReader reader = new BufferedReader(new InputStreamReader(instream));
            engineVersion = reader.readLine();
            reader.close();
        } catch (IOException e) {
        }

        // Copying is the default; only a stamp whose first line equals the engine version turns it
        // off, and a missing stamp file leaves it on.
        boolean needunzip = true;
        if (unzipAssetOnce) {
            String datapath = instance.getFilesDir().getPath();
            FileReader reader = null;
            try {
                reader = new FileReader(datapath + "/" + UNZIP_ASSET_STAMP);
                BufferedReader br = new BufferedReader(reader);
                String tmp = br.readLine();
                Log.d(TAG, "before unzip assets " + tmp);
                if (tmp.equals(engineVersion))
                    needunzip = false;
                br.close();
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
            }
        }

        if (!needunzip) {
            Log.d(TAG, "No need to unzip assets");
            return;
        }

        try {
            // Each line of assets.lst is one prefix under assets/, matched by unzipBatch; a line
            // of "Engine/Config" copies everything below assets/Engine/Config.
            InputStream instream = manager.open("assets.lst");
            ArrayList<String> paths = new ArrayList<>();
            Scanner scanner = new Scanner(instream, "UTF-8");
            while (scanner.hasNextLine()) {
               String path = scanner.nextLine();
               paths.add(path);
            }
            scanner.close();
            unzipBatch(paths);
        } catch (IOException e) {
            // A failure reading the list or in any copy returns before the stamp is written, so
            // the next call with the stamp check enabled copies everything again.
            return;
        }

        // The stamp is written only after the whole batch has been copied.
        if (unzipAssetOnce) {
            Log.d(TAG, "assets unzipped.");
            String datapath = instance.getFilesDir().getPath();
            File file = new File(datapath, UNZIP_ASSET_STAMP);
            try {
                FileWriter writer = new FileWriter(file);
                if (engineVersion.equals(""))
                    writer.write(UNZIP_ASSET_STAMP);
                else
                    writer.write(engineVersion);
                writer.close();
            } catch (IOException e) {
                Log.d(TAG, "exception when unzip assets");
                e.printStackTrace();
            }
        }
    }

    /**
     * Walks an asset path recursively. AssetManager.list returns no names for a file, so an empty
     * listing is treated as a file; e.g. "Engine" listing "Config" recurses into "Engine/Config".
     */
    static void unzipItem(String path) {
        AssetManager manager = instance.getAssets();
        try {
            String[] files = manager.list(path);
            if (files.length == 0) {
                unzipFile(path);
            } else {
                for (String file : files) {
                    // Joined with "/", since asset paths use forward slashes whatever the
                    // platform.
                    unzipItem(path + "/" + file);
                }
            }

        } catch (IOException e) {
        }
    }

    /**
     * Copies one asset to the same relative path under the app file directory, replacing any
     * existing file; an IOException is swallowed, so the caller gets no result.
     */
    static void unzipFile(String path) {
        AssetManager manager = instance.getAssets();
        try {
            InputStream instream = manager.open(path);
            File file = new File(getAppFileDirectory() + "/" + path);
            // Deleted first, so the copy always starts from a new file.
            if(file.exists())
                file.delete();

            if(!file.getParentFile().exists()){
                file.getParentFile().mkdirs();
            }

            OutputStream otstream = new FileOutputStream(file);
            byte[] buf = unzipbuffer;
            int len;
            try {
                while ((len = instream.read(buf)) > 0)
                    otstream.write(buf, 0, len);
            } finally {
                instream.close();
                otstream.close();
            }
        } catch (IOException e) {
        }
    }


    /**
     * Copies TotalPackage/<path> from the APK assets to LocalData/Patch/<path> under the app file
     * directory, then reports the outcome through Platform.OnFileUnzipped.
     */
    static void unzipPackageFile(String path)
    {
        AssetManager manager = instance.getAssets();
        try {
            InputStream instream = manager.open("TotalPackage/" + path);
            File file = new File(getAppFileDirectory() + "/LocalData/Patch/" + path);
            if (file.exists())
                file.delete();

            if (!file.getParentFile().exists()){
                file.getParentFile().mkdirs();
            }

            OutputStream otstream = new FileOutputStream(file);
            byte[] buf = unzipbuffer;
            int len;
            try {
                while ((len = instream.read(buf)) > 0)
                    otstream.write(buf, 0, len);
            } finally {
                instream.close();
                otstream.close();
            }
        } catch (IOException e) {
            // Each call reports exactly once: false here on any IOException, or true after the
            // copy.
            Platform.OnFileUnzipped(path, false);
            return;
        }

        Platform.OnFileUnzipped(path, true);
    }


    /**
     * Opens as a zip the first regular file in <external storage>/Android/obb/<package> named
     * main.*.<package>.obb; e.g. for package a.b, "main.12.a.b.obb" qualifies. obbInit is set
     * first, so a failed search still counts as done.
     */
    static void initObb() {
        obbInit = true;
        String packageName = instance.getPackageName();
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File root = Environment.getExternalStorageDirectory();
            File expPath = new File(root.toString() + OBB_PATH_PREFIX + packageName);

            if (expPath.exists()) {
                File[] files = expPath.listFiles();
                // listFiles returns null when the directory cannot be read, which leaves obbFile
                // null.
                if (files != null) {
                    for (File f: files) {
                        if (f.isFile() && f.getName().startsWith("main.") && f.getName().endsWith("." + packageName + ".obb")) {
                            String path = f.getPath();
                            try {
                                obbFile = new ZipFile(path);
                            } catch (IOException e) {
                                obbFile = null;
                            }

                            // The search stops at the first matching name even if opening it
                            // failed, and obbFile stays null then.
                            break;
                        }
                    }
                }
            }
        }
    }


    /**
     * Extracts TotalPackage/<path> from the OBB into LocalData/Patch/<path>, opening the OBB on
     * first use. It reports false when no OBB is open, the entry is absent or I/O fails, and true
     * after a full copy.
     */
    static void unzipObbFile(String path)
    {
        if (!obbInit)
            initObb();
        if (obbFile == null) {
            Platform.OnFileUnzipped(path, false);
        } else {
            try {
                // Zip entry names are matched exactly and use "/" separators, so path must use
                // them too.
                ZipEntry zipEntry = obbFile.getEntry("TotalPackage/" + path);
                if (zipEntry == null) {
                    Log.d(TAG, "File not found in obb: " + path);
                    Platform.OnFileUnzipped(path, false);
                    return;
                }
                InputStream instream = obbFile.getInputStream(zipEntry);
                File file = new File(getAppFileDirectory() + "/LocalData/Patch/" + path);
                // Deleted first, so the copy always starts from a new file.
                if (file.exists())
                    file.delete();

                if (!file.getParentFile().exists()){
                    file.getParentFile().mkdirs();
                }

                OutputStream otstream = new FileOutputStream(file);
                byte[] buf = unzipbuffer;
                int len;
                try {
                    while ((len = instream.read(buf)) > 0)
                        otstream.write(buf, 0, len);
                } finally {
                    instream.close();
                    otstream.close();
                }
            } catch (IOException e) {
                Platform.OnFileUnzipped(path, false);
                return;
            }

            Platform.OnFileUnzipped(path, true);
        }
    }


    /**
     * Closes the OBB and clears obbInit, so a later unzipObbFile searches again; with no OBB open,
     * nothing is reset.
     */
    static void finishUnzip() {
        if (obbFile != null) {
            try {
                obbFile.close();
            } catch (IOException e) {
            }
            obbFile = null;
            obbInit = false;
        }
    }


    /**
     * Hides the status and navigation bars and lays content out beneath them. IMMERSIVE_STICKY
     * makes swiped-in bars show only briefly; the flags are applied again in onResume and whenever
     * the window regains focus.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setNavigationBarVisibility() {
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * On Android P and above, FLAG_ALLOW_LOCK_WHILE_SCREEN_ON lets the device lock while the
     * keep-screen-on flag set in onCreate is in effect.
     */
    @TargetApi(Build.VERSION_CODES.P)
    private void handleNotch() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        }
    }

    /**
     * requestPermission uses this request code for every request; onRequestPermissionsResult
     * reports only this code to Platform, under the name "RECORD".
     */
    private static final int REQUEST_RECORDING = 0;

    /**
     * Picks the directory for game files in this order. First the internal files dir if removable
     * primary storage is unmounted. Next a still-usable path kept in the stamp file. Then the
     * external files dir if it has at least 1 GiB free. Otherwise the writable, mounted volume
     * with the most free space gets a package-named subdirectory. Every result except a stamp hit
     * is written back to the stamp.
     */
    private String locateAppFileDirectory() {
        final String datapath = this.getFilesDir().getPath();
        String path = datapath;
        if (Environment.isExternalStorageRemovable()) {
            String state = Environment.getExternalStorageState();
            // Unmounted removable storage forces internal storage without reading the stamp.
            if (!state.equals(Environment.MEDIA_MOUNTED)) {
                recordAppFileDirectory(datapath, path);
                return path;
            }
        }

        {
            FileReader reader = null;
            try {
                reader = new FileReader(datapath + "/" + APP_FILE_DIRECTORY_STAMP);
                BufferedReader br = new BufferedReader(reader);
                // Only the first line counts; an empty stamp file yields null and falls through to
                // the search.
                path = br.readLine();
                br.close();
            } catch (FileNotFoundException e) {
                path = null;
            } catch (IOException e) {
                path = null;
            }
            if (path != null) {
                File f = new File(path);
                // A kept path is reused only if it still exists, is a directory and is writable;
                // otherwise the search starts over.
                if (f.exists() && f.isDirectory() && f.canWrite()) {
                    Log.d(TAG, "locateAppFileDirectory, path from file: " + path);
                    return path;
                }
            }
        }

        File externalFile = this.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable; the internal files
        // dir then becomes the starting candidate.
        if (externalFile != null && externalFile.canWrite()) {
            path = externalFile.getPath();
            if (getVolumeSize(path) >= EXPECT_FREE_SPACE) {
                recordAppFileDirectory(datapath, path);
                return path;
            }
        } else {
            path = datapath;
        }

        // Free space on the current candidate is the bar another volume must beat; e.g. an
        // external dir with 600 MB free loses to a volume with 20 GB free.
        long currMaxSize = getVolumeSize(path);

        // getVolumePaths/getVolumeState are hidden StorageManager methods, reached by reflection
        StorageManager sm = (StorageManager)getSystemService(Context.STORAGE_SERVICE);
        Method method_getVolumePaths;
        Method method_getVolumeState;
        try {
            // getMethod finds only public methods; if either one is absent, the current candidate
            // is recorded and returned.
            method_getVolumePaths = sm.getClass().getMethod("getVolumePaths");
            method_getVolumeState = sm.getClass().getMethod("getVolumeState", String.class);
        } catch (NoSuchMethodException e) {
            recordAppFileDirectory(datapath, path);
            return path;
        }

        if (method_getVolumePaths != null && method_getVolumeState != null) {
            try {
                // Any reflection or cast failure ends the scan early and keeps the best candidate
                // found so far.
                String[] paths = (String[])method_getVolumePaths.invoke(sm);
                for (int i = 0; i < paths.length; ++i) {
                    Log.d(TAG, "locateAppFileDirectory, iterate volume: " + paths[i]);
                    String status = (String)method_getVolumeState.invoke(sm, paths[i]);
                    if (status.equals(Environment.MEDIA_MOUNTED)) {
                        long volumesize = getVolumeSize(paths[i]);
                        Log.d(TAG, "locateAppFileDirectory, volume size: " + String.valueOf(volumesize));
                        // The test is strictly greater, so a volume with equal free space does not
                        // replace the candidate.
                        if (volumesize > currMaxSize) {
                            File dir = new File(paths[i]);
                            if (dir.canWrite()) {
                                File subdir = new File(dir, this.getPackageName());
                                subdir.mkdirs();
                                // The candidate becomes <volume>/<package name>, not the volume
                                // root.
                                path = subdir.getPath();
                                currMaxSize = volumesize;
                                Log.d(TAG, "locateAppFileDirectory, create directory: " + path);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }

        // The winning path is kept in the stamp, so the next launch reuses it while it stays
        // writable.
        recordAppFileDirectory(datapath, path);

        return path;
    }

    /**
     * Overwrites the stamp with path; an I/O failure only prints a stack trace, so the next launch
     * repeats the search.
     */
    private void recordAppFileDirectory(String datapath, String path) {
        File file = new File(datapath, APP_FILE_DIRECTORY_STAMP);
        try {
            FileWriter writer = new FileWriter(file);
            writer.write(path);
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private boolean checkExternalStorageEnough(long size) {
        long bytesAvailable = 0;
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                bytesAvailable = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
            } else {
                // The product is taken in long, e.g. 1,000,000 blocks of 4096 bytes is
                // 4,096,000,000, above the int range.
                bytesAvailable = (long)stat.getAvailableBlocks() * stat.getBlockSize();
            }
        } catch (Exception e) {

        }
        return bytesAvailable >= size;
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private long getVolumeSize(String path) {
        long size = 0;
        try {
            StatFs stat = new StatFs(path);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                size = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
            } else {
                // Widened to long before multiplying, as in checkExternalStorageEnough.
                size = (long)stat.getAvailableBlocks() * stat.getBlockSize();
            }
        } catch (Exception e) {
        }
        return size;
    }

    // Activity pause
    @Override
    protected void onPause(){
        Log.d(TAG, "native activity onPause");
        super.onPause();
        channel.onPause();
        // Sensor updates stop while paused; onResume registers again.
        sensorManager.unregisterListener(this);
    }

    // Activity start
    @Override
    protected void onStart() {
        Log.d(TAG, "native activity onStart");
        super.onStart();
        channel.onStart();
    }

    @Override
    protected void onRestart() {
        Log.d(TAG, "native activity onRestart");
        super.onRestart();
        channel.onRestart();
    }

    // Activity stop
    @Override
    protected void onStop() {
        Log.d(TAG, "native activity onStop");
        super.onStop();
        channel.onStop();
    }

    // Activity destroy
    @Override
    protected void onDestroy() {
        Log.d(TAG, "native activity onDestroy");
        // Ends the process without calling super.onDestroy, so none of the static state above
        // outlives the activity.
        System.exit(0);
    }

    // Activity resume
    @Override
    protected void onResume() {
        Log.d(TAG, "native activity onResume");
        super.onResume();
        channel.onResume();
        setNavigationBarVisibility();
        // Readings arrive at the normal rate in onSensorChanged until onPause unregisters.
        sensorManager.registerListener(this, illuminanceSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    // Activity result
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d(TAG, "native activity onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // photo sees the result first; channel gets it only when photo returns false.
        if(!photo.onActivityResult(requestCode, resultCode, data)) {
            channel.onActivityResult(requestCode, resultCode, data);
        }
    }

    //sdk
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.d(TAG, "native activity onWindowFocusChanged");
        super.onWindowFocusChanged(hasFocus);
        channel.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Regaining focus reapplies immersive mode.
            setNavigationBarVisibility();
        }
    }

    //sdk
    @Override
    public void onConfigurationChanged(Configuration config) {
        Log.d(TAG, "native activity onConfigurationChanged");
        super.onConfigurationChanged(config);
        channel.onConfigurationChanged(config);
        // The splash is updated only when the new orientation is landscape.
        if(config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            SplashDialog.onConfigurationChanged(this);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        Log.d(TAG, "native activity onAccuracyChanged");
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        Log.d(TAG, "native activity onSensorChanged");
        if (event.sensor == illuminanceSensor) {
            // values[0] of a light sensor event is the ambient light level in lux.
            platform.setIlluminance(event.values[0]);
        }
    }

    //sdk
    @Override
    public void onNewIntent(Intent intent) {
        Log.d(TAG, "native activity onNewIntent");
        super.onNewIntent(intent);
        channel.onNewIntent(intent);
    }

    //sdk
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "native activity onSaveInstanceState");
        super.onSaveInstanceState(outState);
        channel.onSaveInstanceState(outState);
    }

    //sdk
    @Override
    public void onBackPressed() {
        Log.d(TAG, "native activity onBackPressed");
        super.onBackPressed();
        channel.onBackPressed();
    }

    @Override
    @SuppressLint("Override")
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // channel receives every permission result; only results with REQUEST_RECORDING go on to
        // Platform.
        channel.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_RECORDING) {
            return;
        } else {
            Log.d(
                    TAG,
                    "native activity onRequestPermissionsResult: Received response for "
                            + "recording permission request.");

            // An empty grantResults, which an interrupted request produces, is reported as
            // PERMISSION_DENIED.
            Platform.OnRequestPermissionsResult("RECORD", grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED);
            return;
        }
    }

    // request permission
    static void requestPermission(String key) {
        int requestCode = REQUEST_RECORDING;
        String permission = key;
        if(key.equals("RECORD")) {
            permission = Manifest.permission.RECORD_AUDIO;
        }

        if(!queryPermission(permission)) {
            Log.d(TAG, "native activity request CameraPermission: not PERMISSION_GRANTED");
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    instance, permission)) {

                Log.d(TAG, "native activity shouldShowRequestPermissionRationale: YES");
                ActivityCompat.requestPermissions(instance,
                        new String[]{permission}, requestCode);
            } else {
                // start permission Activity
                Log.d(TAG, "native activity shouldShowRequestPermissionRationale: NO");
                ActivityCompat.requestPermissions(instance,
                        new String[]{permission}, requestCode);
            }
        } else {
            // An already granted permission is reported at once with PERMISSION_GRANTED, under the
            // resolved name, e.g. RECORD_AUDIO's manifest name rather than "RECORD".
            Platform.OnRequestPermissionsResult(permission, PackageManager.PERMISSION_GRANTED);
            Log.d(TAG, "native activity requestCameraPermission: PERMISSION_GRANTED");
        }
    }

    /**
     * Below Android M, or with a target SDK below 23, permissions are granted at install and the
     * answer is always true; e.g. targetSdkVersion 19 returns true without checking.
     */
    static boolean queryPermission(String key) {
        String permission = key;
        if(key.equals("RECORD")) {
            permission = Manifest.permission.RECORD_AUDIO;
        }

        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && targetSdkVersion >= Build.VERSION_CODES.M) {
            result = false;
            if (ActivityCompat.checkSelfPermission(instance, permission)
                    == PackageManager.PERMISSION_GRANTED) {
                result = true;
            }
        }
        return result;
    }

    // Patch Repair
    public void onClickPatchRepair(View v)
    {
        Log.d(TAG,"onClickPatchRepair");
        // Public with a View parameter, the form a layout onClick attribute needs; it forwards the
        // tap to Platform.OnPatcherRepair.
        Platform.OnPatcherRepair();
    }

    /**
     * Carries the hint text and progress to the UI thread, where SplashDialog draws them.
     */
    public static class ShowPatcherHintRunnable implements Runnable{
        String _tip;
        String _progress;
        public ShowPatcherHintRunnable(String tip, String progress)
        {
            _tip = tip;
            _progress = progress;
        }

        @Override
        public void run(){
            SplashDialog.showPatcherHint(_tip, _progress);
        }
    }

    /**
     * Carries the repair tip to the UI thread for SplashDialog.
     */
    public static class ShowPatcherRepairRunnable implements Runnable{
        String _tip;
        public ShowPatcherRepairRunnable(String tip)
        {
            _tip = tip;
        }

        @Override
        public void run(){
            SplashDialog.showPatcherRepair(_tip);
        }
    }

    /**
     * Replaces any patcher alert on screen with a new one whose buttons report 1 for confirm and 0
     * for cancel to Platform.OnPatcherAlert.
     */
    public static class ShowPatcherAlertRunnable implements Runnable{
        String _msg;
        String _title;
        public ShowPatcherAlertRunnable(String msg, String title)
        {
            _msg = msg;
            _title = title;
        }
        @Override
        public void run(){
            // dismiss does not fire the cancel listener, so the replaced alert reports nothing.
            if(alertdialog != null)
                alertdialog.dismiss();
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(instance);
            alertDialogBuilder.setPositiveButton(R.string.messiah_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Platform.OnPatcherAlert(1);
                }
            });
            alertDialogBuilder.setNegativeButton(R.string.messiah_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Platform.OnPatcherAlert(0);
                }
            });

            alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Back answers as the cancel button does.
                    Platform.OnPatcherAlert(0);
                }
            });

            alertDialogBuilder.setMessage(_msg).setTitle(_title);
            alertdialog = alertDialogBuilder.create();
            // Outside touches do not close it; Back cancels it, which answers 0.
            alertdialog.setCanceledOnTouchOutside(false);
            alertdialog.show();
        }
    }

    static void showPatcherHint(String tip, String progress)
    {
        // Each patcher helper posts its work with runOnUiThread, so it can be called from any
        // thread; the work runs at once when the caller is already on the UI thread.
        instance.runOnUiThread(new ShowPatcherHintRunnable(tip, progress));
    }

    static void showPatcherAlert(String msg, String title)
    {
        instance.runOnUiThread(new ShowPatcherAlertRunnable( msg, title));
    }

    /**
     * Clears the field after dismissing, so a later showPatcherAlert does not dismiss the same
     * dialog again.
     */
    static void closePatcherAlert()
    {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (alertdialog != null) {
                    alertdialog.dismiss();
                    alertdialog = null;
                }
            }
        });
    }

    static void showPatcherRepair(String tip)
    {
        instance.runOnUiThread(new ShowPatcherRepairRunnable(tip));
    }

    /**
     * Parses space-separated millisecond values into a pattern: the first value is a delay, then
     * on and off times alternate. E.g. "0 200 100 200" buzzes 200, pauses 100, buzzes 200. Repeat
     * index -1 plays it once, and a value that is not a number ends the call silently in the
     * catch.
     */
    static void vibrate(String param) {
        try {
            String[] args = param.split(" ");
            if (args.length >= 1) {
                Vibrator vibrator = (Vibrator)instance.getSystemService(Context.VIBRATOR_SERVICE);
                long[] pattern = new long[args.length];
                for (int i = 0; i < args.length; i++) {
                    pattern[i] = Long.parseLong(args[i]);
                }

                vibrator.vibrate(pattern, -1);
            }
        } catch (Exception e) {
        }
    }

    static String getAdvertisingId() {
        // Delegates to the channel component created in onCreate.
        return channel.getAdvertisingId();
    }

    /**
     * Implemented in the native library loaded above and called at the start of onCreate.
     */
    public static native void NativeRegisterClass();
}
