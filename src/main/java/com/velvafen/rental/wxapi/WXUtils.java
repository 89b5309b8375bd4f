/*
 * Shares the app's share link to WeChat, either to a chat or to the Moments timeline. regToWx
 * stores the application context and a registered IWXAPI in static fields, and shareToWX reads
 * both, so regToWx has to run before any share. shareToWX builds a web-page message titled with
 * the app name and sends it. It shows a toast when WeChat is not installed or the send is refused.
 */
package com.velvafen.rental.wxapi;

import android.content.Context;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.velvafen.rental.R;
import com.velvafen.rental.utils.PreferenceHelper;

/**
 * 微信分享：分享应用的分享链接（主数据 APP_SHARE_LINK）给好友（"SINGLE"）或朋友圈（"TIMELINE"）
 */
public class WXUtils {
	private static final String APP_ID = "YOUR_WX_APP_ID";

	private static Context mContext;
	private static IWXAPI mApi;

	/** 注册到微信 */
	public static void regToWx(Context context) {
		// The application context is kept so that the static field does not hold on to an
		// activity.
		mContext = context.getApplicationContext();
		mApi = WXAPIFactory.createWXAPI(mContext, APP_ID);
		mApi.registerApp(APP_ID);
	}

	public static void shareToWX(String shareType) {
		if (!mApi.isWXAppInstalled()) {
			Toast.makeText(mContext, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
			return;
		}
		WXWebpageObject webpage = new WXWebpageObject();
		// The link comes from the master data array, at the APP_SHARE_LINK index.
		webpage.webpageUrl = PreferenceHelper.getMasterData(false, null)[PreferenceHelper.MasterDataIdx.APP_SHARE_LINK];
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = mContext.getString(R.string.app_name);
		msg.description = mContext.getString(R.string.share_desc);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The timestamp gives each request its own transaction tag.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		// Only the exact string "TIMELINE" selects the timeline; any other value, null included,
		// sends to a chat.
		req.scene = "TIMELINE".equals(shareType) ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		if (!mApi.sendReq(req)) {
			Toast.makeText(mContext, "微信分享失败", Toast.LENGTH_SHORT).show();
		}
	}
}
