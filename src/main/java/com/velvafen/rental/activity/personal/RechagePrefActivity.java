/*
 * Shows a recharge web page inside a WebView and reports back to the caller when the user leaves.
 * init builds the page URL by joining a base URL from the cached master data with the passenger
 * ID, then loads it with JavaScript enabled and form data saving turned off. MyWebViewClient shows
 * a shared progress dialog whenever a page starts loading, and hides it when the page finishes or
 * an error occurs. MyWebChromeClient accepts JavaScript alerts without showing them. Back always
 * returns RES_001 tagged "PREPAID_CARD".
 */
package com.velvafen.rental.activity.personal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.velvafen.rental.R;
import com.velvafen.rental.activity.BaseActivity;
import com.velvafen.rental.app.YongdaApp;
import com.velvafen.rental.bean.LoginInfo;
import com.velvafen.rental.utils.Logs;
import com.velvafen.rental.utils.PreferenceHelper;
import com.velvafen.rental.view.RequestProcessDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * 
 * 功能说明:充值提示页面
 * 
 */

public class RechagePrefActivity extends BaseActivity {

  private Context         mContext;
  private ImageView       ivBack;
  private WebView         wvRecharge;
  private RequestProcessDialog mProcessDialog;
  /**
   * Holds the full page URL, built once in init.
   */
  private String          mRechargeUrl = "";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_rechage_pref);
    YongdaApp.mapActivitys.put("RechagePrefActivity", this);
    this.init();
  }

  @SuppressLint("SetJavaScriptEnabled")
  private void init() {
    mContext = this;
    // The base URL is entry 10 of the cached master-data array, and the passenger ID is appended
    // with no separator; for example, a base ending in "uid=" with ID 42 gives "...uid=42".
    String[] masterData = PreferenceHelper.getMasterData(false, null);
    mRechargeUrl = masterData[10] + LoginInfo.passengerID;
    ivBack = (ImageView) this.findViewById(R.id.iv_054_back);
    ivBack.setOnClickListener(new ViewOnClick());
    wvRecharge = (WebView) this.findViewById(R.id.wv_054_recharge);
    wvRecharge.loadUrl(mRechargeUrl);
    wvRecharge.getSettings().setJavaScriptEnabled(true);
    // Stops the WebView from storing what the user types into the page's forms.
    wvRecharge.getSettings().setSaveFormData(false);
    wvRecharge.setWebViewClient(new MyWebViewClient());
    wvRecharge.setWebChromeClient(new MyWebChromeClient());
    Logs.i("callback", mRechargeUrl);
  }

  @Override
  protected void onResume() {
    super.onResume();
    MobclickAgent.onResume(mContext);
    JPushInterface.onResume(mContext);
  }

  @Override
  protected void onPause() {
    super.onPause();
    MobclickAgent.onPause(mContext);
    JPushInterface.onPause(mContext);
  }

  private class ViewOnClick implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      RechagePrefActivity.this.closeKeyBoard();
      if (v.getId() == ivBack.getId()) {
        doBack();
      }
    }
  }

  private void doBack() {
    Intent data = new Intent();
    // Every exit returns the same result, so the caller can tell that the recharge screen closed.
    data.putExtra("RES_FLAG", "PREPAID_CARD");
    setResult(RES_001, data);
    this.finish();
    overridePendingTransition(R.anim.trans_left_to_right_in, R.anim.trans_left_to_right_out);
  }

  @Override
  public void onBackPressed() {
    this.doBack();
  }

  private class MyWebViewClient extends WebViewClient {
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
      RechagePrefActivity.this.showProgressDialog();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      RechagePrefActivity.this.hideProgressDialog();
      Logs.i("callback", url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      super.onReceivedError(view, errorCode, description, failingUrl);
      RechagePrefActivity.this.hideProgressDialog();
    }
  }

  private class MyWebChromeClient extends WebChromeClient {
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
      Log.d("aa", message);
      Log.d("url", url);
      Log.d("result", "" + result);
      result.confirm();
      return true;
    }
  }

  /**
   * Lazily creates one non-cancellable dialog and reuses it on later page loads.
   */
  private void showProgressDialog() {
    if (mProcessDialog == null) {
      mProcessDialog = new RequestProcessDialog(mContext);
      mProcessDialog.setCancelable(false);
      mProcessDialog.setCanceledOnTouchOutside(false);
    }
    mProcessDialog.show();
  }

  /**
   * Checking isShowing makes repeated finish or error callbacks harmless.
   */
  private void hideProgressDialog() {
    if (mProcessDialog != null) {
      if (mProcessDialog.isShowing()) {
        mProcessDialog.dismiss();
      }
    }
  }
}
