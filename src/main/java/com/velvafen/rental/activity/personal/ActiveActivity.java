/*
 * Lists promotional activities fetched from the server and opens ActiveInfoActivity for the tapped
 * one. init records a refresh time and sends the request; callback routes a usage 45 reply back
 * into doGetActivities, which parses it into ActiveBean objects. The adapter is refreshed twice:
 * once with the text right away, and again after ImageUtils has synced the cover images. Leaving
 * through the back arrow or the back key returns a result carrying a fromWhere extra.
 */
package com.velvafen.rental.activity.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;

import com.velvafen.rental.R;
import com.velvafen.rental.activity.BaseActivity;
import com.velvafen.rental.adapter.ActiveAdapter;
import com.velvafen.rental.app.YongdaApp;
import com.velvafen.rental.bean.ActiveBean;
import com.velvafen.rental.bean.LoginInfo;
import com.velvafen.rental.engine.Response;
import com.velvafen.rental.utils.CommonUtils;
import com.velvafen.rental.utils.CustomToast;
import com.velvafen.rental.utils.ImageUtils;
import com.velvafen.rental.utils.JsonUtils;
import com.velvafen.rental.utils.Logs;
import com.velvafen.rental.utils.PreferenceHelper;
import com.velvafen.rental.utils.YDUtils;
import com.velvafen.rental.view.RequestProcessDialog;
import com.umeng.analytics.MobclickAgent;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 优惠活动
 * 
 */
public class ActiveActivity extends BaseActivity {

	private Context mContext;
	private CustomToast toast;
	private ImageView ivBack;
	private ActiveAdapter mActAdapter;
	private ListView lvActs;

	private RequestProcessDialog mProcessDialog;

	/**
	 * Parallel lists in reply order: each bean's picture URL sits at the same index as the bean.
	 */
	private List<ActiveBean> mListActivities;
	private List<String> mListActPicUrls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_active);
		// Registers this screen in the app-wide activity map under its class name.
		YongdaApp.mapActivitys.put("ActiveActivity", this);

		init();
	}

	private void init() {

		// Stores the current time each time the screen is created.
		PreferenceHelper.getActivityRefreshTime(true,
				System.currentTimeMillis());

		mContext = this;
		toast = new CustomToast(this);

		ivBack = (ImageView) findViewById(R.id.iv_039_back);
		ivBack.setOnClickListener(new ViewOnClick());

		mActAdapter = new ActiveAdapter(mContext, R.layout.view_act_item);
		lvActs = (ListView) findViewById(R.id.lv_039_acts);
		lvActs.setOnItemClickListener(new ItemOnClick());
		lvActs.setAdapter(mActAdapter);

		doGetActivities(false, "");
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
	 * Sets result code REQ_001 with fromWhere, then applies the left-to-right transition and
	 * closes.
	 */
	private void doBack() {

		Intent data = new Intent();
		data.putExtra("fromWhere", "from_activity_activity");
		setResult(REQ_001, data);
		overridePendingTransition(R.anim.trans_left_to_right_in,
				R.anim.trans_left_to_right_out);
		finish();
	}

	@Override
	public void onBackPressed() {

		doBack();
	}

	/**
	 * 获取活动信息
	 */
	private void doGetActivities(boolean isCallback, String responseStr) {
		// The progress dialog is hidden before parsing, whatever the status. Each successful reply
		// builds new lists. A missing activity_id or sent_time becomes -1, and a missing text
		// field becomes an empty string.
		if (isCallback) {
			hideProgressDialog();

			JsonUtils.parseResJson(responseStr, new JsonUtils.ParseListener() {

				@Override
				public void afterParse(int status, String msg, String strJsonData) {

					if (status == 0) {

						mListActivities = new ArrayList<ActiveBean>();
						mListActPicUrls = new ArrayList<String>();

						// If one entry fails to parse, the loop stops, but the entries already
						// built are still shown.
						try {
							JSONArray jaData = new JSONArray(strJsonData);

							for (int idx = 0; idx < jaData.length(); idx++) {

								JSONObject joActive = jaData.getJSONObject(idx);

								ActiveBean active = new ActiveBean();

								active.id = joActive.optInt("activity_id", -1);
								active.title = joActive.optString("title", "");
								active.content = joActive.optString("content",
										"");
								active.sentTime = joActive.optLong("sent_time",
										-1);
								active.pictureUrl = joActive.optString(
										"picture", "");

								mListActivities.add(active);
								mListActPicUrls.add(active.pictureUrl);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						// Both adapter refreshes lock the adapter before replacing its list.
						synchronized (mActAdapter) {

							mActAdapter.setListActivities(mListActivities);
							mActAdapter.notifyDataSetChanged();
						}

						// Resolves local copies of the covers; on success the same list is set
						// again so rows redraw with images, and on failure the rows stay as they
						// are.
						ImageUtils.getLocalImagePath(mListActPicUrls,
								"ACTIVE_COVER",
								new ImageUtils.SyncImgsListener() {

									@Override
									public void syncSuccess() {
										
										synchronized (mActAdapter) {

											mActAdapter
													.setListActivities(mListActivities);
											mActAdapter.notifyDataSetChanged();
										}
									}

									@Override
									public void syncFail() {

									}
								});

					} else {
						YDUtils.toastMsgByStatus(mContext, status, msg);
					}
				}
			});
		} else {

			// Without an active network nothing is sent and no progress dialog appears.
			if (CommonUtils.isNetWorkActive(mContext, true)) {

				String[] params = { LoginInfo.passengerID, "0" };
				YDUtils.doGetActivities(mContext, this, params);
				showProgressDialog();
			}
		}
	}

	/**
	 * On a failed request the dialog is hidden for any usage, but the failure toast is shown only
	 * for usage 45.
	 */
	@Override
	public void callback(Response response) {
		Logs.i("callback", "-----" + response.responseStr);
		if (response.responseCode == HttpURLConnection.HTTP_OK) {

			if (response.usage == 45) {

				doGetActivities(true, response.responseStr);
			}
		} else {

			hideProgressDialog();

			if (response.usage == 45) {
				toast.showToast(getResources().getString(
						R.string.request_failure));
			}
		}
	}

	// 显示进度框
	private void showProgressDialog() {
		// Created once and reused; it cannot be cancelled, so it stays until a reply hides it.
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

			if (v.getId() == ivBack.getId()) {

				doBack();
			}
		}
	}

	private class ItemOnClick implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(
			AdapterView<?> parent,
			View 		   view,
			int 		   position,
			long 		   id)
		{
			// The bean is passed as the serializable ACTIVE extra that ActiveInfoActivity reads.
			ActiveBean active = mActAdapter.getItem(position);

			Intent actInfoIntent = new Intent(mContext,
										ActiveInfoActivity.class);
			actInfoIntent.putExtra("ACTIVE", active);
			startActivityForResult(actInfoIntent, REQ_001);
		}
	}
}
