package com.velvafen.rental.engine;

import org.apache.http.HttpEntity;

/**
 * One request to the service, as YDUtils fills it.
 */
public class Request {
	/** 1 GET, 2 POST */
	public int mode;
	public String strJsonData;
	/** the body of a multipart upload; sent in place of strJsonData when set */
	public HttpEntity httpEntity;
	public String uri;
	public Delegate delegate;
	/**
	 * Copied into the Response so the delegate can tell which request answered.
	 */
	public int usage;
	public int requestLevel;
	public boolean isHttps;
	public boolean hasCertificate;
}
