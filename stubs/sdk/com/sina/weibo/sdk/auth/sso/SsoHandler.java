// Stand-in for the Weibo SDK's SsoHandler. Sign-in is a Weibo service that isn't here: authorizing
// answers as a service that can't be reached, through the listener's onWeiboException.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {
	private AuthInfo mAuthInfo;

	public SsoHandler(Activity activity, AuthInfo authInfo) {
		mAuthInfo = authInfo;
	}

	public void authorizeClientSso(WeiboAuthListener listener) {
		listener.onWeiboException(new WeiboException("Weibo service not reachable"));
	}

	/** No Weibo client is ever started, so no result comes back to hand on. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
