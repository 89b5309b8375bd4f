/*
 * Shows the logged-in passenger's favorite drivers in a list and lets one entry be removed. Each
 * network action is one method in two halves. Called with isCallback false, it checks the network,
 * sends the request through YDUtils with this activity as receiver, and shows a blocking progress
 * dialog. callback() later re-enters the same method with true and the server text, chosen by
 * response.usage. The fetched drivers live in mListFavDrivers, which both the adapter and the
 * removal path index into, so a removal can only start after the list has loaded. Photo URLs are
 * synced after each fetch so the list can redraw with local images.
 */
package com.velvafen.rental.activity.personal;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.velvafen.rental.R;
import com.velvafen.rental.activity.BaseActivity;
import com.velvafen.rental.adapter.FavorDriverAdapter;
import com.velvafen.rental.app.YongdaApp;
import com.velvafen.rental.bean.DriverBean;
import com.velvafen.rental.bean.LoginInfo;
import com.velvafen.rental.engine.Response;
import com.velvafen.rental.utils.CommonUtils;
import com.velvafen.rental.utils.ImageUtils;
import com.velvafen.rental.utils.JsonUtils;
import com.velvafen.rental.utils.Logs;
import com.velvafen.rental.utils.YDUtils;
import com.velvafen.rental.view.RequestProcessDialog;
import com.umeng.analytics.MobclickAgent;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DriverFavActivity extends BaseActivity {

	private Context mContext;

	private ImageView ivBack;

	private ListView lvFavorDrivers;
	
	private FavorDriverAdapter mDriverAdapter;
	
	private RequestProcessDialog mProcessDialog;
	
	private List<DriverBean> mListFavDrivers;
	
	/**
	 * Position of the driver whose removal is pending. It is -1 until doDelItem sets it, and the
	 * request path refuses to send while it is negative. It is read again when the reply arrives,
	 * to drop that same row.
	 */
	private int mDelPos=-1;
	
	/**
	 * Photo URLs in the same order as mListFavDrivers, rebuilt on every successful fetch and
	 * handed to ImageUtils for syncing.
	 */
	private List<String> mListDriverPicUrls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_fav);
		// Registers this instance in the app-wide activity map under a fixed key, so opening the
		// screen again replaces the earlier entry.
		YongdaApp.mapActivitys.put("DriverFavActivity", this);
		init();
	}

	private void init() {
		mContext = this;
		ivBack = (ImageView) findViewById(R.id.iv_006_back);
		ivBack.setOnClickListener(new ViewOnClick());
		
		mDriverAdapter=new FavorDriverAdapter(mContext, R.layout.activity_driver_fav_item);
		
        lvFavorDrivers=(ListView) findViewById(R.id.lv_006_favor_drivers);
        lvFavorDrivers.setAdapter(mDriverAdapter);
        
		// The fetch starts only after the adapter is attached, so the reply always has an adapter
		// to fill.
		doGetFavDrivers(false,"");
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

	private void doBack(){
		finish();
		overridePendingTransition(R.anim.trans_left_to_right_in,
				R.anim.trans_left_to_right_out);
	}

	@Override
	public void onBackPressed() {
		doBack();
	}

	/**
	 * Positions past the end, or any position before the list has loaded, are ignored here. A
	 * negative position passes this check but is then stopped by the mDelPos test in doRmoveFav.
	 */
	public void doDelItem(int pos){
		if(mListFavDrivers!=null && pos<mListFavDrivers.size()){
			mDelPos=pos;
			doRmoveFav(false,"");
		}
	}

	private void doRmoveFav(boolean isCallback, String responseStr) {
		if (isCallback) {
			hideProgressDialog();
			JsonUtils.parseResJson(responseStr, new JsonUtils.ParseListener() {
				@Override
				public void afterParse(int status, String msg, String strJsonData) {
					if (status == 0) {
						// On success the row is removed locally rather than refetched, which
						// relies on mDelPos still naming the row chosen when the request was sent.
						mListFavDrivers.remove(mDelPos);
						synchronized(mDriverAdapter){
							mDriverAdapter.setListDrivers(mListFavDrivers);
							mDriverAdapter.notifyDataSetChanged();
						}
					} else {
						YDUtils.toastMsgByStatus(mContext, status, msg);
					}
				}
			});
		} else {
			// Returning here sends no request and shows no dialog, so nothing is left waiting for
			// a callback.
			if(!CommonUtils.isNetWorkActive(mContext, true)||mDelPos<0){
				return;
			}
			DriverBean driver=mListFavDrivers.get(mDelPos);
			// Parameter order is phone, driver id as text, passenger id, read from the static
			// LoginInfo fields.
			String[] params = {LoginInfo.tel,String.valueOf(driver.driverID),LoginInfo.passengerID};
			YDUtils.doRemoveFavorDriver(mContext, this, params);
			// The dialog cannot be cancelled, so no other row can be tapped until callback() hides
			// it.
			showProgressDialog();
		}
	}

	private void doGetFavDrivers(boolean isCallback, String responseStr) {
		if (isCallback) {
			hideProgressDialog();
			JsonUtils.parseResJson(responseStr, new JsonUtils.ParseListener() {
				@Override
				public void afterParse(int status, String msg, String strJsonData) {
					if (status == 0) {
						// Fresh lists replace the old ones on every success, so a refetch never
						// appends duplicates.
						mListFavDrivers=new ArrayList<DriverBean>();
						mListDriverPicUrls=new ArrayList<String>();
						// If parsing throws partway through, the drivers read before the bad
						// element are kept and still shown. For example, with three elements and
						// the second malformed, only the first appears.
						try {
							JSONArray jaData=new JSONArray(strJsonData);
							for(int idx=0;idx<jaData.length();idx++){
								JSONObject joDriver=jaData.getJSONObject(idx);
								DriverBean driver=new DriverBean();
								// Missing keys fall back to 0 or "", so a driver without a photo
								// still adds an empty URL and keeps the two lists aligned by
								// index.
								driver.driverID=joDriver.optInt("driver_id",0);
								driver.photo=joDriver.optString("photo","");
								driver.type=joDriver.optInt("type",0);
								driver.name=joDriver.optString("username","");
								driver.vehicleModel=joDriver.optString("vehicle_model","");
								mListFavDrivers.add(driver);
								mListDriverPicUrls.add(driver.photo);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
						synchronized(mDriverAdapter){
							mDriverAdapter.setListDrivers(mListFavDrivers);
							mDriverAdapter.notifyDataSetChanged();
						}
						// Once the photos are synced under the DRIVER_PHOTO tag, the same list is
						// set again and redrawn so rows pick up the images. If the sync fails, the
						// list stays as first drawn.
						ImageUtils.getLocalImagePath(mListDriverPicUrls,
								"DRIVER_PHOTO", new ImageUtils.SyncImgsListener() {
							@Override
							public void syncSuccess() {
								synchronized(mDriverAdapter){
									mDriverAdapter.setListDrivers(mListFavDrivers);
									mDriverAdapter.notifyDataSetChanged();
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
			if(!CommonUtils.isNetWorkActive(mContext, true)){
				return;
			}
			String[] params = {LoginInfo.tel,LoginInfo.passengerID};
			YDUtils.doGetFavorDrivers(mContext, this, params);
			showProgressDialog();
		}

	}


	@Override
	public void callback(Response response) {
		Logs.i("callback", "-----"+ response.responseStr);
		// Only HTTP 200 replies are parsed: usage 28 goes to the list parser and 29 to the removal
		// parser.
		if (response.responseCode == HttpURLConnection.HTTP_OK) {
			if (response.usage == 28) {
				doGetFavDrivers(true,response.responseStr);
			}else if (response.usage == 29) {
				doRmoveFav(true,response.responseStr);
			}
		} else {
			// Any non-200 reply closes the dialog, but only a failed list fetch shows a toast. A
			// failed removal ends silently and leaves the list unchanged.
			hideProgressDialog();
			if (response.usage == 28) {
				Toast.makeText(mContext, R.string.request_failure, Toast.LENGTH_SHORT).show();
			}
		}
	}


	/**************************** 自定义组件 ********************************/

	private class ViewOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			closeKeyBoard();
			if (v.getId() == ivBack.getId()) {
				doBack();
			}
		}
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


}
