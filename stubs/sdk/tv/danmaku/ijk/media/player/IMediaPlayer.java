// Stand-in for the ijkplayer live-stream player's IMediaPlayer (tv.danmaku.ijk.media.player), which
// is not here: only the calls and listener types that CCLive uses.
package tv.danmaku.ijk.media.player;

import java.util.List;

public interface IMediaPlayer {
    void start();

    void pause();

    void stop();

    void release();

    void setOnErrorListener(OnErrorListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnRequestUpdateTexture {
        void onRequestUpdateTexture();
    }

    interface onGetVbrListListener {
        void setVbrList(List<String> vbrlist);
    }

    interface onNotifyIsFreeStreamListener {
        void notifyIsFreeStream(int isfree);
    }

    interface onReportStatics {
        void reportHttpStatics(String status);
    }
}
