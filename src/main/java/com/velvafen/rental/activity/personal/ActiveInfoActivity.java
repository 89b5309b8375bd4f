/*
 * Shows one activity's title, sent time, content and cover. Its data comes from an ActiveBean in
 * the ACTIVE extra, from a message_id extra that triggers a server fetch, or from both. When both
 * are present, the bean is shown first and the server reply then overwrites the title, content,
 * time and cover. callback treats any successful reply as the message reply.
 */
package com.velvafen.rental.activity.personal;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.velvafen.rental.R;
import com.velvafen.rental.activity.BaseActivity;
import com.velvafen.rental.app.YongdaApp;
import com.velvafen.rental.bean.ActiveBean;
import com.velvafen.rental.engine.Response;
import com.velvafen.rental.utils.CommonUtils;
import com.velvafen.rental.utils.CustomToast;
import com.velvafen.rental.utils.ImageUtils;
import com.velvafen.rental.utils.JsonUtils;
import com.velvafen.rental.utils.Logs;
import com.velvafen.rental.utils.YDUtils;
import com.velvafen.rental.view.RequestProcessDialog;
import com.umeng.analytics.MobclickAgent;

import java.net.HttpURLConnection;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动详情
 * 
 */
public class ActiveInfoActivity extends BaseActivity {

	private Context mContext;
	private CustomToast toast;
	private ImageView ivBack;
	private TextView tvTitle;
	private TextView tvSentTime;
	private TextView tvContent;
	private ImageView ivCover;
	private ActiveBean mActive;

	private RequestProcessDialog mProcessDialog;

	private String messageId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_active_info);

		YongdaApp.mapActivitys.put("ActiveInfoActivity", this);

		init();
	}

	private void init() {

		mContext = this;
		toast = new CustomToast(this);
		// ActiveActivity supplies ACTIVE; message_id comes from whoever else starts this screen.
		mActive = (ActiveBean) getIntent().getSerializableExtra("ACTIVE");
		messageId = getIntent().getStringExtra("message_id");

		ivBack = (ImageView) findViewById(R.id.iv_040_back);
		ivBack.setOnClickListener(new ViewOnClick());

		ivCover = (ImageView) findViewById(R.id.iv_040_cover);
		tvTitle = (TextView) findViewById(R.id.tv_040_title);
		tvSentTime = (TextView) findViewById(R.id.tv_040_c_date);
		tvContent = (TextView) findViewById(R.id.tv_040_content);

		if (mActive != null) {
			initData();
		}

		// Fetched only when a message ID was given; the request is sent only while the network is
		// active.
		if (!TextUtils.isEmpty(messageId)) {
			doGetActiveBean(false, "");
		}
	}

	/**
	 * 根据 messageId 获取对应的 活动信息
	 */
	private void doGetActiveBean(boolean isCallback, String responseStr) {
		// The dialog is hidden before parsing. Non-zero status shows the server's message.
		if (isCallback) {
			hideProgressDialog();

			JsonUtils.parseResJson(responseStr, new JsonUtils.ParseListener() {

				@Override
				public void afterParse(int status, String msg, String strJsonData) {

					if (status == 0) {

						try {
							JSONObject object = new JSONObject(strJsonData);
							// getString throws when a key is missing, which skips the remaining
							// fields. The sent time is blanked on this path.
							tvTitle.setText(object.getString("title"));
							tvContent.setText(object.getString("content"));
							tvSentTime.setText("");
							String pictureUri = object.getString("picture");
							// The cover comes from the picture URL through
							// ImageUtils.downloadPicture instead of the local-path sync used by
							// initData.
							ImageUtils.downloadPicture(ActiveInfoActivity.this, pictureUri, ivCover);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					} else {
						YDUtils.toastMsgByStatus(mContext, status, msg);
					}
				}
			});
		} else {

			if (CommonUtils.isNetWorkActive(mContext, true)) {

				String[] params = { messageId };
				YDUtils.doGetMessage(mContext, this, params);
				showProgressDialog();
			}
		}
	}

	/**
	 * With a single request type, there is no usage check here; a failure hides the dialog and
	 * shows the request-failure toast.
	 */
	@Override
	public void callback(Response response) {
		Logs.i("callback", "-----" + response.responseStr);
		if (response.responseCode == HttpURLConnection.HTTP_OK) {

			doGetActiveBean(true, response.responseStr);

		} else {

			hideProgressDialog();
			toast.showToast(mContext.getResources().getString(R.string.request_failure));
		}
	}

	/**
	 * sentTime is in milliseconds and formatted as yyyy-MM-dd HH:mm:ss. The cover is resolved to a
	 * local file path and shown by URI; a failed sync leaves the image unset.
	 */
	private void initData() {

		tvTitle.setText(mActive.title);
		tvSentTime.setText(CommonUtils.getFormatDate(
				"yyyy-MM-dd HH:mm:ss",
				new Date(mActive.sentTime)));
		tvContent.setText(mActive.content);

		ImageUtils.getLocalImgPath(mActive.pictureUrl,
				"ACTIVE_COVER",
				new ImageUtils.SyncImgListener() {

					@Override
					public void syncFail() {

					}

					@Override
					public void afterSync(String localImgPath) {

						ivCover.setImageURI(Uri.parse(localImgPath));
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(mContext);
		MobclickAgent.onResume(mContext);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(mContext);
		MobclickAgent.onPause(mContext);
	}

	/**
	 * Calls finish, then applies the left-to-right transition.
	 */
	private void doBack() {

		finish();
		overridePendingTransition(R.anim.trans_left_to_right_in,
				R.anim.trans_left_to_right_out);
	}

	@Override
	public void onBackPressed() {

		doBack();
	}

	// 显示进度框
	private void showProgressDialog() {
		if (mProcessDialog == null) {
			mProcessDialog = new RequestProcessDialog(mContext);
			mProcessDialog.setCancelable(false);
			mProcessDialog.setCanceledOnTouchOutside(false);
		}
		mProcessDialog.show();
	}

	// 隐藏进度框
	private void hideProgressDialog() {
		if (mProcessDialog != null && mProcessDialog.isShowing()) {
			mProcessDialog.dismiss();
		}
	}

	private class ViewOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// The keyboard is closed before any click is handled.
			closeKeyBoard();
			if (v.getId() == ivBack.getId()) {

				doBack();
			}
		}
	}

}
