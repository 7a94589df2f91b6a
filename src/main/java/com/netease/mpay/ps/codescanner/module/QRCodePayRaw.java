/*
 * QRCodeRaw subtype for payment that holds a uid and a dataId, taken uid first.
 */
package com.netease.mpay.ps.codescanner.module;

public class QRCodePayRaw extends QRCodeRaw {
    public String dataId;
    public String uid;

    public QRCodePayRaw(String uid, String dataId) {
        this.uid = uid;
        this.dataId = dataId;
    }
}
