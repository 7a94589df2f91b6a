/*
 * Helpers shared by the HTTP stacks that build a URL-encoded query string from name/value pairs
 * and read an InputStream fully into a byte array.
 */
package com.netease.mpay.ps.codescanner.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class Utils {
	static String encodeQs(ArrayList<NameValuePair> data) {
		String s = null;
		try {
			// UTF-8 is a charset every Java platform must support, so the null return from the
			// empty catch is not expected in practice.
			s = encodeQs(data,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			
		}
		return s;
	}

	static String encodeQs(ArrayList<NameValuePair> data,String paramsEncoding)throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for(int i = 0;i <data.size(); i ++) {
			NameValuePair kv = data.get(i);
			// pairs with a null value are skipped
			if(kv.getValue() != null) {
				// The separator goes only between kept pairs, so (a,"1"), (b,null), ("c d","x&y")
				// encode as a=1&c+d=x%26y.
				if(sb.length() != 0) {
					sb.append("&");
				}
				sb.append(URLEncoder.encode(kv.getName(), paramsEncoding));
				sb.append("=");
				sb.append(URLEncoder.encode(kv.getValue(), paramsEncoding));
			}
		}
		return sb.toString();
	}
	
	static byte[] inputStreamToByteArray(InputStream is) throws IOException{
    	ByteArrayOutputStream buffer =  new ByteArrayOutputStream();
    	final byte[] data = new byte[16384];
    	int read_count = 0;
    	// The loop reads in 16384-byte chunks until end of stream, so an empty stream gives a
    	// zero-length array rather than null.
    	while((read_count = is.read(data, 0, data.length)) != -1) {
    		buffer.write(data,0,read_count);
    	}
    	buffer.flush();
    	return buffer.toByteArray();
    }
}
