// Stand-in for the Weibo SDK's StatusesAPI. Posting is a Weibo service that isn't here: upload answers
// as a service that can't be reached, through the listener's onWeiboException.
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.graphics.Bitmap;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class StatusesAPI {
	private String mAppKey;
	private Oauth2AccessToken mAccessToken;

	public StatusesAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
		mAppKey = appKey;
		mAccessToken = accessToken;
	}

	/** Posts a status with a picture (lat/lon: where from, may be null). */
	public void upload(String content, Bitmap bitmap, String lat, String lon, RequestListener listener) {
		listener.onWeiboException(new WeiboException("Weibo service not reachable"));
	}
}
