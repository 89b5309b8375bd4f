// Stand-in for the Weibo SDK's IWeiboHandler, with the Response interface the app implements.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
	interface Response {
		void onResponse(BaseResponse baseResp);
	}
}
