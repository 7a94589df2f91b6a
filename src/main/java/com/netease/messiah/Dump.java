/*
 * Sets up crash reporting for the game and forwards its error reports, extra parameters and
 * resource version to AndroidCrashHandler. initialize reads a project id, app key, engine version
 * and upload URL from the assets through native calls. When the first three are all empty it only
 * registers the native methods and leaves isInitialized false, so every reporting method drops its
 * call and the device-info methods return "" or null. Otherwise it configures the handler's
 * default post entity, installs a crash callback that attaches the native script stack, starts the
 * handler and sets isInitialized. Each reporting method queues one of the inner Runnable classes
 * on the UI thread, so the work happens after the call returns.
 */
package com.netease.messiah;

import android.app.Activity;
import android.content.res.AssetManager;
import android.util.Log;

import com.netease.androidcrashhandler.AndroidCrashHandler;
import com.netease.androidcrashhandler.DeviceInfo;
import com.netease.androidcrashhandler.MyCrashCallBack;
import com.netease.androidcrashhandler.MyNetworkUtils;
import com.netease.androidcrashhandler.MyPostEntity;

import java.util.Map;

public class Dump
{
    /**
     * Source of the asset manager, the UI thread used by every reporting method and the package
     * manager queried in getDeviceInfo.
     */
    private Activity m_activity;

    private static final String TAG = "Messiah Dump";
    /**
     * Set by initialize; getInstance only logs and returns null before then.
     */
    public static Dump instance = null;
    /**
     * Gate checked by every public reporting method; it becomes true at the end of the configured
     * path, even when startCrashHandle threw, since that exception is caught and logged.
     */
    public static boolean isInitialized = false;

    static
    {
        System.loadLibrary("Game");
    }

    public static Dump getInstance()
    {
        Log.d(TAG, "getInstance");
        if ( instance == null )
            Log.d(TAG, "instance is null");
  
        return instance;
    }

    public Dump( Activity activity )
    {
        m_activity = activity;
    }

    public void initialize()
    {
        instance = this;

        AssetManager assetMgr = m_activity.getAssets();
        String projectid = NativeGetProjectId(assetMgr);
        String appkey = NativeGetAppKey(assetMgr);
        String engineversion = NativeGetEngineVersion(assetMgr);

        // Setup is skipped only when all three values are empty; if any one is present, e.g. a
        // project id with an empty app key, the handler starts with the empty value as its param.
        if ("".equals(projectid) && "".equals(appkey) && "".equals(engineversion) )
        {
            NativeRegisterClass();
            return;
        }

        AndroidCrashHandler mCrashHandler = AndroidCrashHandler.getInstance();
        MyNetworkUtils mMyNetworkUtils = mCrashHandler.getNetworkUtils();
        MyPostEntity aPostEntity = mMyNetworkUtils.getDefaultPostEntity();
        // At crash time the callback looks up the singleton's default entity again and attaches
        // the native script stack as a file named "<identity>.stack".
        mCrashHandler.setCallBack(new MyCrashCallBack(){
            @Override    
            public void crashCallBack()
            {
                Log.d(TAG, "on crash callback");
                String identity = AndroidCrashHandler.getInstance().getCrashIdentity();
                MyPostEntity aEntity = AndroidCrashHandler.getInstance().getNetworkUtils().getDefaultPostEntity();
                String script = NativeGetScriptStack();
                aEntity.setFile(script, identity + ".stack", "text/plain");
            }
        });

        final String uploadurl = NativeGetUploadUrl(assetMgr);
        Log.d(TAG, projectid);
        Log.d(TAG, engineversion);
        Log.d(TAG, uploadurl);
        // An empty URL keeps whatever URL the default entity already had.
        if ( !uploadurl.equals("") )
            aPostEntity.setURL(uploadurl);
        aPostEntity.setParam("project", projectid);
        aPostEntity.setParam("appkey", appkey);
        mCrashHandler.setEngineVersion(engineversion);
        try
        {
            mCrashHandler.startCrashHandle(m_activity);
        }
        catch (Exception e)
        {
            Log.d(TAG, "fail to start crash hunter");
        }

        isInitialized = true;
        // Called on both the skipped and the configured path, and last, so the native methods are
        // registered after the handler is set up.
        NativeRegisterClass();
    }

    public void setEntityParam(String key, String value)
    {
        // Before initialization, or when setup was skipped, the parameter is silently discarded
        // rather than kept for later.
        if ( isInitialized )
        {
            m_activity.runOnUiThread(new EntityParamRunnable(key, value));
        }
    }

    public void postScriptError(String filename, String traceback)
    {
        if ( isInitialized )
        {
            m_activity.runOnUiThread(new PostScriptErrorRunnable(filename, traceback));
        }
    }

    public void postScriptErrorWithIdentifier(String identifier, String traceback)
    {
        if ( isInitialized )
        {
            m_activity.runOnUiThread(new PostScriptErrorWithIdentifierRunnable(identifier, traceback));
        }
    }

    public void postOther(String title, String msg)
    {
        Log.d(TAG, "postOther");
        if ( isInitialized )
        {
            m_activity.runOnUiThread(new PostOtherRunnable(title, msg));
        }
    }

    public void postOtherWithIdentifier(String identifier, String msg)
    {
        Log.d(TAG, "postOtherWithIdentifier");
        if ( isInitialized )
        {
            m_activity.runOnUiThread(new PostOtherWithIdentifierRunnable(identifier, msg));
        }
    }

    public void setResVersion(String resversion)
    {
        if ( isInitialized )
        {
            m_activity.runOnUiThread(new SetResVersionRunnable(resversion));
        }
    }

    public String getDeviceInfo()
    {
        if ( !isInitialized )
            return "";

        try
        {
            DeviceInfo deviceinfo = DeviceInfo.getInstance();
            String infostr = deviceinfo.getDeviceInfoStr(m_activity);
            if (infostr==null)
                infostr = "";

            if( m_activity.getPackageManager().hasSystemFeature("org.chromium.arc.device_management") )
            {
                infostr += "@chromebook";
            }
            return infostr;
        }catch (Exception e)
        {
        }
        return "";
    }

    /**
     * Returns null both when uninitialized and when reading the device info throws.
     */
    public Map<String, String> getDeviceInfoDict()
    {
        if ( isInitialized )
        {
            try
            {
                DeviceInfo deviceinfo = DeviceInfo.getInstance();
                return deviceinfo.getDeviceInfo();
            }catch (Exception e)
            {
            }
        }
        return null;
    }

    /**
     * Sets the parameter on the handler's default entity itself, unlike the posting runnables,
     * which build a new entity from it first.
     */
    public class EntityParamRunnable implements Runnable
    {
        String _key;
        String _param;
        public EntityParamRunnable(String key, String param)
        {
            _key = key;
            _param = param;
        }

        public void run()
        {
            Log.d(TAG, "setEntityParam");
            AndroidCrashHandler mCrashHandler = AndroidCrashHandler.getInstance();
            MyNetworkUtils mMyNetworkUtils = mCrashHandler.getNetworkUtils();
            MyPostEntity aPostEntity = mMyNetworkUtils.getDefaultPostEntity();
            aPostEntity.setParam(_key, _param);
        }
    }

    /**
     * Builds a new entity from the default one and attaches the traceback as "<filename>.script",
     * e.g. "main" gives "main.script", sent through postScriptError.
     */
    public class PostScriptErrorRunnable implements Runnable
    {
        String _filename;
        String _traceback;
        public PostScriptErrorRunnable(String filename, String traceback)
        {
            _filename = filename;
            _traceback = traceback;
        }

        public void run()
        {
            Log.d(TAG, "postScriptError");
            AndroidCrashHandler mCrashHandler = AndroidCrashHandler.getInstance();
            MyNetworkUtils mMyNetworkUtils = mCrashHandler.getNetworkUtils();
            MyPostEntity aPostEntity = new MyPostEntity( mMyNetworkUtils.getDefaultPostEntity() );
            aPostEntity.setFile(_traceback, _filename + ".script", "text/plain");
            mMyNetworkUtils.postScriptError( aPostEntity );
        }
    }

    /**
     * Same as the script-error post, but the identifier serves both as the "identify" param and as
     * the file name stem.
     */
    public class PostScriptErrorWithIdentifierRunnable implements Runnable
    {
        String _identifier;
        String _traceback;
        public PostScriptErrorWithIdentifierRunnable(String identifier, String traceback)
        {
            _traceback = traceback;
            _identifier = identifier;
        }

        public void run()
        {
            Log.d(TAG, "postScriptErrorWithIdentifier");
            AndroidCrashHandler mCrashHandler = AndroidCrashHandler.getInstance();
            MyNetworkUtils mMyNetworkUtils = mCrashHandler.getNetworkUtils();
            MyPostEntity aPostEntity = new MyPostEntity( mMyNetworkUtils.getDefaultPostEntity() );
            aPostEntity.setParam("identify", _identifier);
            aPostEntity.setFile(_traceback, _identifier + ".script", "text/plain");
            mMyNetworkUtils.postScriptError( aPostEntity );
        }
    }

    /**
     * Marks the report with error_type OTHER, names the file "<title>.other" and sends it through
     * post rather than postScriptError.
     */
    public class PostOtherRunnable implements Runnable
    {
        String _title;
        String _msg;
        public PostOtherRunnable(String title, String msg)
        {
            _title = title;
            _msg = msg;
        }

        public void run()
        {
            Log.d(TAG, "postOther");
            AndroidCrashHandler mCrashHandler = AndroidCrashHandler.getInstance();
            MyNetworkUtils mMyNetworkUtils = mCrashHandler.getNetworkUtils();
            MyPostEntity aPostEntity = new MyPostEntity( mMyNetworkUtils.getDefaultPostEntity() );
            aPostEntity.setParam( "error_type", "OTHER" );
            aPostEntity.setFile(_msg, _title + ".other", "text/plain");
            mMyNetworkUtils.post( aPostEntity );
        }
    }

    /**
     * Combines the identifier handling of the script variant with the OTHER type and ".other" file
     * name of postOther.
     */
    public class PostOtherWithIdentifierRunnable implements Runnable
    {
        String _identifier;
        String _msg;
        public PostOtherWithIdentifierRunnable(String identifier, String msg)
        {
            _msg = msg;
            _identifier = identifier;
        }

        public void run()
        {
            Log.d(TAG, "postOtherWithIdentifier");
            AndroidCrashHandler mCrashHandler = AndroidCrashHandler.getInstance();
            MyNetworkUtils mMyNetworkUtils = mCrashHandler.getNetworkUtils();
            MyPostEntity aPostEntity = new MyPostEntity( mMyNetworkUtils.getDefaultPostEntity() );
            aPostEntity.setParam("identify", _identifier);
            aPostEntity.setParam( "error_type", "OTHER" );
            aPostEntity.setFile(_msg, _identifier + ".other", "text/plain");
            mMyNetworkUtils.post( aPostEntity );
        }
    }

    public class SetResVersionRunnable implements Runnable
    {
        String _version;

        public SetResVersionRunnable(String version)
        {
            _version = version;
        }

        /**
         * Forwards the version straight to the handler singleton; nothing on the post entity
         * changes.
         */
        public void run()
        {
            Log.d(TAG, "setResVersion");
            AndroidCrashHandler mCrashHandler = AndroidCrashHandler.getInstance();
            mCrashHandler.setResVersion(_version);
        }
    }

    /**
     * Implemented in the Game library loaded by the static block; the getters read their values
     * through the given AssetManager.
     */
    public static native void NativeRegisterClass();
    public static native String NativeGetAppKey(AssetManager assetMgr);
    public static native String NativeGetProjectId(AssetManager assetMgr);
    public static native String NativeGetEngineVersion(AssetManager assetMgr);
    public static native String NativeGetScriptStack();
    public static native String NativeGetUploadUrl(AssetManager assetMgr);
}
