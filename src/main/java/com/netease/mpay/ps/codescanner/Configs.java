/*
 * Holds a mutable debug switch and the prefix for API request addresses.
 */
package com.netease.mpay.ps.codescanner;

public class Configs {
	public static boolean DEBUG_MODE = false;
	public static final String API_PREFIX = "https://gateway.example/mpay";
}
