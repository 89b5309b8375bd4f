/*
 * Shows the passenger's routes of one type as a paged pull-to-refresh list. It uses the same
 * request, reply and paging flow as MessageFragment, with YDUtils.doRouteList and usage 20. Unlike
 * MessageFragment, it sends nothing when there is no network. Tapping a row opens
 * RouteDetailActivity for a result, depending on type and the route's status. When that activity
 * returns RES_FLAG "ROUTES_REFRESH", the list reloads from page 0. pageIndex, isLoadMore and
 * isFirst are set by each pull and read when its reply arrives.
 */
package com.velvafen.rental.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvafen.rental.R;
import com.velvafen.rental.activity.route.RouteDetailActivity;
import com.velvafen.rental.adapter.RouteAdapter;
import com.velvafen.rental.bean.LoginInfo;
import com.velvafen.rental.bean.RouteBean;
import com.velvafen.rental.engine.Response;
import com.velvafen.rental.utils.CommonUtils;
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
import org.json.JSONObject;

public class RouteFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView> {

	private Context mContext;
	private RequestProcessDialog mProcessDialog;
	PullToRefreshListView mListView;
	ListView listView;
	/**
	 * Value 1 or 2 picks the click behaviour and the adapter's route type; it is -1 when the
	 * argument is missing.
	 */
	int type = 0;
	private CustomToast toast;

	private ListView lvRoutes;
	private RouteAdapter mRouteAdapter;

	/**
	 * Rebuilt on each row tap.
	 */
	private Intent routeDetailIntent;
	private TextView tvNowStartRoute;
	private LinearLayout linearLayoutNoRoute;
	/**
	 * Holds only the rows parsed from the latest reply; a new list is made for each reply.
	 */
	private List<RouteBean> mListRoutes;
	private int pageIndex = 0;

	private boolean isLoadMore = false;

	private boolean isFirst = true;

	public static Fragment newInstance(int type) {
		RouteFragment fragment = new RouteFragment();
		Bundle bund = new Bundle();
		bund.putInt("type", type);
		fragment.setArguments(bund);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Each instance keeps the activity that created it, like MessageFragment.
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
		View view = inflater.inflate(R.layout.fragment_order_table, null);
		tvNowStartRoute = (TextView) view.findViewById(R.id.tv_start_route);
		// Tapping this text finishes the host activity.
		tvNowStartRoute.setOnClickListener(new ViewItemClick());
		linearLayoutNoRoute = (LinearLayout) view
				.findViewById(R.id.linearLayout_route);
		mListView = (PullToRefreshListView) view
				.findViewById(R.id.fragment_listView);
		lvRoutes = mListView.getRefreshableView();
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mRouteAdapter = new RouteAdapter(mContext, 0);
		lvRoutes.setAdapter(mRouteAdapter);
		Drawable refershDrawable = this.getResources().getDrawable(
				R.drawable.loading);
		mListView.getLoadingLayoutProxy().setLoadingDrawable(refershDrawable);
		mListView.getLoadingLayoutProxy().setPullLabel("上拉加载");
		mListView.getLoadingLayoutProxy().setRefreshingLabel("正在加载...");
		mListView.getLoadingLayoutProxy().setReleaseLabel("放开加载");
		mListView.setOnRefreshListener(this);
		// Row taps are handled by RouteItemClick.
		lvRoutes.setOnItemClickListener(new RouteItemClick());
		// The first load asks for page 0 in replace mode.
		doGetRouteList(false, "", 0);
		toast = new CustomToast(getActivity());
		return view;
	}

	/**
	 * Nothing reloads here; the list is refreshed only by a pull or by onActivityResult.
	 */
	@Override
	public void onResume() {

		super.onResume();
	}

	/**
	 * Checks only the returned extra, not requestCode or resultCode. A reload resets to page 0 in
	 * replace mode and leaves isFirst as it is.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			String resFlag = data.getStringExtra("RES_FLAG");
			if ("ROUTES_REFRESH".equals(resFlag)) {
				isLoadMore = false;
				pageIndex = 0;
				doGetRouteList(false, "", 0);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class ViewItemClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Guards on the view id, though only tvNowStartRoute gets this listener.
			if (v.getId() == tvNowStartRoute.getId()) {
				RouteFragment.this.getActivity().finish();
			}
		}
	}

	/**
	 * Opens route detail for type 2 rows. For type 1 it does so only when status is not 1, and
	 * shows a toast instead when it is. For any other type a tap does nothing.
	 */
	private class RouteItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			routeDetailIntent = new Intent(mContext, RouteDetailActivity.class);
			// position includes the pull-to-refresh header row
			RouteBean route = mRouteAdapter.getItem(position - 1);
			// A null item means no navigation.
			if (route != null) {

				if (type == 2) {
					routeDetailIntent.putExtra("ROUTE", route);
					routeDetailIntent.putExtra("type", 2);
					// The result returns through onActivityResult above.
					startActivityForResult(routeDetailIntent,
							REQ_001);
					// Called right after the start so the new screen slides in from the right.
					getActivity().overridePendingTransition(
							R.anim.trans_right_to_left_in,
							R.anim.trans_right_to_left_out);
				}
				if (type == 1) {
					if(route.status == 1) {
						Toast.makeText(mContext,"要对这个订单进行删除的操作,不让其查看订单详情",Toast.LENGTH_LONG).show();
					} else {
					routeDetailIntent.putExtra("ROUTE", route);
					routeDetailIntent.putExtra("type", 1);
					startActivityForResult(routeDetailIntent,
							REQ_001);
					getActivity().overridePendingTransition(
							R.anim.trans_right_to_left_in,
							R.anim.trans_right_to_left_out);


					}
				}
			}
		}
	}

	/**
	 * Has the same two modes as MessageFragment.doGetRouteList's counterpart: with isCallback
	 * false it sends the request, and with it true it parses the reply. The page parameter hides
	 * the field, hence RouteFragment.this.pageIndex below.
	 */
	private void doGetRouteList(boolean isCallback, String responseStr,
			int pageIndex) {
		if (isCallback) {
			hideProgressDialog();
			JsonUtils.parseResJson(responseStr, new JsonUtils.ParseListener() {
				@Override
				public void afterParse(int status, String msg,
						String strJsonData) {
					if (status == 0) {
						mListRoutes = new ArrayList<RouteBean>();
						// The catch takes any Exception, so rows parsed before a failure are still
						// applied.
						try {
							JSONArray jaData = new JSONArray(strJsonData);
							for (int idx = 0; idx < jaData.length(); idx++) {
								JSONObject joRoute = jaData.getJSONObject(idx);
								RouteBean route = JsonUtils
										.parseRouteJson(joRoute);
								// A row that parseRouteJson returns as null is dropped.
								if (route != null) {
									mListRoutes.add(route);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							mListView.onRefreshComplete();
						}

						//无数据时，提示没有更多信息
						if (mListRoutes.size() == 0 && !isFirst){
							toast.showToast("没有更多信息");
						}

						synchronized (mRouteAdapter) {
							if (!isLoadMore) {
								mRouteAdapter.setListRoutes(mListRoutes);
							} else {
								mRouteAdapter.getmListRoutes().addAll(mListRoutes);
							}
							// For other types the adapter's route type is left unchanged.
							if (1 == type) {
								mRouteAdapter.setRouteType(1);
							} else if (2 == type) {
								mRouteAdapter.setRouteType(2);
							}

							mRouteAdapter.notifyDataSetChanged();
						}
						showNoRouteRes();
					} else {
						// As in MessageFragment, a non-zero status ends the pull, and a failed
						// pull-up gives its page back.
						mListView.onRefreshComplete();
						if (isLoadMore) {
							RouteFragment.this.pageIndex--;
						}
						YDUtils.toastMsgByStatus(mContext, status, msg);
					}
				}
			});
		} else {
			// With no network nothing is sent and no dialog is shown; a pull in progress is ended
			// and a pull-up gives its page back.
			if (CommonUtils.isNetWorkActive(mContext, true)) {
				// The parameters are, in order: passenger id, type, page index.
				String[] params = { LoginInfo.passengerID, String.valueOf(type),
						String.valueOf(pageIndex) };
				YDUtils.doRouteList(mContext, this, params);
				// Shown only when a request was actually sent.
				showProgressDialog();
			} else {
				mListView.onRefreshComplete();
				if (isLoadMore) {
					this.pageIndex--;
				}
			}
		}
	}

	/**
	 * Unlike MessageFragment, it never changes tvNowStartRoute, so that text keeps its layout
	 * visibility and its finish-on-tap.
	 */
	private void showNoRouteRes() {
		List<RouteBean> listRoutes = mRouteAdapter.getmListRoutes();
		if (listRoutes != null && listRoutes.size() != 0) {
			linearLayoutNoRoute.setVisibility(View.GONE);
			mListView.setMode(PullToRefreshBase.Mode.BOTH);
		} else {
			linearLayoutNoRoute.setVisibility(View.VISIBLE);
			// An empty list can only be pulled down to reload; a list with rows can be pulled both
			// ways again.
			mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}

	/**
	 * Only HTTP 200 with usage 20 is parsed. Any other code hides the dialog, ends the pull and
	 * rolls back a pull-up's page.
	 */
	@Override
	public void callback(Response response) {
		Logs.i("callback", response.responseCode + "-----" + response.responseStr);
		if (response.responseCode == HttpURLConnection.HTTP_OK) {
			// 20: route list request
			if (response.usage == 20) {
				// Callback mode ignores this argument.
				doGetRouteList(true, response.responseStr, pageIndex);
			}
		} else {
			hideProgressDialog();
			toast.showToast(mContext.getResources().getString(
					R.string.request_failure));
			mListView.onRefreshComplete();
			if (isLoadMore) {
				pageIndex--;
			}
		}
	}

	/**
	 * Built once, reused, and not cancellable.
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
	 * Does nothing when the dialog is absent or already closed.
	 */
	private void hideProgressDialog() {
		if (mProcessDialog != null && mProcessDialog.isShowing()) {
			mProcessDialog.dismiss();
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// From here on, an empty reply shows the "no more" toast.
		isFirst = false;
		isLoadMore = false;
		// Page 0 in replace mode drops all appended pages.
		pageIndex = 0;
		doGetRouteList(false, "", pageIndex);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		isFirst = false;
		// Incremented before the request; a failed load-more rolls it back.
		pageIndex++;
		// Set before the request so the reply is appended.
		isLoadMore = true;
		doGetRouteList(false, "", pageIndex);
	}
}
