// Stand-in for the ijkplayer live-stream player's IjkMediaPlayer (tv.danmaku.ijk.media.player), which
// is not here. It decodes nothing: StartPlay hands the stream list to the vbr listener, asks for one
// texture update and reports its statics; stop reports completion. The settings it is given are kept
// in public fields so that a test can read them, and so are the listeners.
package tv.danmaku.ijk.media.player;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IjkMediaPlayer implements IMediaPlayer {
    private static final int MEDIA_ERROR_UNKNOWN = 1;
    private static final int MEDIA_ERROR_IO = -1004;

    public int devMode;
    public int textureId = -1;
    public int hardDecodeTexture = -1;
    public boolean mediaCodecEnabled;
    public int muted;
    public int frameDrop;
    public int textureUpdates;
    /** "idle", "started", "paused", "stopped" or "released". */
    public String state = "idle";
    public final List<String> streams = new ArrayList<>();
    public final Map<String, String> avCodecOptions = new HashMap<>();

    public OnRequestUpdateTexture updateTextureListener;
    public onGetVbrListListener vbrListListener;
    public onNotifyIsFreeStreamListener freeStreamListener;
    public OnErrorListener errorListener;
    public OnCompletionListener completionListener;
    public onReportStatics staticsListener;

    /**
     * The constructor sets up nothing in this stub, unlike ijkplayer, whose IjkMediaPlayer
     * constructor loads its native libraries and creates the native player.
     */
    public IjkMediaPlayer() {
    }

    /** Name of a hardware H.264 decoder that Android lists, or "" when there is none. */
    public static String getPreferH264Decoder() {
        for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            if (info.isEncoder() || !isHardware(info)) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if ("video/avc".equalsIgnoreCase(type)) {
                    return info.getName();
                }
            }
        }
        return "";
    }

    private static boolean isHardware(MediaCodecInfo info) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return info.isHardwareAccelerated();
        }
        String name = info.getName().toLowerCase();
        return !name.startsWith("omx.google.") && !name.startsWith("c2.android.") && !name.contains(".sw.");
    }

    public void setDevMode(int mode) {
        devMode = mode;
    }

    public void setOnReUpdateTextureListener(OnRequestUpdateTexture listener) {
        updateTextureListener = listener;
    }

    public void setOnGetVbrListListener(onGetVbrListListener listener) {
        vbrListListener = listener;
    }

    public void setNotifyIsFreeStreamListener(onNotifyIsFreeStreamListener listener) {
        freeStreamListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnReportStatics(onReportStatics listener) {
        staticsListener = listener;
    }

    public void setHardDecodeTexture(int tid) {
        hardDecodeTexture = tid;
    }

    public void setTextureId(int tid) {
        textureId = tid;
    }

    public void setMediaCodecEnabled(boolean enabled) {
        mediaCodecEnabled = enabled;
    }

    /** Plays the streams listed in urls (separated by ';' or ','); answers 0, or -1 when it lists none. */
    public int StartPlay(String urls, String urs, String url, long uid, String key, String vbr, String roomid, boolean flag) {
        streams.clear();
        for (String s : (urls == null ? "" : urls).split("[;,]")) {
            if (!s.trim().isEmpty()) {
                streams.add(s.trim());
            }
        }
        if (streams.isEmpty()) {
            if (errorListener != null) {
                errorListener.onError(this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
            }
            return -1;
        }
        state = "started";
        if (vbrListListener != null) {
            vbrListListener.setVbrList(new ArrayList<>(streams));
        }
        if (updateTextureListener != null) {
            updateTextureListener.onRequestUpdateTexture();
        }
        if (staticsListener != null) {
            staticsListener.reportHttpStatics("stream=" + streams.get(0) + "&vbr=" + vbr + "&room=" + roomid + "&uid=" + uid);
        }
        return 0;
    }

    public void updateTextureContent() {
        textureUpdates++;
    }

    public void setMuted(int mute) {
        muted = mute;
    }

    public void setAvCodecOption(String name, String value) {
        avCodecOptions.put(name, value);
    }

    public void setFrameDrop(int framedrop) {
        frameDrop = framedrop;
    }

    @Override
    public void start() {
        // start and pause only record a state string here, while in ijkplayer they start and pause
        // native playback.
        state = "started";
    }

    @Override
    public void pause() {
        state = "paused";
    }

    @Override
    public void stop() {
        state = "stopped";
        // This stub reports completion on stop, unlike ijkplayer, where stop halts the native
        // player and onCompletion comes only when playback reaches its end.
        if (completionListener != null) {
            completionListener.onCompletion(this);
        }
    }

    @Override
    public void release() {
        state = "released";
        updateTextureListener = null;
        vbrListListener = null;
        freeStreamListener = null;
        errorListener = null;
        completionListener = null;
        staticsListener = null;
    }
}
