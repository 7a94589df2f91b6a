// Stand-in for the crash reporting SDK's report (com.netease.androidcrashhandler.MyPostEntity): the
// URL a report goes to, its form params and its files, written as a multipart/form-data body.
package com.netease.androidcrashhandler;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class MyPostEntity {
    private String url = "";
    private final Map<String, String> params = new LinkedHashMap<>();
    /** By file name: {content, mime type}. A second file of the same name replaces the first. */
    private final Map<String, String[]> files = new LinkedHashMap<>();

    public MyPostEntity() {
    }

    /** A copy: later changes to either entity do not reach the other. */
    public MyPostEntity(MyPostEntity other) {
        synchronized (other) {
            url = other.url;
            params.putAll(other.params);
            files.putAll(other.files);
        }
    }

    public synchronized void setURL(String url) {
        this.url = url == null ? "" : url;
    }

    synchronized String getURL() {
        return url;
    }

    public synchronized void setParam(String key, String value) {
        if (key != null) params.put(key, value == null ? "" : value);
    }

    public synchronized void setFile(String content, String name, String mime) {
        if (name != null) files.put(name, new String[] {content == null ? "" : content, mime == null ? "text/plain" : mime});
    }

    /** The params and files as a multipart/form-data body with the given boundary. */
    synchronized byte[] toMultipart(String boundary) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> p : params.entrySet()) {
            sb.append("--").append(boundary).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"").append(p.getKey()).append("\"\r\n\r\n")
                    .append(p.getValue()).append("\r\n");
        }
        for (Map.Entry<String, String[]> f : files.entrySet()) {
            sb.append("--").append(boundary).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"file\"; filename=\"").append(f.getKey()).append("\"\r\n")
                    .append("Content-Type: ").append(f.getValue()[1]).append("\r\n\r\n")
                    .append(f.getValue()[0]).append("\r\n");
        }
        sb.append("--").append(boundary).append("--\r\n");
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }
}
