/*
 * Performs one HTTP request through java.net.HttpURLConnection and returns the status, body bytes
 * and response headers as a FetchUrl.FetchUrlResponse. openConnection applies the timeouts and
 * turns off caching. fetchUrlRaw then sets the method, adds the headers and writes any body. It
 * reads the status, then reads the body from the normal stream or, when that throws, from the
 * error stream. Exceptions are mapped to FetchUrl.FetchUrlException codes, and SSL errors are
 * passed to handleSSLException.
 */
package com.netease.mpay.ps.codescanner.net;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;

public class FetchUrlImpHurlStack extends FetchUrlStack {

	@Override
	protected FetchUrl.FetchUrlResponse fetchUrlRaw(int method, String url,
			HashMap<String, String> headers, byte[] data, int connection_timeout, int socket_timeout)
			throws FetchUrl.FetchUrlException {
		try {
			HttpURLConnection connection = openConnection(url, connection_timeout, socket_timeout);
			// 1 = POST, 0 = GET
			if(method == 1) {
				connection.setRequestMethod("POST");
			} else if(0 == method) {
				connection.setRequestMethod("GET");
			}
			if(headers != null && headers.size() > 0) {
				for(String headerName : headers.keySet()) {
					// addRequestProperty appends a value, so a name already set in openConnection,
					// such as Accept-Charset, gets a second value instead of being replaced.
					connection.addRequestProperty(headerName, headers.get(headerName));
				}
			}
			if(data != null) {
				// The body must be written before getResponseCode, because asking for the response
				// is what completes the request.
				connection.setDoOutput(true);
				DataOutputStream out = new DataOutputStream(connection.getOutputStream());
				out.write(data);
				out.close();
			}
			FetchUrl.FetchUrlResponse response = new FetchUrl.FetchUrlResponse();
            response.code = connection.getResponseCode();
            if (response.code == -1) {
            	// getResponseCode returns -1 when the reply is not valid HTTP, and rethrowing it
            	// as IOException sends it to code 3 below.
            	throw new IOException("Could not retrieve response code from HttpUrlConnection.");
            }
            InputStream istream;
            try{
            	// getInputStream throws for error statuses such as 404, so the body is read from
            	// the error stream instead; if that is also null, content stays null.
            	istream = connection.getInputStream();
            } catch(IOException e) {
            	istream = connection.getErrorStream();
            }
           
            
            if(istream!=null) {
            	response.content = Utils.inputStreamToByteArray(istream);
            }
            response.headers = new HashMap<String, String>();

            Map<String, List<String>> respHeaders = connection.getHeaderFields();
            for (Map.Entry<String, List<String>> respHeader: respHeaders.entrySet()) {
            	// getHeaderField returns only the last value of a repeated header, and the status
            	// line appears in getHeaderFields under a null key.
            	response.headers.put(respHeader.getKey(),connection.getHeaderField(respHeader.getKey()));
            }

            return response;
		} catch (SSLException e) {
			// This is caught first because SSLException is a subclass of IOException.
			throw handleSSLException(e);
		} catch (UnsupportedEncodingException e) {
			throw new FetchUrl.FetchUrlException(1, e.getMessage());
		} catch (ProtocolException e) {
			throw new FetchUrl.FetchUrlException(4, e.getMessage());
		} catch (IllegalAccessError e) {
			throw new FetchUrl.FetchUrlException(3, e.getMessage());
		} catch (NullPointerException e) {
			throw new FetchUrl.FetchUrlException(9, e.getMessage());
		} catch (IOException e) {
			throw new FetchUrl.FetchUrlException(3, e.getMessage());
		}catch(IllegalStateException e){
			throw new FetchUrl.FetchUrlException(2, e.getMessage());
		}
		
	}

	
	private HttpURLConnection openConnection(String url,int connection_timeout, int socket_timeout) throws IOException {

		// new URL throws MalformedURLException, an IOException, for a bad url, and fetchUrlRaw
		// maps that to code 3.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestProperty("Accept-Charset", "UTF-8");
		connection.setConnectTimeout(connection_timeout);
		connection.setReadTimeout(socket_timeout);
		connection.setUseCaches(false);
		connection.setDoInput(true);

        return connection;
    }
}
