/*
 * Shows a route-track web page in a WebView, loading the URL passed in the intent extra
 * "ROUTE_TRACK_URL". A WebViewClient shows a blocking progress dialog when a page load starts and
 * hides it when the page finishes or fails. The back icon closes the screen. onResume and onPause
 * forward lifecycle events to the analytics and push SDKs.
 */
package com.velvafen.rental.activity.route;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.velvafen.rental.R;
import com.velvafen.rental.activity.BaseActivity;
import com.velvafen.rental.view.RequestProcessDialog;
import com.umeng.analytics.MobclickAgent;

public class RouteTrackActivity extends BaseActivity {
	private Context mContext;
	public String mTrackUrl=""; 
	private RequestProcessDialog mProcessDialog;
	private ImageView ivBack;
	private WebView wvRouteTrack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_route_track);
		 mContext = this;
		 // getStringExtra returns null when the extra is absent, so the empty-string default is
		 // replaced in that case too.
		 mTrackUrl = getIntent().getStringExtra("ROUTE_TRACK_URL");
		 ivBack = (ImageView)findViewById(R.id.iv_053_back);
		 ivBack.setOnClickListener(new ViewOnClick());
		 wvRouteTrack = (WebView)findViewById(R.id.wv_053_track);
		 // The page opens inside this WebView, and its load shows and hides the progress dialog.
		 wvRouteTrack.setWebViewClient(new MyWebViewClient());
		 wvRouteTrack.loadUrl(mTrackUrl);
		 // LOAD_CACHE_ELSE_NETWORK uses a cached copy whenever one exists, even an expired one,
		 // and goes to the network only on a cache miss.
		 wvRouteTrack.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		 wvRouteTrack.getSettings().setBuiltInZoomControls(true);
		 wvRouteTrack.getSettings().setSupportZoom(true);
		 wvRouteTrack.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		 	     
	}
	
	
	
	
	
    //友盟统计
	@Override
	protected void onResume() {
		super.onResume();
		// These resume calls pair with the pause calls in onPause, so each analytics and push
		// session covers only the time the screen is in the foreground.
		MobclickAgent.onResume(mContext);
	    JPushInterface.onResume(mContext);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(mContext);
		JPushInterface.onPause(mContext);
	}
	
	
	
	//点击返回事件
	private class ViewOnClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Only the back icon is given this listener, so this check is its single branch.
			if(v.getId()==ivBack.getId()){
				doBack();
			}
		}
	}
	
	private void doBack(){
		finish();
	}
	
	
	
	
	//与页面有关的事件
		private class MyWebViewClient extends WebViewClient{
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				showProgressDialog();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				hideProgressDialog();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// The dialog is also hidden on error; otherwise it would stay up, since the user
				// cannot cancel it.
				super.onReceivedError(view, errorCode, description, failingUrl);
				hideProgressDialog();
			}
		 }
	
	
	
	
	/**
	 * 显示进度
	 * 
	 */
	private void showProgressDialog() {
		// The dialog is created once and reused across page loads. Because it cannot be cancelled,
		// hideProgressDialog is the only way it closes.
		if (mProcessDialog == null) {
			mProcessDialog = new RequestProcessDialog(mContext);
			mProcessDialog.setCancelable(false);
			mProcessDialog.setCanceledOnTouchOutside(false);
		}
		mProcessDialog.show();
	}

	/**
	 * 隐藏进度
	 * 
	 */
	private void hideProgressDialog() {
		// The guard means a hide before any page start, or a second hide, does nothing.
		if (mProcessDialog != null && mProcessDialog.isShowing()) {
			mProcessDialog.dismiss();
		}
	}
	
	
}
