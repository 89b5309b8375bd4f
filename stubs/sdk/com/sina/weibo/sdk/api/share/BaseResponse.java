// Stand-in for the Weibo SDK's BaseResponse: the outcome of a share handed back by the Weibo client
// (errCode 0 done, 1 cancelled, 2 failed). There is no Weibo client here, so none comes back.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
	public int errCode;
	public String errMsg;
}
