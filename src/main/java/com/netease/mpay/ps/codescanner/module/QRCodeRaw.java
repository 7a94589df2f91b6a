package com.netease.mpay.ps.codescanner.module;

/**
 * Base of the raw contents read from a scanned code (login or payment).
 */
public abstract class QRCodeRaw {
}
