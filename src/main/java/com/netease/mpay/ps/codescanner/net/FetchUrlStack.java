/*
 * Base for HTTP back ends: a subclass performs the request in fetchUrlRaw and reports failures as
 * FetchUrlException, using handleSSLException to turn TLS errors into numeric codes.
 */
package com.netease.mpay.ps.codescanner.net;

import java.util.HashMap;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;

public abstract class FetchUrlStack {

	/**
	 * method: 0 = GET, 1 = POST. Both timeouts are in milliseconds.
	 */
	protected abstract FetchUrl.FetchUrlResponse fetchUrlRaw(int method, String url,
			HashMap<String, String> headers, byte[] data, int connection_timeout, int socket_timeout)
			throws FetchUrl.FetchUrlException;

	/**
	 * An unverified peer certificate gives code 10, any other SSL failure code 11.
	 */
	protected FetchUrl.FetchUrlException handleSSLException(SSLException e) {
		// The subclass test must come first, because SSLPeerUnverifiedException is itself an
		// SSLException and would otherwise fall through to code 11.
		if (e instanceof SSLPeerUnverifiedException) {
			return new FetchUrl.FetchUrlException(10, e.getMessage());
		}
		return new FetchUrl.FetchUrlException(11, e.getMessage());
	}
}
