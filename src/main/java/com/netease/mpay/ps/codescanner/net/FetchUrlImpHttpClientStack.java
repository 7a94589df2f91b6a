/*
 * Performs one HTTP GET or POST through Apache HttpClient and packs the status code, body bytes
 * and response headers into a FetchUrl.FetchUrlResponse. Each call builds a fresh client with the
 * given connect and socket timeouts. It then builds the request from the method code, applies the
 * headers and executes the request. Failures become FetchUrl.FetchUrlException with numeric codes:
 * 7 for a URL the request constructor rejects, 5 for an unknown method, 4 for protocol errors and
 * 3 for other I/O errors, while SSL peer failures go through handleSSLException.
 */
package com.netease.mpay.ps.codescanner.net;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class FetchUrlImpHttpClientStack extends FetchUrlStack {

	public FetchUrlImpHttpClientStack() {
		
	}
	
	@Override
	protected FetchUrl.FetchUrlResponse fetchUrlRaw(int method, String url,
			HashMap<String, String> headers, byte[] post_data, int connection_timeout, int socket_timeout)
			throws FetchUrl.FetchUrlException{
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, connection_timeout);
		HttpConnectionParams.setSoTimeout(httpParams, socket_timeout);
		// Because the client is created per call, no connections or cookie store are shared
		// between calls.
		HttpClient httpclient = new DefaultHttpClient(httpParams);
		HttpUriRequest req = null;
		try {
			// 1 = POST, 0 = GET
			if(method == 1) {
				HttpPost post_req = new HttpPost(url);
				// A null or zero-length body gives a POST with no entity, so no body bytes are
				// sent.
				if(post_data != null && post_data.length != 0) {
					post_req.setEntity(new ByteArrayEntity(post_data));
				}
				req = post_req;
			} else if(method == 0) {
				req = new HttpGet(url);
			} else {
				throw new FetchUrl.FetchUrlException(5, "" + method + " is not a valid request method");
			}
		}catch(IllegalArgumentException e) {
			// The HttpPost and HttpGet constructors parse the url and throw
			// IllegalArgumentException for a string that is not a valid URI, which is reported
			// here as code 7.
			throw new FetchUrl.FetchUrlException(7, "Illegal character in url address: " + url);
		}
		

		if(headers != null && headers.size() > 0) {
			for(Map.Entry<String, String> header : headers.entrySet()) {
				// setHeader replaces any earlier header of the same name, and the HashMap already
				// holds one value per name.
				req.setHeader(header.getKey(), header.getValue());
			}
		}
		try{
			HttpResponse resp = httpclient.execute(req);
			int status_code = resp.getStatusLine().getStatusCode();
			HttpEntity entity = resp.getEntity();
			byte[] content = null;
	        // A response without an entity leaves content null rather than an empty array.
	        InputStream istream = entity != null ? entity.getContent() : null;
	        if(istream!=null) {
	            content = Utils.inputStreamToByteArray(istream);
	        }
	        FetchUrl.FetchUrlResponse ret = new FetchUrl.FetchUrlResponse();
	        ret.code = status_code;
	        ret.content = content;
	        ret.headers = new HashMap<String, String>();
	        for(Header h : resp.getAllHeaders()) {
	        	// If a header name repeats in the response, the later value overwrites the earlier
	        	// one in the map.
	        	ret.headers.put(h.getName(),h.getValue());
	        }
	        return ret;
		} catch (ClientProtocolException e) {
			throw new FetchUrl.FetchUrlException(4, e.getMessage());
		} catch(SSLPeerUnverifiedException e){
			// This is caught before the IOException branch because SSLPeerUnverifiedException
			// extends IOException, so SSL peer failures reach handleSSLException instead of
			// becoming code 3.
			throw handleSSLException(e);
		} catch (IOException e) {
			throw new FetchUrl.FetchUrlException(3, e.getMessage());
		}
	}

}
