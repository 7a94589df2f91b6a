// Stand-in for the crash reporting SDK's uploader (com.netease.androidcrashhandler.MyNetworkUtils):
// sends a report as a multipart HTTP POST (java.net.HttpURLConnection) to the report's URL, with the
// engine and resource versions known at the time of the call. No address is built in: a report
// without a URL is dropped.
package com.netease.androidcrashhandler;

import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyNetworkUtils {
    private static final String TAG = "AndroidCrashHandler";

    private final AndroidCrashHandler handler;
    private final MyPostEntity defaultEntity = new MyPostEntity();
    /** Reports from post and postScriptError are sent off the caller's thread, one at a time. */
    private final ExecutorService sender = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "crashhandler-post");
        t.setDaemon(true);
        return t;
    });

    MyNetworkUtils(AndroidCrashHandler handler) {
        this.handler = handler;
    }

    /** The entity every report starts from; params set on it go with every later report. */
    public MyPostEntity getDefaultPostEntity() {
        return defaultEntity;
    }

    public void post(MyPostEntity entity) {
        final MyPostEntity report = prepare(entity);
        sender.execute(() -> send(report));
    }

    /** As post, marked as a script error (error_type SCRIPT). */
    public void postScriptError(MyPostEntity entity) {
        final MyPostEntity report = prepare(entity);
        report.setParam("error_type", "SCRIPT");
        sender.execute(() -> send(report));
    }

    /** A copy of the entity with the versions as they are now. */
    MyPostEntity prepare(MyPostEntity entity) {
        MyPostEntity report = new MyPostEntity(entity);
        report.setParam("engine_version", handler.getEngineVersion());
        report.setParam("res_version", handler.getResVersion());
        return report;
    }

    /** Sends the report on the calling thread; answers the HTTP status, or -1 when it was not sent. */
    int send(MyPostEntity report) {
        String url = report.getURL();
        if (url.isEmpty()) {
            Log.w(TAG, "no upload url, report dropped");
            return -1;
        }
        String boundary = "----crash" + UUID.randomUUID().toString().replace("-", "");
        byte[] body = report.toMultipart(boundary);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            conn.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            int code = conn.getResponseCode();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in != null) {
                byte[] buf = new byte[1024];
                while (in.read(buf) != -1) {
                }
                in.close();
            }
            Log.d(TAG, "report posted to " + url + ": " + code);
            return code;
        } catch (Exception e) {
            Log.w(TAG, "report post failed: " + e);
            return -1;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
