/*
 * Lists the passenger's current routes in a pull-to-refresh list and opens a detail screen that
 * matches each route's status. onResume requests the route list, and callback hands the reply to
 * doGetRouteList with isCallback true, which parses it, fills the adapter and toggles the
 * empty-state views. The detail and history screens are started for a result, and their RES_FLAG
 * either closes this screen or triggers a reload. The isShowProgressDialog flag is shared between
 * the refresh listener and doGetRouteList so a pull-to-refresh runs without the blocking dialog.
 */
package com.velvafen.rental.activity.route;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.velvafen.rental.R;
import com.velvafen.rental.activity.BaseActivity;
import com.velvafen.rental.adapter.RouteAdapter;
import com.velvafen.rental.app.YongdaApp;
import com.velvafen.rental.bean.LoginInfo;
import com.velvafen.rental.bean.RouteBean;
import com.velvafen.rental.engine.Response;
import com.velvafen.rental.utils.CommonUtils;
import com.velvafen.rental.utils.JsonUtils;
import com.velvafen.rental.utils.Logs;
import com.velvafen.rental.utils.PreferenceHelper;
import com.velvafen.rental.utils.YDUtils;
import com.velvafen.rental.view.MyListView;
import com.velvafen.rental.view.RequestProcessDialog;
import com.umeng.analytics.MobclickAgent;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CurrentRoutesActivity extends BaseActivity {

	private Context mContext;

	private ImageView ivBack;
	private TextView tvHistory;
	private List<RouteBean> mListRoutes;
	private MyListView lvRoutes;
	private RouteAdapter mRouteAdapter;
	private RequestProcessDialog mProcessDialog;
	/**
	 * Set to false by a pull-to-refresh to skip the blocking dialog for exactly one request, then
	 * reset to true when that request is sent.
	 */
	private boolean isShowProgressDialog = true;

	private Button btnStartRoute; // 马上叫代驾
	private ImageView ivNoRouteBG; // 无行程BG图

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_current_routes);
		YongdaApp.mapActivitys.put("CurrentRoutesActivity", this);
		init();
	}

	private void init() {
		mContext = this;
		ivBack = (ImageView) this.findViewById(R.id.iv_036_back);
		ivBack.setOnClickListener(new ViewOnClick());

		tvHistory = (TextView) this.findViewById(R.id.tv_036_histroy);
		tvHistory.setOnClickListener(new ViewOnClick());

		btnStartRoute = (Button) this.findViewById(R.id.btn_036_start_route);
		btnStartRoute.setOnClickListener(new ViewOnClick());

		mRouteAdapter = new RouteAdapter(mContext, 0);
		lvRoutes = (MyListView) this.findViewById(R.id.lv_036_routes);
		lvRoutes.setAdapter(mRouteAdapter);
		lvRoutes.setDelegate(this);
		lvRoutes.setAttachedView(2);
		lvRoutes.setOnItemClickListener(new RouteItemClick());
		lvRoutes.setonRefreshListener(new LvOnRefresh());

		ivNoRouteBG = (ImageView) this.findViewById(R.id.iv_036_no_route_bg);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is fetched on every resume, including the first one after onCreate, so
		// returning from another screen always reloads it.
		doGetRouteList(false, "");

		// JPush Analyse
		JPushInterface.onResume(mContext);
		MobclickAgent.onResume(mContext);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// JPush Analyse
		JPushInterface.onPause(mContext);
		MobclickAgent.onPause(mContext);
	}

	/**
	 * With isCallback false it sends passengerID and the value 1, or just collapses the refresh
	 * header when offline. With isCallback true it hides the dialog and rebuilds mListRoutes from
	 * the reply.
	 */
	private void doGetRouteList(boolean isCallback, String responseStr) {
		if (isCallback) {
			hideProgressDialog();
			JsonUtils.parseResJson(responseStr, new JsonUtils.ParseListener() {

				@Override
				public void afterParse(int status, String msg, String strJsonData) {
					if (status == 0) {
						// A new list is built on each load. A route that parses to null is
						// skipped, and if the JSON throws partway, the routes parsed so far are
						// still shown.
						mListRoutes = new ArrayList<RouteBean>();
						try {
							JSONArray jaData = new JSONArray(strJsonData);
							for (int idx = 0; idx < jaData.length(); idx++) {
								JSONObject joRoute = jaData.getJSONObject(idx);
								RouteBean route = JsonUtils
										.parseRouteJson(joRoute);
								if (route != null) {
									mListRoutes.add(route);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Called with true and the current time in milliseconds after each
						// successful load.
						PreferenceHelper.getCurrentRoutesLastUpdateTime(true,
								new Date().getTime());
						lvRoutes.onRefreshComplete();
						// The adapter gets the list and route type 1 together before being told to
						// redraw.
						synchronized (mRouteAdapter) {
							mRouteAdapter.setListRoutes(mListRoutes);
							mRouteAdapter.setRouteType(1);
							mRouteAdapter.notifyDataSetChanged();
						}

						// 控制“马上叫代驾”的显示
						showNoRouteRes();
					} else {
						// The refresh header is collapsed in both branches so a failed
						// pull-to-refresh does not stay spinning.
						lvRoutes.onRefreshComplete();
						YDUtils.toastMsgByStatus(mContext, status, msg);
					}
				}
			});
		} else {
			if (CommonUtils.isNetWorkActive(mContext, true)) {
				String[] params = new String[] { LoginInfo.passengerID,
						String.valueOf(1) };
				YDUtils.doRouteListUnpaged(mContext, this, params);
				if (isShowProgressDialog) {
					showProgressDialog();
				} else {
					isShowProgressDialog = true;
				}
			} else {
				// 无网络：收起下拉刷新的表头
				lvRoutes.onRefreshComplete();
			}
		}
	}

	private void doBack() {
		this.finish();
		this.overridePendingTransition(R.anim.trans_right_to_left_in,
				R.anim.trans_right_to_left_out);
	}

	@Override
	public void onBackPressed() {
		doBack();
	}

	private void doGoHistroyRoutes() {
		Intent historyRouteIntent = new Intent(mContext,
				HistoryRoutesActivity.class);
		startActivityForResult(historyRouteIntent, REQ_001);
		this.overridePendingTransition(R.anim.trans_right_to_left_in,
				R.anim.trans_right_to_left_out);
	}

	private class ViewOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			closeKeyBoard();
			if (v.getId() == ivBack.getId()) {
				doBack();
			} else if (v.getId() == tvHistory.getId()) {// 点击历史代驾！
				doGoHistroyRoutes();
			} else if (v.getId() == btnStartRoute.getId()) {// 点击马上去叫代驾！
				// Finishing returns to the screen that opened this one, where a new route can be
				// started.
				finish();
			}
		}
	}

	private class RouteItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// 第一个header
			int i = position;
			if (lvRoutes.getHeaderViewsCount() > 0) {
				i = position - lvRoutes.getHeaderViewsCount();
			}
			RouteBean route = mRouteAdapter.getItem(i);
			// 根据相关的状态转向相应的Activity！
			if (route.status != 1) {
				if (route.status <= 3) {// 服务前
					Intent beforeServicedIntent = new Intent(mContext,
							RouteBeforeServiceActivity.class);
					beforeServicedIntent.putExtra("ROUTE", route);
					startActivityForResult(beforeServicedIntent, REQ_001);
				} else if (route.status == 4) {// 服务中
					Intent inServicedIntent = new Intent(mContext,
							RouteInServiceActivity.class);
					inServicedIntent.putExtra("ROUTE", route);
					startActivityForResult(inServicedIntent, REQ_001);
				} else if (route.status == 5
						|| route.status == 6
						|| route.status == 9) {// 服务后
					Intent servicedIntent = new Intent(mContext,
							RouteServicedActivity.class);
					servicedIntent.putExtra("ROUTE", route);
					startActivityForResult(servicedIntent, REQ_001);
				}
				overridePendingTransition(R.anim.trans_right_to_left_in,
						R.anim.trans_right_to_left_out);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result without data, such as a plain back press, leaves the screen unchanged.
		// JUST_CLOSE closes this screen too, and ROUTES_REFRESH requests the list again.
		if (data != null) {
			String resFlag = data.getStringExtra("RES_FLAG");
			if ("JUST_CLOSE".equals(resFlag)) {
				this.finish();
			} else if ("ROUTES_REFRESH".equals(resFlag)) {
				doGetRouteList(false, "");
			}
		}
	}

	@Override
	public void callback(Response response) {
		Logs.i("callback", "-----" + response.responseStr);
		if (response.responseCode == HttpURLConnection.HTTP_OK) {
			// Only usage 20 is this screen's route list reply. A failed response hides the dialog
			// for any usage, but only usage 20 also collapses the refresh header and shows the
			// failure toast.
			if (response.usage == 20) {
				doGetRouteList(true, response.responseStr);
			}
		} else {
			// 断网、超时等请求失败
			hideProgressDialog();
			if (response.usage == 20) {
				lvRoutes.onRefreshComplete();
				Toast.makeText(mContext, R.string.request_failure,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void showProgressDialog() {
		if (mProcessDialog == null) {
			mProcessDialog = new RequestProcessDialog(mContext);
			mProcessDialog.setCancelable(false);
			mProcessDialog.setCanceledOnTouchOutside(false);
		}
		mProcessDialog.show();
	}

	private void hideProgressDialog() {
		if (mProcessDialog != null && mProcessDialog.isShowing()) {
			mProcessDialog.dismiss();
		}
	}

	private class LvOnRefresh implements MyListView.OnRefreshListener {

		@Override
		public void onRefresh() {
			// The flag is cleared before the request so doGetRouteList skips the progress dialog
			// for this pull only.
			lvRoutes.updateLastUpdateTime();
			isShowProgressDialog = false;
			doGetRouteList(false, "");
		}
	}

	/**
	 * A null or empty list shows the start button and the empty background, and any route hides
	 * both.
	 */
	private void showNoRouteRes() {
		if (mListRoutes == null || mListRoutes.size() == 0) {
			btnStartRoute.setVisibility(View.VISIBLE);
			ivNoRouteBG.setVisibility(View.VISIBLE);
		} else {
			btnStartRoute.setVisibility(View.GONE);
			ivNoRouteBG.setVisibility(View.GONE);
		}
	}
}
