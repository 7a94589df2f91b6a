/*
 * Fixed SDK identifiers and limits; VERSION_CODE is SDK_VERSION with "a" prepended. Beside them
 * sit two network timeouts and a device-type cap.
 */
package com.netease.mpay.ps.codescanner;

public class Consts {
	public static final String SDK_VERSION = "1.5.0";
	public static final String SDK_NAME = "NeteaseMpayCodeScanner";
	public static final String VERSION_CODE = "a" + SDK_VERSION;
	public static final int SOCKET_TIMEOUT = 10000;
	public static final int CONNECTION_TIMEOUT = 10000;
	public static final int DEVICE_TYPE_LIMIT = 50;
}
