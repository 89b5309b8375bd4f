/*
 * Shows the signed-in passenger's past trips in a paged list that loads more rows when the user
 * pulls up from the bottom. Each page is fetched in two steps. doGetRouteList sends the request,
 * and the result arrives in callback. callback then calls doGetRouteList again in parse mode,
 * which sorts that page and replaces or extends the adapter's list. The fields pageIndex and
 * isLoadMore carry paging state between pull-ups, and a failed page steps pageIndex back so it can
 * be retried. Tapping a finished trip opens its detail screen.
 */
package com.velvafen.rental.activity.route;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.velvafen.rental.R;
import com.velvafen.rental.activity.BaseActivity;
import com.velvafen.rental.adapter.RouteAdapter;
import com.velvafen.rental.app.YongdaApp;
import com.velvafen.rental.bean.LoginInfo;
import com.velvafen.rental.bean.RouteBean;
import com.velvafen.rental.engine.Response;
import com.velvafen.rental.utils.JsonUtils;
import com.velvafen.rental.utils.JsonUtils.ParseListener;
import com.velvafen.rental.utils.Logs;
import com.velvafen.rental.utils.YDUtils;
import com.velvafen.rental.view.RequestProcessDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 017 历史行程单
 */
public class HistoryRoutesActivity extends BaseActivity implements OnRefreshListener {

	private ImageView ivBack;

	private RequestProcessDialog mProcessDialog;
	private RouteAdapter mRouteAdapter;

	/**
	 * Its getRefreshableView() is the ListView the adapter and item clicks are attached to.
	 */
	PullToRefreshListView mListView;
	private ListView lvRoutes;

	private Button btnStartRoute;
	private ImageView ivNoRouteBG;

	/**
	 * Holds only the routes parsed from the latest response, not the full list shown, and is
	 * replaced on every successful parse.
	 */
	private List<RouteBean> mListRoutes;

	private Context mContext;
	private boolean isLoadMore=false;
	/**
	 * Zero-based page number sent with each list request; the first load asks for page 0.
	 */
	private int pageIndex=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_routes);
		// Registers this screen in the app-wide activity map under a fixed key, so other code can
		// look it up by that key.
		YongdaApp.mapActivitys.put("HistoryRoutesActivity", this);

		init();
	}

	private void init() {
		mContext = this;

		ivBack = (ImageView) findViewById(R.id.iv_017_back);
		ivBack.setOnClickListener(new ViewOnClick());
		
		mRouteAdapter = new RouteAdapter(mContext, 0);
		
		mListView = (PullToRefreshListView) findViewById(R.id.fragment_listView);
		lvRoutes = mListView.getRefreshableView();


        // Only the pull from the bottom is enabled, so the gesture means "load next page" and
        // never reloads the first page.
        mListView.setMode(Mode.PULL_FROM_END);
        Drawable refershDrawable = getResources().getDrawable(R.drawable.loading_01);
        mListView.getLoadingLayoutProxy().setLoadingDrawable(refershDrawable);
        mListView.getLoadingLayoutProxy().setPullLabel("上拉加载");
        mListView.getLoadingLayoutProxy().setRefreshingLabel("正在加载...");
        mListView.getLoadingLayoutProxy().setReleaseLabel("放开加载");
        mListView.setOnRefreshListener(this);
		lvRoutes.setAdapter(mRouteAdapter);
		lvRoutes.setOnItemClickListener(new HistoryRouteItemClick());

		btnStartRoute = (Button) findViewById(R.id.btn_017_start_route);
		btnStartRoute.setOnClickListener(new ViewOnClick());

		ivNoRouteBG = (ImageView) findViewById(R.id.iv_017_no_route_bg);
		
		// Starts the first page request as soon as the views are wired up.
		doGetRouteList(false, "",0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The JPush and analytics pause/resume calls are paired across onResume and onPause.
		JPushInterface.onResume(mContext);
		MobclickAgent.onResume(mContext);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(mContext);
		MobclickAgent.onPause(mContext);
	}

	// 后退的操作过程
	private void doBack() {
		finish();
		// The left-to-right animation matches the back direction; the close from the start-route
		// button finishes without it.
		overridePendingTransition(R.anim.trans_left_to_right_in, R.anim.trans_left_to_right_out);
	}

	@Override
	public void onBackPressed() {
		doBack();
	}

	/**
	 * 获取历史行程单
	 * @param isCallback true: 解析数据 false:发送请求
	 * @param responseStr 服务器返回的数据
	 * @param pageIndex 请求的页码
	 */
	private void doGetRouteList(boolean isCallback, final String responseStr,int pageIndex) {
		// The same method runs in two modes: false sends the request, and true parses responseStr
		// once callback receives it.
		if (isCallback) {// 处理数据
			hideProgressDialog();

			JsonUtils.parseResJson(responseStr, new ParseListener() {

				public void afterParse(int status, String msg, String strJsonData) {
					if (status == 0) {

						mListRoutes = new ArrayList<RouteBean>();

						try {
							JSONArray jaData = new JSONArray(strJsonData);

							for (int idx = 0; idx < jaData.length(); idx++) {
								JSONObject joRoute = jaData.getJSONObject(idx);
								RouteBean route = JsonUtils.parseRouteJson(joRoute);
								if (route != null) {
									mListRoutes.add(route);
								}
							}
							if (mListRoutes.size()==0){
								mRouteAdapter.notifyDataSetChanged();
							}
						}catch (Exception e) {
							e.printStackTrace();
						}finally {
							// The pull-up indicator is reset in finally so it stops spinning even
							// when parsing throws; a non-zero status resets it in the else branch.
							mListView.onRefreshComplete();
						}
						// 按预约时间倒序
						Collections.sort(mListRoutes, new Comparator<RouteBean>() {
							@Override
							public int compare(RouteBean lhs, RouteBean rhs) {
								// Orders routes by bookingTime, newest first. With lhs=100 and
								// rhs=200 it returns 1, so 200 comes first. Sorting covers this
								// page only, so appended pages are not merged into one order.
								return lhs.bookingTime < rhs.bookingTime?1:(lhs.bookingTime > rhs.bookingTime?-1:0);

							}
						});

						// isLoadMore is false only for the first load, which replaces the adapter's
						// list; every pull-up sets it true so later pages are appended to what is
						// already shown.
						synchronized (mRouteAdapter) {
							// A first load that failed left the adapter without a list to append to.
							if (!isLoadMore || mRouteAdapter.getmListRoutes() == null) {
								mRouteAdapter.setListRoutes(mListRoutes);
							}else {
								mRouteAdapter.getmListRoutes().addAll(mListRoutes);
							}
							// 2: 历史行程
							mRouteAdapter.setRouteType(2);
							mRouteAdapter.notifyDataSetChanged();

						}
					} else {
						mListView.onRefreshComplete();
						// The field is named explicitly because the method parameter pageIndex
						// hides it here.
						HistoryRoutesActivity.this.pageIndex -= 1; // 该页未取到，下次上拉重新请求
						YDUtils.toastMsgByStatus(mContext, status, msg);
					}
					// Runs whether or not the status was 0, so the empty view always matches the
					// adapter's list after a response.
					showNoRouteRes();

				}
			});
		} else {
			// The request carries the passenger id, the fixed route type 2 (history), and the page
			// number passed in.
			String[] params = new String[] { LoginInfo.passengerID, String.valueOf(2),String.valueOf(pageIndex)};
			// Passing this makes the response come back through callback.
			YDUtils.doRouteList(mContext, this, params);
			showProgressDialog();
		}
	}

	@Override
	public void callback(Response response) {
		Logs.i("callback", "-----" + response.responseStr);
		
		// usage 20: 行程列表请求
		if (response.responseCode == HttpURLConnection.HTTP_OK) {
			// Only usage 20, the route list request, is handled; other responses with HTTP 200 are
			// ignored.
			if (response.usage == 20) {
				doGetRouteList(true, response.responseStr,pageIndex);
			}
		} else {
			hideProgressDialog();
			if (response.usage == 20) {
				mListView.onRefreshComplete();
				// For example, if page 0 fails, pageIndex becomes -1, and the next pull-up adds 1
				// and asks for page 0 again.
				pageIndex -= 1; // 该页未取到，下次上拉重新请求
				Toast.makeText(mContext, R.string.request_failure, Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void showProgressDialog() {
		// The dialog is created once, on first use, and reused afterwards; it cannot be cancelled,
		// so the user waits for each request.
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

	private void showNoRouteRes() {
		// A null list means no page has been applied yet. That case and an empty list both show
		// the start button and the empty background.
		if (mRouteAdapter.getmListRoutes()==null||mRouteAdapter.getmListRoutes().size() == 0) {
			btnStartRoute.setVisibility(View.VISIBLE);
			ivNoRouteBG.setVisibility(View.VISIBLE);
		} else {
			btnStartRoute.setVisibility(View.GONE);
			ivNoRouteBG.setVisibility(View.GONE);
		}
	}

	@Override
	public void onRefresh(final PullToRefreshBase refreshView) {
		// Each pull-up asks for the next page; a failed request steps pageIndex back, so the
		// next pull-up asks for the same page again.
		pageIndex+=1;
		isLoadMore =true;
		doGetRouteList(false, "",pageIndex);
	}

	/**
	 * 点击事件的内部类
	 *
	 */
	private class ViewOnClick implements OnClickListener {

		public void onClick(View v) {
			closeKeyBoard();
			// Closes the keyboard first, then picks the action by comparing view ids.
			if (v.getId() == ivBack.getId()) {
				doBack();
			} else if (v.getId() == btnStartRoute.getId()) {
				// 关闭此页
				Intent data = new Intent();
				// Returns to the caller with a flag that only asks it to close this page; no trip
				// data is sent back.
				data.putExtra("RES_FLAG", "JUST_CLOSE");
				setResult(RES_001, data);
				finish();
			}
		}
	}

	private class HistoryRouteItemClick implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Subtracts one because the pull-to-refresh ListView places a header row before the
			// adapter's rows.
			RouteBean route = mRouteAdapter.getItem(position-1);
			if(route != null){
				// Status 2 only shows a "no bill" message, status 1 opens the detail screen in
				// history mode (type 2), and any other status does nothing.
				if(route.status == 2){
					Toast.makeText(mContext, R.string.route_no_bill, Toast.LENGTH_SHORT).show();
				}else if(route.status == 1){
					Intent routeDetailIntent = new Intent(mContext, RouteDetailActivity.class);
					routeDetailIntent.putExtra("ROUTE", route);
					routeDetailIntent.putExtra("type", 2);
					startActivity(routeDetailIntent);
					overridePendingTransition(R.anim.trans_right_to_left_in, R.anim.trans_right_to_left_out);
				}
			}
		}
	}
}
