// Stand-in for the Weibo SDK's WeiboException: what the Weibo stand-ins answer, the service being
// out of reach here.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
	public WeiboException(String message) {
		super(message);
	}
}
