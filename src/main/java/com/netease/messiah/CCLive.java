/*
 * Drives one live-stream video player on behalf of the native game layer, which calls into it
 * through the native methods registered in initialize. StartLive builds an IjkMediaPlayer bound to
 * a game texture and wires its callbacks, and the pause, mute and option setters act on that
 * player until StopLive releases it. The player's redraw callback only raises the shared volatile
 * flag updated, and UpdateFrame, called by the game, consumes that flag to refresh the texture.
 * Other player events become "android:..." strings passed to OnNotify, and bitrate lists go to
 * OnVbrsUpdate. Live-message control and fetching go straight to the CCMsgSdk singleton.
 */
package com.netease.messiah;

import android.app.Activity;
import android.util.Log;

import com.CCMsgSdk.CCMsgSdk;

import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class CCLive
{
    /**
     * Used only to refuse StartLive while no activity was given.
     */
    private Activity mActivity = null;

    /**
     * Non-null from a successful StartLive until StopLive; every control method silently does
     * nothing while it is null.
     */
    public IjkMediaPlayer mPlayer = null;

    /**
     * Assigned by initialize, not the constructor, so getInstance logs and returns null until
     * initialize has run.
     */
    public static CCLive instance = null;
    /**
     * Volatile because the player's callback sets it while UpdateFrame reads and clears it;
     * several requests between two frames collapse into one texture update.
     */
    public static volatile boolean updated = false;

    static
    {
        System.loadLibrary("Game");
    }

    public CCLive(Activity activity)
    {
        mActivity = activity;
    }

    public static CCLive getInstance()
    {
        if ( instance == null)
        {
            Log.e("Messiah CCLive", "instance is null");
        }
        return instance;
    }

    public void initialize()
    {
        // Publishes this object before registering the native methods, so getInstance is non-null
        // from that point on.
        instance = this;
        NativeRegisterClass();
    }

    public void onDestroy()
    {
         StopLive();
    }

    public boolean IsSupportHardDec()
    {
       return !"".equals(IjkMediaPlayer.getPreferH264Decoder());
    }

    /**
     * Returns 1 only when a new player was built and StartPlay returned without throwing; it
     * returns 0 when the activity is null, when a player already exists (a second StartLive while
     * playing changes nothing), or when setup throws. The result of StartPlay is only logged, not
     * returned. tid is handed to the player as either a hardware-decode texture or a plain texture
     * id, chosen by enableHardDec.
     */
    public int StartLive(String urls, String urs, String url, String key, String vbr, String roomid, long uid, int tid, int net_free, boolean enableHardDec)
    {
        boolean bres = false;
        if ( mActivity==null)
            return bres?1:0;
        try {
            if (mPlayer==null)
            {
                Log.e("Messiah CCLive", "StartLive Begin : " + tid);
                mPlayer = new IjkMediaPlayer();
                mPlayer.setDevMode(0);
                mPlayer.setOnReUpdateTextureListener(mOnRequestRedraw);
                mPlayer.setOnGetVbrListListener(mOnGetVideoUrlListener);
                mPlayer.setNotifyIsFreeStreamListener(mNotifyIsFreeStreamListener);

                mPlayer.setOnErrorListener(mErrorListener);
                mPlayer.setOnCompletionListener(mCompListener);

                mPlayer.setOnReportStatics(mReportStatics);

                if (enableHardDec)
                {
                    mPlayer.setHardDecodeTexture(tid);
                    mPlayer.setMediaCodecEnabled(true);             //是否使用硬件解码功能
                    Log.e("Messiah CCLive", "StartLive OES");
                }
                else
                {
                    mPlayer.setTextureId(tid);
                    mPlayer.setMediaCodecEnabled(false);             //是否使用硬件解码功能
                    Log.e("Messiah CCLive", "StartLive Not OES");
               }
                int res = mPlayer.StartPlay(urls, urs, url, uid, key, vbr, roomid, false);
                Log.e("Messiah CCLive", "StartLive Begin res : " + res);
                bres = true;
            }
        } catch (Exception e) {
            Log.e("Messiah CCLive", "StartLive Failed" );
            // A half-set-up player is dropped, so the next StartLive can start afresh.
            if (mPlayer != null) {
                mPlayer.release();
                mPlayer = null;
            }
        }
        return bres?1:0;
    }

    public void UpdateFrame()
    {
        // The flag is cleared before the update, so a request raised while updateTextureContent
        // runs sets it again and is served on the next call instead of being lost.
        if (mPlayer!=null && updated)
        {
            updated = false;
            mPlayer.updateTextureContent();
        }
    }

    public void MuteLive(int mute)
    {
        if (mPlayer!=null)
        {
            mPlayer.setMuted(mute);
        }
    }

    /**
     * Clears the texture, bitrate, free-stream and error listeners before stopping and releasing;
     * a repeated call finds mPlayer null and does nothing.
     */
    public void StopLive()
    {
        if (mPlayer!=null)
        {
            mPlayer.setOnReUpdateTextureListener(null);
            mPlayer.setOnGetVbrListListener(null);
            mPlayer.setNotifyIsFreeStreamListener(null);
            mPlayer.setOnErrorListener(null);
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
            Log.e("Messiah CCLive", "StopLive");
        }
    }

    public void Pause(int pause)
    {
        if (mPlayer!=null)
        {
            // 0 resumes playback through start; any other value pauses.
            if (pause==0)
            {
                mPlayer.start();
            }
            else
            {
                mPlayer.pause();
            }
        }
    }


    public void SetAvCodecOption(String opt_name, String opt_val)
    {
        if (mPlayer!=null)
        {
            mPlayer.setAvCodecOption(opt_name, opt_val);
        }
    }

    public void SetFrameDrop(int framedrop)
    {
        if (mPlayer!=null)
        {
            mPlayer.setFrameDrop(framedrop);
        }
    }

    private IMediaPlayer.OnRequestUpdateTexture mOnRequestRedraw = new IMediaPlayer.OnRequestUpdateTexture()
    {
        public void onRequestUpdateTexture()
        {
            updated = true;
        }
    };

    private IMediaPlayer.onGetVbrListListener mOnGetVideoUrlListener = new IMediaPlayer.onGetVbrListListener()
    {
        // Joins the list with semicolons and also passes its first entry, e.g. ["hd","sd"] gives
        // ("hd;sd", "hd"); an empty list gives two empty strings.
        public void setVbrList(List<String> vbrlist)
        {
            String vbr_info = "";
            String first_value = "";
            for (int i=0; i<vbrlist.size(); i++)
            {
                vbr_info += vbrlist.get(i);
                if (i<vbrlist.size()-1)
                {
                    vbr_info += ";";
                }
                if (i==0)
                {
                    first_value = vbrlist.get(0);
                }
            }
            OnVbrsUpdate(vbr_info, first_value);
        }
    };

    private IMediaPlayer.onNotifyIsFreeStreamListener mNotifyIsFreeStreamListener = new IMediaPlayer.onNotifyIsFreeStreamListener()
    {
        public void notifyIsFreeStream(int isfree)
        {
            // Sends e.g. "android:netfree:1" to the native side.
            OnNotify("android:netfree:" + isfree);
        }
    };

    private IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener()
    {
        public boolean onError(IMediaPlayer pl, int what, int extra)
        {
            Log.e("Messiah CCLive", "OnErrorListener : " + what + ":" + extra);
            // Error codes are flattened into one string, e.g. what 1 and extra -5 give
            // "android:error:1:-5".
            OnNotify("android:error:"+ what+":"+extra);
            return true;
        }
    };

    private IMediaPlayer.OnCompletionListener mCompListener = new IMediaPlayer.OnCompletionListener()
    {
        public void onCompletion(IMediaPlayer pl)
        {
            OnNotify("android:finish:1");
        }
    };

    private IMediaPlayer.onReportStatics mReportStatics = new IMediaPlayer.onReportStatics()
    {
        public void reportHttpStatics(String status)
        {
            OnNotify("android:url:"+status);
        }
    };

    public int ControlLiveMsg(String subcmd, int value)
    {
        return CCMsgSdk.shareInstance().control(subcmd, value);
    }

    /**
     * Converts the fetched message list to an array for the native caller.
     */
    public Object[] FetchMessage()
    {
        return CCMsgSdk.shareInstance().fetchMessage().toArray();
    }

    public static native void NativeRegisterClass();
    public static native void OnVbrsUpdate(String urlinfo, String firsturl);
    public static native void OnNotify(String msg);
}
