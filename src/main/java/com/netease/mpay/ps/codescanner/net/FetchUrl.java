/*
 * Containers for one HTTP exchange: FetchUrlResponse carries status code, body bytes and headers,
 * and FetchUrlException pairs a numeric error code with its message.
 */
package com.netease.mpay.ps.codescanner.net;

import java.util.HashMap;

public class FetchUrl {

	public static class FetchUrlResponse {
		public int code;
		// null when the response had no body.
		public byte[] content;
		public HashMap<String, String> headers;
	}

	public static class FetchUrlException extends Exception {
		private static final long serialVersionUID = 1L;
		public int code;

		public FetchUrlException(int code, String message) {
			super(message);
			this.code = code;
		}
	}
}
