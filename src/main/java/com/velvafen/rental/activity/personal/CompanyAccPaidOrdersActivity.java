/*
 * Lists the company account's paid orders page by page in a pull-to-refresh list that loads from
 * both ends. Pulling down sets pageIndex to 0 and flag to false so the response replaces the
 * adapter's list; pulling up increments pageIndex and sets flag true so the response is appended.
 * doGetCompanyAccPaidOrders sends the passenger ID and page index, and callback feeds a usage 49
 * HTTP 200 response back into it for parsing, while failures end the refresh and step pageIndex
 * back when appending. Tapping an order with status 6 or 7 opens RouteDetailActivity for result,
 * and a ROUTES_REFRESH flag in the returned data reloads page 0.
 */
package com.velvafen.rental.activity.personal;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.velvafen.rental.R;
import com.velvafen.rental.activity.BaseActivity;
import com.velvafen.rental.activity.HomeActivity;
import com.velvafen.rental.activity.route.RouteDetailActivity;
import com.velvafen.rental.adapter.RouteAdapter;
import com.velvafen.rental.app.YongdaApp;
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
import com.umeng.analytics.MobclickAgent;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompanyAccPaidOrdersActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>{

	private Context mContext;
	private CustomToast toast;
	private RequestProcessDialog mProcessDialog;
	private ListView lvRoutes;
	PullToRefreshListView mListView;
	private RouteAdapter mRouteAdapter;
	private List<RouteBean> mListRoutes;
	private LinearLayout linearLayoutNoRoute;
	private TextView tvNowStartRoute;
	/**
	 * Page index sent with the request; reset to 0 on pull-down or on refresh from the detail
	 * screen, incremented on pull-up, and put back when that pull-up fails or can't be sent.
	 */
	private int pageIndex = 0;
	/**
	 * False means the next response replaces the adapter's list; true means it is appended. Also
	 * decides whether a failed request rolls pageIndex back.
	 */
	private boolean flag = false;
	private ImageView ivBack;
	/**
	 * Stays true until the first pull; while true an empty response shows no "no more" toast, so
	 * the initial load is silent.
	 */
	private boolean isFirstCome = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_acc_paid_orders);
		YongdaApp.mapActivitys.put("CompanyAccActivity", this);
		init();
	}
	
	@SuppressWarnings("deprecation")
	private void init(){
		mContext = this;
		toast = new CustomToast(this);
		
		linearLayoutNoRoute=(LinearLayout)findViewById(R.id.linearLayout_route);
		tvNowStartRoute=(TextView)findViewById(R.id.tv_start_route);
		tvNowStartRoute.setOnClickListener(new ViewOnClick());
		
		ivBack = (ImageView)findViewById(R.id.iv_051_back);
		ivBack.setOnClickListener(new ViewOnClick());
		
		mListView=(PullToRefreshListView)findViewById(R.id.listView_info);
		lvRoutes=mListView.getRefreshableView();
		// BOTH enables pulling from the top and the bottom, which arrive as onPullDownToRefresh
		// and onPullUpToRefresh.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mRouteAdapter=new RouteAdapter(mContext, 0);
		lvRoutes.setAdapter(mRouteAdapter);
				
		Drawable refershDrawable=getResources().getDrawable(R.drawable.loading);
		mListView.getLoadingLayoutProxy().setLoadingDrawable(refershDrawable);
		mListView.getLoadingLayoutProxy().setPullLabel("上拉加载");
		mListView.getLoadingLayoutProxy().setRefreshingLabel("正在加载...");
		mListView.getLoadingLayoutProxy().setReleaseLabel("放开加载");
		mListView.setOnRefreshListener(this);
		// The initial load below uses page 0 with flag false, so it replaces the adapter's list.
		lvRoutes.setOnItemClickListener(new HistoryRouteItemClick());
		//get企业已支付完的订单
		doGetCompanyAccPaidOrders(false,"",0);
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
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only returned data carrying RES_FLAG equal to ROUTES_REFRESH reloads; requestCode and
		// resultCode are not checked.
		if(data != null){
			String resFlag = data.getStringExtra("RES_FLAG");
			if("ROUTES_REFRESH".equals(resFlag)){
				flag = false;
				pageIndex = 0;
				doGetCompanyAccPaidOrders(false,"",pageIndex);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void doBack(){
		finish();
		overridePendingTransition(R.anim.trans_left_to_right_in, R.anim.trans_left_to_right_out);
	}
	
	public void goToHome(){
		finish();
		Intent intent=new Intent(mContext,HomeActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.trans_right_to_left_in, R.anim.trans_right_to_left_out);
	}
	
	@Override
	public void onBackPressed() {
		doBack();
	}
	
	/**
	 * 获取企业账户已付订单
	 * @param isCallback
	 * @param responseStr
	 * @param pageIndex
	 */
	private void doGetCompanyAccPaidOrders(boolean isCallback, String responseStr, int pageIndex){
		// With isCallback true only responseStr is parsed; with false a request is sent for the
		// given page.
		if(isCallback){
			hideProgressDialog();
			JsonUtils.parseResJson(responseStr, new JsonUtils.ParseListener(){
				@Override
				public void afterParse(int status, String msg,
						String strJsonData) {
					if(status == 0){
						// A new list holds just this response's page; whether it replaces or
						// extends the shown rows is decided below by flag.
						mListRoutes=new ArrayList<RouteBean>();
						try {
							JSONArray jaData = new JSONArray(strJsonData);
							for(int idx=0; idx<jaData.length(); idx++){
								JSONObject joRoute = jaData.getJSONObject(idx);
								RouteBean route=JsonUtils.parseRouteJson(joRoute);
								if(route != null){
									mListRoutes.add(route);
								}
							}
							// E.g. a pull-up past the last page returns an empty array: the toast
							// appears and nothing is appended.
							if(mListRoutes.size()==0&&!isFirstCome){
                                toast.showToast("没有更多信息了");
                            }	
						} catch (Exception e) {
							e.printStackTrace();
						}finally{
							// Runs even when parsing throws, so the refresh indicator always
							// stops; routes parsed before the exception are still used.
							mListView.onRefreshComplete();
						}
						synchronized (mRouteAdapter) {
							if(!flag){
								mRouteAdapter.setListRoutes(mListRoutes);
							}else{
								// Appends onto the adapter's current list in place, so earlier
								// pages stay above the new rows.
								mRouteAdapter.getmListRoutes().addAll(mListRoutes);
							}
							// Route type 3 matches the type extra sent to the detail screen.
							mRouteAdapter.setRouteType(3);
							mRouteAdapter.notifyDataSetChanged();
						}
						// Runs after the adapter update so the empty view reflects the merged
						// list.
						showNoRouteRes();
					}else{
						mListView.onRefreshComplete();
						YDUtils.toastMsgByStatus(mContext, status, msg);
					}
				}
			});
		}else{
			if(CommonUtils.isNetWorkActive(mContext, true)){
				// Parameter order is passenger ID, then page index as a string.
				String[] params = new String[]{LoginInfo.passengerID,String.valueOf(pageIndex)};
				YDUtils.doGetCompanyAccPidOrders(mContext, this, params);
				showProgressDialog();
			}else{
				// Without network the refresh is ended and a pull-up's increment is undone; e.g.
				// pageIndex 2, pull-up makes 3, no network puts it back to 2, so the next pull-up
				// asks for page 3 again.
				mListView.onRefreshComplete();
				if(flag){
					this.pageIndex--;
				}
			}
		}
	}
	
	//判断是否显示无数据
		private void showNoRouteRes(){
			// Checks the adapter's whole list, not the last page, so an empty pull-up page keeps
			// earlier rows visible.
			List<RouteBean> listRoutes=mRouteAdapter.getmListRoutes();
			if(listRoutes==null||listRoutes.size()==0){
				linearLayoutNoRoute.setVisibility(View.VISIBLE);
				lvRoutes.setVisibility(View.GONE);
			}else{
				linearLayoutNoRoute.setVisibility(View.GONE);
				lvRoutes.setVisibility(View.VISIBLE);
			}
		}

	/**
	 * 网络请求结果监听
	 */
	@Override
	public void callback(Response response) {
		Logs.i("callback", "-----"+response.responseStr);
		if(response.responseCode == HttpURLConnection.HTTP_OK){//success
			switch(response.usage){
				case 49://获取企业账户已付订单
					// The pageIndex passed here is not used on the callback branch.
					doGetCompanyAccPaidOrders(true, response.responseStr, pageIndex);
					break;
			}
		}else{
			hideProgressDialog();
			switch(response.usage){
			case 49://获取企业账户已付订单
				mListView.onRefreshComplete();
				// Same rollback as the no-network case, so a failed pull-up can be retried for the
				// same page.
				if(flag){
					pageIndex--;
				}
				toast.showToast(mContext.getResources().getString(R.string.request_failure));
				break;
			}
		}
	}

	private void showProgressDialog(){
		if(mProcessDialog == null){
			mProcessDialog = new RequestProcessDialog(mContext);
			mProcessDialog.setCancelable(false);
			mProcessDialog.setCanceledOnTouchOutside(false);
		}
		mProcessDialog.show();
	}
	private void hideProgressDialog(){
		if(mProcessDialog != null && mProcessDialog.isShowing()){
			mProcessDialog.dismiss();
		}
	}
	
	private class ViewOnClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			closeKeyBoard();
			if(v.getId() == ivBack.getId()){
				doBack();
			}else if(v.getId() == tvNowStartRoute.getId()){
				goToHome();
			}
		}
	}
	
	private class HistoryRouteItemClick implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Offset by one for the header row the pull-to-refresh list places at position 0.
			RouteBean route = mRouteAdapter.getItem(position-1);
			// Orders with any other status, or a null item, ignore the tap.
			if(route != null && (route.status == 7 || route.status == 6)){
				Intent routeDetailIntent = new Intent(mContext, RouteDetailActivity.class);
				routeDetailIntent.putExtra("ROUTE", route);
				routeDetailIntent.putExtra("type", 3);
				// The detail screen's returned data is read in onActivityResult, where
				// ROUTES_REFRESH reloads page 0.
				startActivityForResult(routeDetailIntent, REQ_001);
				overridePendingTransition(R.anim.trans_right_to_left_in, R.anim.trans_right_to_left_out);
			}
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull-down always restarts from page 0 and replaces the list.
		flag=false;
		isFirstCome = false;
		pageIndex=0;
		doGetCompanyAccPaidOrders(false,"",pageIndex);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Incremented before sending; the no-network path and callback's failure branch decrement
		// it again.
		pageIndex++;
		flag=true;
		isFirstCome = false;
		doGetCompanyAccPaidOrders(false,"",pageIndex);
	}
}
