/*
 * QRCodeRaw subtype for login that carries just the uuid given at construction.
 */
package com.netease.mpay.ps.codescanner.module;

public class QRCodeLoginRaw extends QRCodeRaw {
    public String uuid;

    public QRCodeLoginRaw(String uuid) {
        this.uuid = uuid;
    }
}
