/*
 * Shows one kind of message, chosen by the type argument, as a paged pull-to-refresh list.
 * onCreateView builds the list and asks for page 0. A pull down reloads page 0 and replaces the
 * rows; a pull up moves to the next page and appends. Each request goes out through
 * YDUtils.doMsgList with this fragment as the delegate. The reply comes back in callback, which
 * passes it to doGetMsgList in callback mode to parse and apply. The fields pageIndex, isLoadMore
 * and isFirst, set by the latest pull, decide how that reply is applied.
 */
package com.velvafen.rental.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velvafen.rental.R;
import com.velvafen.rental.adapter.MsgAdapter;
import com.velvafen.rental.bean.LoginInfo;
import com.velvafen.rental.bean.MsgBean;
import com.velvafen.rental.engine.Response;
import com.velvafen.rental.utils.CustomToast;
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

public class MessageFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {

	private Context mContext;
	private RequestProcessDialog mProcessDialog;
	PullToRefreshListView mListView;
	/**
	 * Sent as the last request parameter; it is -1 when the arguments lack the key.
	 */
	int type = 0;
	private CustomToast toast;

	private ListView lvMsgs;
	private MsgAdapter mAdapter;
	private TextView tvNowStartRoute;
	private TextView tvNoMsg;
	private LinearLayout linearLayoutNoRoute;
	/**
	 * Zero-based page of the latest request; page 0 is the first.
	 */
	private int pageIndex = 0;

	/**
	 * Read when the reply arrives, so it must be set before the request is sent.
	 */
	private boolean isLoadMore = false;

	/**
	 * Stays true until the first pull, so an empty first load shows no "no more" toast.
	 */
	private  boolean isFirst = true;

	/**
	 * Stores type in the arguments bundle, where onCreate reads it back.
	 */
	public static Fragment newInstance(int type) {
		MessageFragment fragment = new MessageFragment();
		Bundle bund = new Bundle();
		bund.putInt("type", type);
		fragment.setArguments(bund);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Each instance keeps the activity that created it.
		mContext = getActivity();
		Bundle bund = getArguments();
		if (bund != null) {
			type = bund.getInt("type", -1);
		}
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent; the lint warning is suppressed above.
		View view = inflater.inflate(R.layout.fragment_order_table, null);
		linearLayoutNoRoute = (LinearLayout) view.findViewById(R.id.linearLayout_route);
		tvNoMsg = (TextView)view.findViewById(R.id.tv_no_msg);
		tvNowStartRoute = (TextView) view.findViewById(R.id.tv_start_route);
		mListView = (PullToRefreshListView) view
				.findViewById(R.id.fragment_listView);
		lvMsgs = mListView.getRefreshableView();
		// Starts with both pull directions; showNoMsgRes narrows this once a reply is shown.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mAdapter = new MsgAdapter(mContext, R.layout.view_msg_item);
		lvMsgs.setAdapter(mAdapter);
		Drawable refershDrawable = this.getResources().getDrawable(
				R.drawable.loading);
		mListView.getLoadingLayoutProxy().setLoadingDrawable(refershDrawable);
		mListView.getLoadingLayoutProxy().setPullLabel("上拉加载");
		mListView.getLoadingLayoutProxy().setRefreshingLabel("正在加载...");
		mListView.getLoadingLayoutProxy().setReleaseLabel("放开加载");
		mListView.setOnRefreshListener(this);


		// The first load asks for page 0 and leaves isLoadMore false, so its rows replace the
		// adapter's.
		doGetMsgList(false, "", 0);
		toast = new CustomToast(getActivity());
		return view;
	}

	/**
	 * With isCallback false it sends the request for the given page; with it true it parses
	 * responseStr. The page parameter hides the field, so the rollback below must name
	 * MessageFragment.this.pageIndex.
	 */
	private void doGetMsgList(boolean isCallback, String responseStr,
			int pageIndex) {
		if (isCallback) {
			hideProgressDialog();
			// Status 0 is taken as success; strJsonData is then read as a JSON array of messages.
			JsonUtils.parseResJson(responseStr, new JsonUtils.ParseListener() {
				@Override
				public void afterParse(int status, String msg, String strJsonData) {
					if (status == 0) {
						List<MsgBean> listMsgs = new ArrayList<MsgBean>();
						try {
							JSONArray jaData = new JSONArray(strJsonData);
							for (int idx = 0; idx < jaData.length(); idx++) {
								JSONObject joMsg = jaData.getJSONObject(idx);
								MsgBean mb = JsonUtils.parseMsgJson(joMsg);
								listMsgs.add(mb);
							}

							// This toast fires only for later pulls that return no rows. For
							// example, a pull up past the last page gives 0 rows, and the toast
							// shows.
							if (listMsgs.size() == 0 && !isFirst) {
								toast.showToast("没有更多消息");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							// Sits in finally so the pull animation ends even when the JSON is
							// bad.
							mListView.onRefreshComplete();
						}
						// isLoadMore picks replace (pull down) or append (pull up); rows parsed before a
						// JSON error are still applied.
						synchronized (mAdapter) {
							if (!isLoadMore) {
								mAdapter.setListMsgs(listMsgs);
							} else {
								mAdapter.getListMsgs().addAll(listMsgs);
							}
							mAdapter.notifyDataSetChanged();
						}
						// Runs after the adapter changes, so it sees the merged list.
						showNoMsgRes();
					} else {
						mListView.onRefreshComplete();
						// A failed pull-up gives its page back, so the next pull-up asks for it again.
						if (isLoadMore) {
							MessageFragment.this.pageIndex--;
						}
						YDUtils.toastMsgByStatus(mContext, status, msg);
					}
				}
			});
		} else {
			// The parameters are, in order: passenger id, a fixed 0, page index, type.
			String[] params = { LoginInfo.passengerID, String.valueOf(0),
					String.valueOf(pageIndex), String.valueOf(type) };
			YDUtils.doMsgList(mContext, this, params);
			// The dialog is hidden in callback on failure and in doGetMsgList on success.
			showProgressDialog();
		}
	}

	/**
	 * Reads the adapter's list, not the latest reply, so an empty page appended to existing rows
	 * keeps the list shown.
	 */
	private void showNoMsgRes() {
		List<MsgBean> listMsgs = mAdapter.getListMsgs();
		if (listMsgs != null && listMsgs.size() != 0) {
			linearLayoutNoRoute.setVisibility(View.GONE);
			mListView.setMode(PullToRefreshBase.Mode.BOTH);
		} else {
			linearLayoutNoRoute.setVisibility(View.VISIBLE);
			tvNowStartRoute.setVisibility(View.GONE);
			tvNoMsg.setText(getResources().getString(R.string.you_have_no_msg));
			// An empty list can only be pulled down to reload; a list with rows can be pulled both
			// ways again.
			mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}
	/**
	 * Only HTTP 200 with usage 14 is parsed. Any other code hides the dialog, ends the pull and
	 * gives back a pull-up's page.
	 */
	@Override
	public void callback(Response response) {
		Logs.i("callback", "-----" + response.responseStr);
		if (response.responseCode == HttpURLConnection.HTTP_OK) {
			// 14: message list request
			if (response.usage == 14) {
				// Callback mode ignores this argument.
				doGetMsgList(true, response.responseStr, pageIndex);
			}
		} else {
			hideProgressDialog();
			toast.showToast(mContext.getResources().getString(R.string.request_failure));
			mListView.onRefreshComplete();
			if (isLoadMore) {
				pageIndex--;
			}
		}
	}

	/**
	 * Built once on first use and then reused. It cannot be cancelled, so the user waits for the
	 * reply.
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
	 * Does nothing if the dialog was never built or is already closed.
	 */
	private void hideProgressDialog() {
		if (mProcessDialog != null && mProcessDialog.isShowing()) {
			mProcessDialog.dismiss();
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		isLoadMore = false;
		// From here on, an empty reply is reported with a toast.
		isFirst = false;
		pageIndex = 0;
		doGetMsgList(false, "", pageIndex);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Incremented before the request; a failed request rolls it back in the callback.
		pageIndex++;
		// For example, two pull-ups ask for pages 1 and 2; if page 2 fails it drops back to 1, so
		// the next pull-up asks for 2 again.
		isLoadMore = true;
		isFirst = false;
		doGetMsgList(false, "", pageIndex);
	}

}
