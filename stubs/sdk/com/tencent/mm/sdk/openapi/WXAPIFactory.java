// Stand-in for the WeChat open SDK's WXAPIFactory. Sharing goes through the WeChat client, which isn't
// here: the IWXAPI it makes reports WeChat as not installed and sends nothing (sendReq answers false).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			private String mRegisteredAppId;

			@Override
			public boolean registerApp(String appId) {
				mRegisteredAppId = appId;
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				return false;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				return false;
			}
		};
	}
}
