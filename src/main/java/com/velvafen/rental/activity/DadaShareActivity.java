/*
 * Shows the user's invite code, total coupon amount and invited-friend list, and lets the user
 * copy the code or share it by WeChat, Weibo or SMS. Each time the screen is created or resumed it
 * asks the server for invite data. The response callback parses the JSON, stores shareUrl into
 * master data and refills the details list that the adapter displays. Weibo sharing needs a stored
 * OAuth token: without a valid one, SSO authorization runs and reports back through
 * onActivityResult to AuthListener, which saves the token and restarts the share. With a valid
 * token, a ShareWeiboDialog delegates to doShareToXLWeibo, which uploads text and an image. One
 * lazily made progress dialog covers both the server request and the Weibo upload.
 */
package com.velvafen.rental.activity;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvafen.rental.R;
import com.velvafen.rental.adapter.ShareFrientAdapter;
import com.velvafen.rental.bean.LoginInfo;
import com.velvafen.rental.bean.MemberInviteDetailResp;
import com.velvafen.rental.engine.Response;
import com.velvafen.rental.utils.CommonUtils;
import com.velvafen.rental.utils.CustomToast;
import com.velvafen.rental.utils.JsonUtils;
import com.velvafen.rental.utils.Logs;
import com.velvafen.rental.utils.PreferenceHelper;
import com.velvafen.rental.utils.YDUtils;
import com.velvafen.rental.view.DadaListView;
import com.velvafen.rental.view.RequestProcessDialog;
import com.velvafen.rental.view.ShareWeiboDialog;
import com.velvafen.rental.wxapi.WXUtils;
import com.velvafen.third.xlwebo.XLAccessTokenKeeper;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.StatusesAPI;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.openapi.models.Status;

import java.net.HttpURLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as click listener for its own views and as receiver of Weibo share responses; callback,
 * doShareToXlWeibo and doShareToXLWeibo override supertype hooks.
 */
public class DadaShareActivity extends BaseActivity implements View.OnClickListener, IWeiboHandler.Response {

    private ImageView img_left;
    private TextView tv_center,tv_right,share_code_txt,click_copy_txt,share_money_txt,info_txt,
                    short_msg_txt,weixin_txt,weibo_txt,friend_txt;
    private DadaListView share_listview;   //邀请列表
    /**
     * The single list instance the adapter is built on; callback clears and refills it in place
     * rather than replacing it, so the adapter keeps seeing the current rows.
     */
    private List<MemberInviteDetailResp> details;
    private ShareFrientAdapter adapter;
    private CustomToast toast;
    /**
     * Set by each successful invite response and empty until then, so an SMS share made before the
     * first response carries an empty link.
     */
    private String shareUrl = "";
    /**
     * Pattern "###0" prints whole numbers without grouping, rounding half to even: 12.5 gives
     * "12", 13.5 gives "14", 1234.7 gives "1235".
     */
    private DecimalFormat df;

    /** 封装了 "access_token"，"expires_in"，"refresh_token"，并提供了他们的管理功能  */
    private Oauth2AccessToken mAccessToken;
    /** 注意：SsoHandler 仅当 SDK 支持 SSO 时有效，*/
    private SsoHandler mSsoHandler;
    /**
     * Built anew for each upload so it carries the token current at that moment.
     */
    private StatusesAPI mStatusesAPI;   //微博对应对象
    /**
     * Made once by showProgressDialog and reused for every later request and upload.
     */
    private RequestProcessDialog mProcessDialog;
    //微博 Web 授权类，提供登陆等功能
    private AuthInfo mAuthInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dada_share_polite_activity);

        // Views and the details list must exist before initdata, because the response callback
        // writes to them.
        initview();
        initdata();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches so the amount and list are current whenever the screen returns to the front;
        // on first start this runs right after the fetch made in onCreate.
        initdata();
    }

    private void initdata(){
        doGetPoliteInfo();
    }

    private void initAdapter(){
        // Built only once over details; later calls just reattach it to the list view and refresh
        // it.
        if(adapter == null){
            adapter = new ShareFrientAdapter(details, this);
        }
        share_listview.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * 初始化版面上组件
     */
    private void initview(){
        toast = new CustomToast(this);
        df = new DecimalFormat("###0");
        details = new ArrayList<MemberInviteDetailResp>();
        tv_right = (TextView)findViewById(R.id.tv_right);
        tv_right.setVisibility(View.INVISIBLE);

        tv_center = (TextView)findViewById(R.id.tv_center);
        tv_center.setText(getResources().getString(R.string.share_polite));

        img_left = (ImageView) findViewById(R.id.img_left);
        share_code_txt = (TextView)findViewById(R.id.share_code_txt);
        click_copy_txt = (TextView)findViewById(R.id.click_copy_txt);
        share_money_txt = (TextView)findViewById(R.id.share_money_txt);
        info_txt = (TextView)findViewById(R.id.info_txt);

        share_listview = (DadaListView) findViewById(R.id.share_listview);

        friend_txt = (TextView)findViewById(R.id.friend_txt);
        weixin_txt = (TextView)findViewById(R.id.weixin_txt);
        weibo_txt = (TextView)findViewById(R.id.weibo_txt);
        short_msg_txt = (TextView)findViewById(R.id.short_msg_txt);

        img_left.setOnClickListener(this);
        click_copy_txt.setOnClickListener(this);
        friend_txt.setOnClickListener(this);
        weixin_txt.setOnClickListener(this);
        weibo_txt.setOnClickListener(this);
        short_msg_txt.setOnClickListener(this);

        //注册当前应用到微博开发平台，得到此app授权令牌；请求微博授权登陆,使用新浪提供的sso授权；
        mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://www.sina.com",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        // Wraps mAuthInfo; it must exist before any Weibo share, since doShareToXlWeibo starts
        // authorization through it and onActivityResult forwards results to it.
        mSsoHandler = new SsoHandler(this, mAuthInfo);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.img_left:
                doBack();
                break;
            case R.id.click_copy_txt:
                copyStr();
                break;
            case R.id.friend_txt://朋友圈
                // Only the values "TIMELINE" and "SINGLE" are passed from here; WXUtils.shareToWX
                // decides what each one does.
                shareToWX("TIMELINE");
                break;
            case R.id.weixin_txt://微信
                shareToWX("SINGLE");
                break;
            case R.id.weibo_txt://新浪微博
                shareToXlWebo();
                break;
            case R.id.short_msg_txt://短信
                shareToMsg();
                break;
        }
    }

    //微信方式分享已有方法
    private void shareToWX(String shareType){
        WXUtils.shareToWX(shareType);
    }

    //分享短信所需要的参数
    private void shareToMsg(){
        Uri smsToUri = Uri.parse("smsto:" + shareUrl);
        Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
        // Body is the share_desc_net text, the invite code as currently displayed, the
        // share_desc_two text, then shareUrl, joined with no separators.
        sendIntent.putExtra("sms_body", getResources().getString(R.string.share_desc_net) + share_code_txt.getText() + getResources().getString(R.string.share_desc_two) + shareUrl);
        sendIntent.setType("vnd.android-dir/mms-sms");
        startActivity(sendIntent);
    }

    //微博方式分享已有方法
    private void shareToXlWebo(){
        doShareToXlWeibo();
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        // Only codes 0, 1 and 2 produce a toast; any other errCode is ignored.
        switch (baseResp.errCode) {
            case 0: // 成功
                toast.showToast(getResources().getString( R.string.weibosdk_demo_toast_share_success));
                break;
            case 1: // 取消
                toast.showToast(getResources().getString(R.string.weibosdk_demo_toast_share_canceled));
                break;
            case 2: // 失败
                toast.showToast(getResources().getString(R.string.weibosdk_demo_toast_share_failed) + "Error Message: " + baseResp.errMsg);
                break;
        }
    }

    /**
     * 分享微博方法
     */
    @Override
    public void doShareToXlWeibo() {
        super.doShareToXlWeibo();
        // Rereads the token from storage on each call, so a token just saved by AuthListener is
        // picked up when it calls back here.
        mAccessToken = XLAccessTokenKeeper.readAccessToken(this); //读取保存在本地的AccessToken 对象

        // With a stored, unexpired token the share dialog opens and reaches doShareToXLWeibo
        // through its delegate; otherwise SSO authorization starts and the flow resumes in
        // AuthListener.
        if (mAccessToken != null && mAccessToken.isSessionValid()) {
            if (mAccessToken != null && mAccessToken.isSessionValid()) {
                ShareWeiboDialog swd = new ShareWeiboDialog(this);
                swd.setDelegate(this);
                swd.setCancelable(true);
                swd.setCanceledOnTouchOutside(true);
                swd.show();
            }
        } else {
            //授权
            mSsoHandler.authorizeClientSso(new AuthListener()); //使用sso授权,如果应用程序安装了微博客户端会直接跳到微博授权界面
        }
    }

    /**
     * 调用分享接口分享信息
     */
    @Override
    public void doShareToXLWeibo(String tvDesc, ImageView ivLogo) {
        showProgressDialog();
        // ivLogo must hold a BitmapDrawable, or this cast throws ClassCastException.
        Bitmap bitmap = ((BitmapDrawable)ivLogo.getDrawable()).getBitmap();
        mStatusesAPI = new StatusesAPI(this, "YOUR_WEIBO_APP_KEY", mAccessToken);
        // The result arrives in this listener, and both of its paths hide the dialog shown above.
        mStatusesAPI.upload(tvDesc, bitmap, null, null , new RequestListener() {

            @Override
            public void onWeiboException(WeiboException e) {
                hideProgressDialog();
                // The exception message is parsed into ErrorInfo, and that object's string form is
                // what the user sees.
                ErrorInfo info = ErrorInfo.parse(e.getMessage());
                toast.showToast(info.toString());
            }

            @Override
            public void onComplete(String response) {
                hideProgressDialog();
                if (!CommonUtils.isEmpty( response )) {
                    Logs.i("callback", response );
                    // A reply that begins with the created_at key counts as a posted status; any
                    // other non-empty reply is shown raw, and an empty one shows nothing.
                    if (response.startsWith("{\"created_at\"")) {
                        Status.parse(response);
                        toast.showToast( getResources().getString( R.string.weibosdk_demo_toast_share_success ) );
                    } else {
                        toast.showToast( response );
                    }
                }
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (mSsoHandler != null)
        {
            // Every activity result is passed to SsoHandler, which is how an SSO authorization
            // started in doShareToXlWeibo reports back to AuthListener.
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }


    /**
     * 微博授权回调，授权成功后保存 Token 并继续分享
     */
    private class AuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            // The token must be written before doShareToXlWeibo runs again, because that method
            // rereads it from storage; the second pass then finds it valid and opens the share
            // dialog.
            if (mAccessToken.isSessionValid()) {
                //保存 Token 到 SharedPreferences
                XLAccessTokenKeeper.writeAccessToken(DadaShareActivity.this, mAccessToken);
                toast.showToast(getResources().getString(R.string.weibosdk_demo_toast_auth_success));

                doShareToXlWeibo();
            } else {
                // For an invalid token, any non-empty "code" value in the bundle is appended to
                // the failure message.
                String code = values.getString("code");
                String message = getString(R.string.weibosdk_demo_toast_auth_failed);
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                toast.showToast(message);
            }
        }

        @Override
        public void onCancel() {
            toast.showToast(getResources().getString(R.string.weibosdk_demo_toast_auth_canceled));
        }

        @Override
        public void onWeiboException(WeiboException e) {
            toast.showToast("Auth exception : " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 显示数据加载进度显示UI
     */
    private void showProgressDialog(){
        // Created once and not cancelable by back key or outside touch, so it stays up until
        // hideProgressDialog dismisses it.
        if(mProcessDialog == null){
            mProcessDialog = new RequestProcessDialog(this);
            mProcessDialog.setCancelable(false);
            mProcessDialog.setCanceledOnTouchOutside(false);
        }
        mProcessDialog.show();
    }

    /**
     * 隐藏数据加载进度显示UI
     */
    private void hideProgressDialog(){
        // Does nothing when no dialog exists yet or it is already hidden, so the extra calls from
        // callback and upload listeners have no effect.
        if(mProcessDialog != null && mProcessDialog.isShowing()){
            mProcessDialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            doBack();
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * 关闭软键盘，并关闭当前界面
     */
    private void doBack()
    {
        // The transition set after finish applies to this screen's closing animation.
        closeKeyBoard();
        finish();
        overridePendingTransition(R.anim.trans_left_to_right_in, R.anim.trans_left_to_right_out);
    }

    @SuppressLint("NewApi")
    private void copyStr(){
        //复制：
        ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies whatever the code view holds at the moment, which is only the server's invite
        // code after a successful response.
        cm.setText(share_code_txt.getText().toString());
        toast.showToast("邀请码已成功复制到剪切板");
    }

    /**
     * 拼装请求参数,进行数据请求
     */
    private void doGetPoliteInfo(){
        // The request is keyed only by LoginInfo.passengerID; its result arrives in callback,
        // which hides the dialog shown here.
        String[] params = new String[]{LoginInfo.passengerID};
        YDUtils.getPoliteInfo(this, this, params);
        showProgressDialog();
    }

    //请求返回数据接口回调
    @Override
    public void callback(Response response){
        super.callback(response);
        hideProgressDialog();

        // A non-200 response only hides the dialog and leaves the previous data on screen.
        if(response.responseCode == HttpURLConnection.HTTP_OK){
            JsonUtils.parseResObjectJson(response.responseStr, new JsonUtils.ParseListener() {
                @Override
                public void afterParse(int status, String msg, String strJsonData) {
                    // Status 0 means success; any other status shows the same timeout toast,
                    // whatever msg says.
                    if (status == 0) {
                        // Cleared before parsing, so a failure partway leaves only the friends
                        // read up to that point.
                        details.clear();  //清空数据集合

                        try {
                            JSONObject object = new JSONObject(strJsonData);
                            object.getInt("memberId");

                            double totalCouponAmount = object.getDouble("totalCouponAmount");
                            shareUrl = object.getString("shareUrl");
                            String inviteCode = object.getString("inviteCode");

                            // Only slot 11 changes; the other master data is saved back as it was.
                            String[] masterData = PreferenceHelper.getMasterData(false, null);
                            masterData[11] = shareUrl;
                            PreferenceHelper.getMasterData(true, masterData);

                            //解析列表集合
                            JSONArray friends = object.getJSONArray("details");
                            // Each entry needs all five keys with matching types; a missing or
                            // mistyped one throws and skips the amount, code and list-visibility
                            // updates below, though rows already added stay in details.
                            for(int i = 0; i < friends.length(); i++) {
                                JSONObject obj = friends.getJSONObject(i);
                                MemberInviteDetailResp mr = new MemberInviteDetailResp();
                                mr.imgUrl = obj.getString("imgUrl");
                                mr.inviteeName = obj.getString("inviteeName");
                                mr.isSent = obj.getBoolean("isSent");
                                mr.inviteId = obj.getInt("inviteId");
                                mr.couponDesc = obj.getString("couponDesc");

                                details.add(mr);
                            }

                            // For example, a totalCouponAmount of 25.0 is shown as "25".
                            share_money_txt.setText(df.format(totalCouponAmount));
                            share_code_txt.setText(inviteCode);

                            //获得邀请朋友当前内容是否大于0
                            if(details.size() > 0){
                                // The list is shown and info_txt hidden only when there is at
                                // least one friend; with none, both views keep their earlier
                                // visibility.
                                share_listview.setVisibility(View.VISIBLE);
                                info_txt.setVisibility(View.GONE);

                                initAdapter();   //初始化邀请朋友内容
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // details was refilled in place, also when it is now empty or the parse
                        // stopped midway, so a list already shown must be told.
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        toast.showToast("连接超时，请求失败...");
                    }
                }
            });
        }
    }
}
