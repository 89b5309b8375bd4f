/*
 * Shows a paged message list: pull-down reloads from the first page and pull-up appends the next
 * one. Both gestures set flag and pageIndex, then call doGetMsgList with isCallback false, which
 * sends the request and shows a blocking dialog. callback() passes HTTP 200 replies with usage 14
 * back into the same method. The parsed page either replaces the adapter's list when flag is false
 * or is appended to it when flag is true. The pull-to-refresh spinner is closed on every reply
 * path, so the widget can be pulled again.
 */
package com.velvafen.rental.activity.personal;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.velvafen.rental.R;
import com.velvafen.rental.activity.BaseActivity;
import com.velvafen.rental.adapter.MsgAdapter;
import com.velvafen.rental.bean.LoginInfo;
import com.velvafen.rental.bean.MsgBean;
import com.velvafen.rental.engine.Response;
import com.velvafen.rental.utils.JsonUtils;
import com.velvafen.rental.utils.Logs;
import com.velvafen.rental.utils.YDUtils;
import com.velvafen.rental.view.RequestProcessDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMsgActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

	private Context mContext;

	private ImageView ivBack;

	PullToRefreshListView mListView;
	
    private ListView listViewInfo;

	private RequestProcessDialog mProcessDialog;
	
	/**
	 * Pull-up raises this before requesting. A failed page is rolled back, so the next pull-up
	 * asks for it again.
	 */
	private int pageIndex=0;
	/**
	 * True means the next page is appended after a pull-up, false means the list is replaced. It
	 * is written by the gesture handlers and read when the reply is applied and when a failure
	 * rolls back.
	 */
	private boolean flag = false;//默认为下拉刷新
	
	private MsgAdapter mMsgAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
		initView();
	}

	private void initView() {
		mContext=this;
		ivBack = (ImageView) findViewById(R.id.imageView_back);
		ivBack.setOnClickListener(new ViewItemClick());

		// 消息列表
		mListView = (PullToRefreshListView)findViewById(R.id.listView_info);
		listViewInfo=mListView.getRefreshableView();
		// BOTH enables pull-down and pull-up on the same widget. The drawable and labels set below
		// go through the shared loading-layout proxy.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		
		mMsgAdapter=new MsgAdapter(mContext, R.layout.view_msg_item);
		listViewInfo.setAdapter(mMsgAdapter);

		Drawable refershDrawable = this.getResources().getDrawable(
				R.drawable.loading_01);
		mListView.getLoadingLayoutProxy()
				.setLoadingDrawable(refershDrawable);
		mListView.getLoadingLayoutProxy().setPullLabel("上拉加载");
		mListView.getLoadingLayoutProxy().setRefreshingLabel("正在加载...");
		mListView.getLoadingLayoutProxy().setReleaseLabel("放开加载");
		mListView.setOnRefreshListener(this);
		
		// The first load asks for page 0 with flag false, so it fills the list from scratch.
		doGetMsgList(false,"",0);
	}

	/**获得消息列表**/
	private void doGetMsgList(boolean isCallback,String responseStr,int pageIndex) {
		if (isCallback) {
			hideProgressDialog();
			JsonUtils.parseResJson(responseStr, new JsonUtils.ParseListener() {
				@Override
				public void afterParse(int status, String msg, String strJsonData) {
					if (status == 0) {
						List<MsgBean> listMsgs = new ArrayList<MsgBean>();
						try {
							JSONArray jaData = new JSONArray(strJsonData);
							for (int idx = 0; idx < jaData.length(); idx++) {
								JSONObject joMsg = jaData.getJSONObject(idx);
								// Each array element becomes one MsgBean through
								// JsonUtils.parseMsgJson.
								MsgBean mb = JsonUtils.parseMsgJson(joMsg);
								listMsgs.add(mb);
							}
							// An empty page only shows a toast. After a pull-up nothing is
							// appended, but pageIndex stays raised, because success never rolls it
							// back.
							if(listMsgs.size() == 0){
								Toast.makeText(mContext, "没有更多消息了", Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}finally{
							// Runs whether or not parsing throws, so a malformed reply still
							// releases the spinner. Messages parsed before the error are still
							// applied below.
							mListView.onRefreshComplete();
						}
						
						// For example, page 0 with 10 messages followed by a pull-up returning 10
						// more leaves 20 rows; a later pull-down shows only the first page again.
						synchronized(mMsgAdapter){
							if(flag){
								mMsgAdapter.getListMsgs().addAll(listMsgs);
							}else{
								mMsgAdapter.setListMsgs(listMsgs);
							}
							
							mMsgAdapter.notifyDataSetChanged();
						}
					} else {
						// A non-zero status releases the spinner but leaves the adapter untouched.
						mListView.onRefreshComplete();
						YDUtils.toastMsgByStatus(mContext, status, msg);
					}
				}
			});

		} else {
			// sent_time is always sent as 0, and msg_type as 0 (every kind).
			String[] params = {LoginInfo.passengerID,String.valueOf(0), String.valueOf(pageIndex), String.valueOf(0)};
			YDUtils.doMsgList(mContext, this, params);
			showProgressDialog();
		}

	}
	
	@Override
	public void callback(Response response) {
		Logs.i("callback", "-----"+response.responseStr);
		if (response.responseCode == HttpURLConnection.HTTP_OK) {
			if (response.usage == 14) {
				doGetMsgList(true,response.responseStr, pageIndex);
			}
		} else {
			hideProgressDialog();
			mListView.onRefreshComplete();
			// A failed pull-down leaves pageIndex at 0, and the list already shown stays as it
			// was.
			if (flag) {
				pageIndex--;
			}
			Toast.makeText(mContext, R.string.request_failure, Toast.LENGTH_SHORT).show();
		}

	}

    // 返回
	private void doBack() {
		finish();
		overridePendingTransition(R.anim.trans_right_to_left_in,
				R.anim.trans_right_to_left_out);
	}

	@Override
	public void onBackPressed() {
		doBack();
		super.onBackPressed();
	}

	
    /** 显示进度Dialog **/
	private void showProgressDialog() {
		if (mProcessDialog == null) {
			mProcessDialog = new RequestProcessDialog(mContext);
			mProcessDialog.setCancelable(false);
			mProcessDialog.setCanceledOnTouchOutside(false);
		}
		mProcessDialog.show();
	}

	/** 隐藏进度Dialog **/
	private void hideProgressDialog() {
		if (mProcessDialog != null && mProcessDialog.isShowing())
			mProcessDialog.dismiss();
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		flag = false;
		// Reload always restarts at page 0, whatever was appended before.
		pageIndex=0;
		doGetMsgList(false, "", pageIndex);
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		pageIndex++;
		flag = true;
		doGetMsgList(false, "", pageIndex);
	}

	/**************************** 自定义组件 ********************************/

	private class ViewItemClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.getId() == ivBack.getId()) {
				doBack();
			}
		}
	}

	/****************************
	 * 信息类型
	 ********************************/
	public interface MsgKind {
		int NOTICE = 1;
		int SYS_MSG = 3;
	}

}
