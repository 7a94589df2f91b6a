/*
 * A read-only name and value that Utils.encodeQs turns into one query-string field.
 */
package com.netease.mpay.ps.codescanner.net;

public interface NameValuePair {
	public String	getName();
	
	public String	getValue();
}
