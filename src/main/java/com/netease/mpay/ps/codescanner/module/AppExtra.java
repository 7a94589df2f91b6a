/*
 * Holds six strings about the app and device, set once by the constructor and left public, and is
 * Serializable so it can travel as one object.
 */
package com.netease.mpay.ps.codescanner.module;

import java.io.Serializable;

public class AppExtra implements Serializable {
    private static final long serialVersionUID = 6679031982038319029L;
    public String extra;
    public String extraUniData;
    public String sdkJsonData;
    public String udid;
    public String version;
    public String channel;

    /**
     * Arguments come in a different order from the fields; since all are strings, swapped
     * arguments still compile.
     */
    public AppExtra(String udid, String channel, String version, String sdkJsonData, String extra, String extraUniData) {
        this.udid = udid;
        this.channel = channel;
        this.version = version;
        this.sdkJsonData = sdkJsonData;
        this.extra = extra;
        this.extraUniData = extraUniData;
    }
}
