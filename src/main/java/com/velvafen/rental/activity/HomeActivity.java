/*
 * Builds the rental app's home screen: a slide-in left menu, four ride-type shortcut images, a
 * share button and an auto-scrolling picture carousel. Each network method serves two roles.
 * Called with isCallback false it sends a request; callback later routes the HTTP 200 reply by its
 * usage code (16, 103 or 51) back into the same method with isCallback true, which parses it.
 * Login state is read from static LoginInfo fields, and clicks that need a login open
 * LoginActivity instead. onResume refreshes the passenger name, photo and new-item dots, and a
 * second back press within two seconds goes to the launcher.
 */
package com.velvafen.rental.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.velvafen.rental.R;
import com.velvafen.rental.activity.personal.ActiveActivity;
import com.velvafen.rental.activity.personal.MessageActivity;
import com.velvafen.rental.activity.personal.MoreActivity;
import com.velvafen.rental.activity.personal.PersonalInfoActivity;
import com.velvafen.rental.activity.route.RouteActivity;
import com.velvafen.rental.adapter.ImageAdapter;
import com.velvafen.rental.app.YongdaApp;
import com.velvafen.rental.bean.LoginInfo;
import com.velvafen.rental.engine.Response;
import com.velvafen.rental.utils.CommonUtils;
import com.velvafen.rental.utils.CustomToast;
import com.velvafen.rental.utils.ImageUtils;
import com.velvafen.rental.utils.JsonUtils;
import com.velvafen.rental.utils.Logs;
import com.velvafen.rental.utils.PreferenceHelper;
import com.velvafen.rental.utils.YDUtils;
import com.velvafen.rental.view.ExpectDialog;
import com.velvafen.rental.view.RequestProcessDialog;
import com.velvafen.rental.view.XCRoundImageView;
import com.velvafen.rental.widget.CircleFlowIndicator;
import com.velvafen.rental.widget.ViewFlow;
import com.slidingmenu.lib.SlidingMenu;
import com.umeng.analytics.MobclickAgent;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用主页面
 * 
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Set to this at the start of initview and used for intents, toasts, network checks and
	 * inflating the menu, so initview must run before initmune.
	 */
	private Context context;
	
	// 菜单
	private TextView tv_main_share;
	private ImageView img_main_share;
	/**
	 * Null until initmune runs in onCreate; also handed out by getMenu.
	 */
	public SlidingMenu mSlidingMenu; // 侧滑菜单
	private LinearLayout ll_left_menu_person; // 左VIEW，点击到个人信息页面的布局
	private ImageView main_mnue; // 点击打开菜单的图片
	private TextView person_name_txt; // 乘客姓名
	private XCRoundImageView person_photo_img; // 乘客相片
	/**
	 * These rows live in the inflated dada_broadside menu layout, so they are found on that view
	 * rather than on the activity.
	 */
	private RelativeLayout ll_usecar,ll_route, ll_money_page,ll_exercise,ll_message,ll_more;
	/**
	 * Shown or hidden by the doCheckNewMsg reply and hidden again by clearPassengerInfo.
	 */
	private ImageView img_dada_exercise_dot;//新活动提示点
	private ImageView img_dada_message_dot;//新消息提示点
	
	// 图片滚动
	private List<String> img_urls;
	/**
	 * Assigned only inside initviewflow.
	 */
	private ViewFlow viewFlow;
	
	// 马上用车
	private ImageView dada_ll_mashang,dada_ll_yuyue,dada_ll_jiesongji,dada_ll_jiesongzhan;
	
	/**
	 * Created on the first showProgressDialog call and reused afterwards.
	 */
	private RequestProcessDialog mProcessDialog;
	
	private final int DEFAULT_TIME_LIMIT = 90;
	/**
	 * Replaced by the waiting_time master value; reset to 90 when parsing the master data throws.
	 */
	private int mScanTimeLimit = DEFAULT_TIME_LIMIT; // 取车时间限制
	/**
	 * Replaced by the SUPPORT_CITY master value, and left unchanged when an earlier integer parse
	 * throws.
	 */
	private String mServiceSupportCity = "";
	
	private final int DEFAULT_LOOP_TIME_LEN = 15;
	/**
	 * Replaced by the loop_time master value; reset to 15 when parsing throws.
	 */
	private int mLoopTimeLen = DEFAULT_LOOP_TIME_LEN; // 轮询间隔时间
	
	/**
	 * Only touched by the tv_know click case, which dismisses it.
	 */
	private ExpectDialog dialog;
	private TextView tvKnow;

	/**
	 * Created in initview and used for the request-failure message and the back-press hint.
	 */
	private CustomToast toast;
	
	/**
	 * Order matters: initview sets context and binds the main views, ininMaster sends the master
	 * request, and initmune then inflates the menu using that context.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dada_layout_main);
		// Registers this instance in the app-wide map under the key "HomeActivity"; a later put
		// with the same key replaces it.
		YongdaApp.mapActivitys.put("HomeActivity", this);
		initview();
		ininMaster();
		initmune();
	}
	
	// 获取主数据
	private void ininMaster() {
		// The master request is sent only when the network check passes; otherwise the 90 and 15
		// defaults and the empty city stay in place.
		if (CommonUtils.isNetWorkActive(this, true)) {
			doGetMasterData(false, "");
		}
	}
	
 
//===================初始化数据================================
	private void initview() {
		context = this;
		
		toast = new CustomToast(context);

		// 设置侧滑菜单
		main_mnue = (ImageView)findViewById(R.id.main_mnue);
		tv_main_share = (TextView) findViewById(R.id.tv_main_share);
		// Only the image share button is shown and given a click listener; the text variant stays
		// hidden.
		tv_main_share.setVisibility(View.GONE);
		img_main_share = (ImageView) findViewById(R.id.img_main_share);
		img_main_share.setVisibility(View.VISIBLE);

		// 马上用车
		dada_ll_mashang = (ImageView) findViewById(R.id.dada_ll_mashang);
		dada_ll_yuyue = (ImageView) findViewById(R.id.dada_ll_yuyue);
		dada_ll_jiesongji = (ImageView) findViewById(R.id.dada_ll_jiesongji);
		dada_ll_jiesongzhan = (ImageView) findViewById(R.id.dada_ll_jiesongzhan);
		
		dada_ll_mashang.setOnClickListener(this);
		dada_ll_yuyue.setOnClickListener(this);
		dada_ll_jiesongji.setOnClickListener(this);
		dada_ll_jiesongzhan.setOnClickListener(this);
		main_mnue.setOnClickListener(this);
		img_main_share.setOnClickListener(this);
		
		// Filled by the doGetHomepagePic reply; ImageAdapter receives this same list object in
		// initviewflow.
		img_urls = new ArrayList<String>(); // 轮播图片urls

		// When offline the carousel starts at once with the still-empty list.
		if (!CommonUtils.isNetWorkActive(context)) {
			initviewflow(); // 设置轮播数据
		}
		// Sent whether or not the network is active; the reply arrives in callback with usage 103.
		doGetHomepagePic(false, "");
		
		
	}

	// 初始化侧滑菜单
	private void initmune() {
		mSlidingMenu = new SlidingMenu(this);
		mSlidingMenu.setMode(SlidingMenu.LEFT);
		mSlidingMenu.setBehindScrollScale(0.333f);
		// The behind offset is half the display width, e.g. a 1080-pixel-wide display gives 540.
		int with = (getWindowManager().getDefaultDisplay().getWidth())/2;
		mSlidingMenu.setBehindOffset(with);
		mSlidingMenu.setFadeDegree(0.35f);
		// SLIDING_CONTENT attaches the menu to the content area of this activity.
		mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);

		// 为侧滑菜单设置布局
		View view = LayoutInflater.from(context).inflate(R.layout.dada_broadside, null);

		ll_left_menu_person = (LinearLayout) view.findViewById(R.id.ll_left_menu_person);
		person_name_txt = (TextView) view.findViewById(R.id.left_menu_person_name_txt);
		person_photo_img = (XCRoundImageView) view.findViewById(R.id.left_menu_person_img);
		ll_usecar = (RelativeLayout) view.findViewById(R.id.ll_usecar);
		ll_route = (RelativeLayout) view.findViewById(R.id.ll_route);
		ll_money_page = (RelativeLayout)view.findViewById(R.id.ll_money_page);
		ll_exercise = (RelativeLayout)view.findViewById(R.id.ll_exercise);
		ll_message = (RelativeLayout)view.findViewById(R.id.ll_message);
		ll_more = (RelativeLayout)view.findViewById(R.id.ll_more);
		img_dada_exercise_dot = (ImageView)view.findViewById(R.id.img_dada_exercise_dot);
		img_dada_message_dot = (ImageView)view.findViewById(R.id.img_dada_message_dot);
		
		ll_left_menu_person.setOnClickListener(this);
		ll_usecar.setOnClickListener(this);
		ll_route.setOnClickListener(this);
		ll_money_page.setOnClickListener(this);
		ll_exercise.setOnClickListener(this);
		ll_message.setOnClickListener(this);
		ll_more.setOnClickListener(this);
		mSlidingMenu.setMenu(view);
	}
	
	@Override
	protected void onResume() {
		// 判断用户是否登录
		if (LoginInfo.isLoginSuccess) {
			initPassengerInfo();
			doCheckNewMsg(false,"");
		}
		super.onResume();
		JPushInterface.onResume(this);
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void doMutiLogOff() {
		// Logout order: static login state, stored login preferences and the side-menu passenger
		// display are cleared before the base logout runs, then the login screen opens with the
		// "Home" tag.
		LoginInfo.reset(context);
		PreferenceHelper.getLoginInfo(true, "", "");// 清除登录信息
		clearPassengerInfo();
		super.doMutiLogOff();
		// 弹出登录
		doLogin("Home", 0, 0);
	}
	
	/**
	 * 请求检测是否新活动/新消息
	 */
	private void doCheckNewMsg(boolean isCallback, String responseStr) {
		// With isCallback true, responseStr is the usage-51 reply; otherwise a request is sent and
		// the reply comes back here through callback.
		if (isCallback) {
			// 处理回调数据
			hideProgressDialog();
			JsonUtils.parseResJson(responseStr, new JsonUtils.ParseListener() {

				@Override
				public void afterParse(int status, String msg, String strJsonData) {
					if (status == 0) {
						try {
							JSONObject joData = new JSONObject(strJsonData);
							
							// A missing key yields -1, and any value other than 1 hides the
							// activity dot.
							int isHasNewActive = joData.optInt("has_new_activity",-1);// 是否有新活动
							if (isHasNewActive == 1) {
								img_dada_exercise_dot.setVisibility(View.VISIBLE);
							}else {
								// 没有新活动
								img_dada_exercise_dot.setVisibility(View.INVISIBLE);
							}
							// Unlike the activity dot, the message dot changes only for exactly 1
							// or 0; a missing key (-1) leaves its current visibility.
							int isHasNewMsg = joData.optInt("has_new_message",-1);// 消息中心是否有刷新
							if (isHasNewMsg == 1) {
								img_dada_message_dot.setVisibility(View.VISIBLE);
							}else if (isHasNewMsg == 0){
								// 没有新消息
								img_dada_message_dot.setVisibility(View.INVISIBLE);
							}
							
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					} else {
						YDUtils.toastMsgByStatus(context, status, msg);
					}
				}
			});

		} else {
			// 发送检测新活动/新消息的请求
			Long activityTime = PreferenceHelper.getActivityRefreshTime(false, 0L);
			Long MessageTime = PreferenceHelper.getMsgRefreshTime(false, 0L);
			if (CommonUtils.isNetWorkActive(context,true)) {
				String[] params = { LoginInfo.passengerID, String.valueOf(activityTime),String.valueOf(MessageTime)};
				YDUtils.doCheckNewMsg(context, this, params);
				// Shown only when the request was actually sent, so a failed network check never
				// leaves the dialog open.
				showProgressDialog();
			}
		}
	}
	
	
	
	
	
	
	/**
	*获取Master数据 
	*/
	private void doGetMasterData(boolean isCallback, String responseStr) {
		
			// With isCallback true, responseStr is the usage-16 reply.
			if (isCallback) {
			// 处理回调数据
				JsonUtils.parseResJson(responseStr, new JsonUtils.ParseListener() {

				@Override
				public void afterParse(int status, String msg, String strJsonData) {
					if (status == 0) {
						try {
							JSONObject joData = new JSONObject(strJsonData);
							// The index order of this array is a contract:
							// PreferenceHelper.getMasterData stores it, and the reads below rely
							// on index 5 being waiting_time, 12 loop_time and 13 SUPPORT_CITY.
							String[] masterData = {
									joData.optString("phone_number"), // 客服电话
									joData.optString("url_faq"), // 常见问题地址
									joData.optString("url_register_protocal"), // 注册协议地址
									joData.optString("url_service_protocal"), // 服务协议地址
									joData.optString("url_license_protocal"), // 使用许可协议地址
									joData.optString("waiting_time", ""), // 等待时间
									joData.optString("dipute", ""), // 争议
									joData.optString("complains", ""),// 常见投诉
									joData.optString("banks", ""),// 银行
									joData.optString("url_price_info", ""), // 价格体系
									joData.optString("prepaid_card_recharge_url", ""), // 充值卡充值地址
									joData.optString("app_share_link", "http://www.rideshare.example"),// app分享地址
									joData.optString("loop_time", ""),// 轮询间隔时间
									joData.optString("SUPPORT_CITY", "上海市"),// 支持的城市
									joData.optString("enable_immediate_order", "") // 是否支持即时订单
							};

							// Saved before the integer parses, so every string is stored even when
							// a number below fails to parse.
							PreferenceHelper.getMasterData(true,masterData);
							// Integer.valueOf throws on a missing value ("") or non-digits. For
							// example, waiting_time "120" gives 120, while "" jumps to the catch,
							// skipping the loop time and city assignments.
							mScanTimeLimit = Integer.valueOf(masterData[5]);
							mLoopTimeLen = Integer.valueOf(masterData[12]);
							mServiceSupportCity = masterData[13];
						} catch (Exception e) {
							e.printStackTrace();
							// Both values are reset together, even if the first parse had already
							// succeeded before the second one threw.
							mScanTimeLimit = DEFAULT_TIME_LIMIT;
							mLoopTimeLen = DEFAULT_LOOP_TIME_LEN;
						}
					} else {
						YDUtils.toastMsgByStatus(context, status, msg);
					}
				}
			});

		} else {
			// Sends the request; the reply returns through callback with usage 16.
			YDUtils.doGetMasterData(context, this);
		}
	}
 
	private void initviewflow() {
		// Looks up the carousel each call and builds a fresh adapter over img_urls, so a later
		// call shows the current contents of the list.
		viewFlow = (ViewFlow) findViewById(R.id.dada_viewflow);
		viewFlow.setAdapter(new ImageAdapter(this, img_urls));
		// The side buffer equals the number of pictures, e.g. 3 URLs give 3.
		viewFlow.setmSideBuffer(img_urls.size());
		CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
		// With zero or one picture the indicator is neither shown here nor attached to the
		// carousel.
		if (img_urls.size() >1) {
			indic.setVisibility(View.VISIBLE);
			viewFlow.setFlowIndicator(indic);
		}
		// Each slide stays 4500 ms before the automatic timer advances it.
		viewFlow.setTimeSpan(4500);
		viewFlow.setSelection(0); // 设置初始位置
		viewFlow.startAutoFlowTimer(); // 启动自动播放
	}

	/**
	 * 获取首页图片
	 */
	private void doGetHomepagePic(boolean isCallback, String responseStr) {
		// With isCallback true, responseStr is the usage-103 reply.
		if (isCallback) {
			JsonUtils.parseResJson(responseStr, new JsonUtils.ParseListener() {

				@Override
				public void afterParse(int status, String msg, String strJsonData) {
					if (status == 0) {
						try {
							// Expects an array of objects that each carry img_url. getString
							// throws when the key is missing, ending the loop while keeping the
							// URLs already added.
							JSONArray jaData = new JSONArray(strJsonData);
						for (int i = 0; i < jaData.length(); i++) {
								JSONObject joImgUrl = jaData.getJSONObject(i);
								String picUrl = joImgUrl.getString("img_url");
								// Appends without clearing, so repeated replies accumulate URLs in
								// the list.
								img_urls.add(picUrl);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs even after a parse failure, so the carousel starts with whatever
						// URLs were collected, possibly none.
						initviewflow();
					} else {
						YDUtils.toastMsgByStatus(context, status, msg);
					}
				}
			});
		} else {
			// 获取轮播图片
			long time = System.currentTimeMillis();
			// The only request parameter is the current time in milliseconds.
			String[] params = { String.valueOf(time) };
			YDUtils.doGetHomepagePic(context, this, params);
		}
	}
 
	// =========================================================================
	/**
	 * 事件监听
	 */
	@Override
	public void onClick(View v) {
		// Single handler for the home buttons, the menu rows and tv_know, dispatched by view id.
		Intent intent;
		switch (v.getId()) {
		case R.id.ll_left_menu_person: // 个人信息
			// Menu rows test LoginInfo.isLoginSuccess, while the ride shortcuts below test
			// passengerID through docheckloginstatus instead.
			if (LoginInfo.isLoginSuccess) {
				intent = new Intent(context, PersonalInfoActivity.class);
				startActivityForResult(intent, REQ_001);
			} else {
				doLogin("Personal",0,0);
			} 
			break;
		case R.id.ll_usecar: // 用车
			if (LoginInfo.isLoginSuccess) {
				// When logged in, the use-car row only toggles the menu, returning to the home
				// content.
				mSlidingMenu.toggle(true);
			} else {
				doLogin("Home",0,0);
			} 
			break;
		case R.id.ll_route: // 路线详情
			if (LoginInfo.isLoginSuccess) { 
				intent = new Intent(context, RouteActivity.class);
				context.startActivity(intent);
			} else {
				doLogin("Route",0,0);
			} 
			break;
		case R.id.ll_money_page: // 钱包
			if (LoginInfo.isLoginSuccess) { 
				intent = new Intent(context, WalletActivity.class);
				context.startActivity(intent);
			} else {
				doLogin("Wallet",0,0);
			} 
			break;
		case R.id.ll_exercise: // 活动
			if (LoginInfo.isLoginSuccess) { 
				intent = new Intent(context, ActiveActivity.class);
				startActivityForResult(intent, REQ_001);
			} else {
				doLogin("Active",0,0);
			} 
			break;
		case R.id.ll_message: // 消息
			if (LoginInfo.isLoginSuccess) { 
				intent = new Intent(context, MessageActivity.class);
				startActivityForResult(intent, REQ_001);
			} else {
				doLogin("Message",0,0);
			} 
			break;
		case R.id.ll_more: // 更多
			if (LoginInfo.isLoginSuccess) { 
				intent = new Intent(context, MoreActivity.class);
				startActivityForResult(intent, REQ_001);
			} else {
				doLogin("More",0,0);
			} 
			break;
		case R.id.dada_ll_mashang: // 马上用车
			// Ride shortcuts map to type/item_type pairs: immediate 5/0, reservation 2/0, airport
			// 3/3 and station 3/4. The same pair is passed to doLogin when not logged in.
			if (!docheckloginstatus()) {
				doLogin("CarImmediately", 5,0);
				// Returning here skips the transition animation, since doLogin already applied it.
				return;
			}
			intent = new Intent(this, TheCarImmediatelyActivity.class);
			intent.putExtra("type", 5);
			startActivity(intent);
			overridePendingTransition(R.anim.trans_right_to_left_in,R.anim.trans_right_to_left_out);
			break;
		case R.id.dada_ll_yuyue: // 预约上车
			if (!docheckloginstatus()) {
				doLogin("CarImmediately", 2,0);
				return;
			}
			intent = new Intent(this, TheCarImmediatelyActivity.class);
			intent.putExtra("type", 2);
			startActivity(intent);
			overridePendingTransition(R.anim.trans_right_to_left_in,R.anim.trans_right_to_left_out);
			break;
		case R.id.dada_ll_jiesongji: // 接送机
			if (!docheckloginstatus()) {
				doLogin("CarImmediately", 3,3);
				return;
			}
			intent = new Intent(this, TheCarImmediatelyActivity.class);
			intent.putExtra("type", 3);
			intent.putExtra("item_type",3);
			startActivity(intent);
			overridePendingTransition(R.anim.trans_right_to_left_in,R.anim.trans_right_to_left_out);
			break;
		case R.id.dada_ll_jiesongzhan: // 接送站
			if (!docheckloginstatus()) {
				doLogin("CarImmediately", 3,4);
				return;
			}
			intent = new Intent(this, TheCarImmediatelyActivity.class);
			intent.putExtra("type", 3);
			intent.putExtra("item_type",4);
			startActivity(intent);
			overridePendingTransition(R.anim.trans_right_to_left_in,R.anim.trans_right_to_left_out);
			break;
			
		case R.id.main_mnue:
			mSlidingMenu.toggle(true);
			break;
		case R.id.img_main_share: // 分享
			// The keyboard is closed before either the share screen or the login screen opens.
			closeKeyBoard();
			if (LoginInfo.isLoginSuccess) { 
				doShare();
			} else {
				doLogin("Share",0,0);
			}
		 
			break;
		case R.id.tv_know:
			dialog.dismiss();
			break;
		default:
			break;
		}
	}
	
	/** 未登录跳转到登录 */
	private void doLogin(String activityType, int type,int item_type) {
		
		// Opens LoginActivity for result REQ_001 with a destination tag and ride type; the result
		// comes back through onActivityResult.
		Intent loginIntent = new Intent(this, LoginActivity.class);
		loginIntent.putExtra("activity_Type", activityType);
		loginIntent.putExtra("type", type);
		loginIntent.putExtra("item_type", item_type);
		startActivityForResult(loginIntent, REQ_001);
		overridePendingTransition(R.anim.trans_right_to_left_in,R.anim.trans_right_to_left_out);
	}
	
	/**
	 * 判断是否登录
	 * @return true-已经登录
	 * 		   false-没有登录
	 */
	private boolean docheckloginstatus() {
		// True only for a non-null, non-empty passengerID; e.g. null gives false and "" gives
		// false.
		return LoginInfo.passengerID != null
				&& !LoginInfo.passengerID.equals("");
	}
	/** 未登录跳转到登录 */
	private void dologin() {
		
		// Same login launch as doLogin, but with no extras.
		Intent loginIntent = new Intent(this, LoginActivity.class);
		startActivityForResult(loginIntent, REQ_001);
		overridePendingTransition(R.anim.trans_right_to_left_in,R.anim.trans_right_to_left_out);
	}
	// 分享
	private void doShare() {
		// Opens the share screen; onClick calls this only when isLoginSuccess is true.
		Intent intent = new Intent(this, DadaShareActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.trans_right_to_left_in,
				R.anim.trans_right_to_left_out);
	}
	// =========================================================================
	/**
	 * 接收跳转页面参数
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if ((intent != null)) {
			String type = intent.getStringExtra("fromWhere");
			if (type.equals("from_personal_activity")) {
				// 重新获取乘客头像、名字
				initPassengerInfo();
			} else if (type.equals("from_more_activity")) {
				// 退出登录，清空乘客信息
				clearPassengerInfo();
			} else if (type.equals("from_message_activity") || type.equals("from_activity_activity") ) {
				// 重新检测新活动/新消息
				doCheckNewMsg(false, "");
			}
		}
	}
	/** 清空乘客信息 */
	private void clearPassengerInfo() {
		// Resets only the menu display (name, default photo, both dots); LoginInfo itself is left
		// untouched.
		person_name_txt.setText("");
		person_photo_img.setImageResource(R.drawable.dada_main_per_img);
		img_dada_exercise_dot.setVisibility(View.INVISIBLE);
		img_dada_message_dot.setVisibility(View.INVISIBLE);
		
	}
	/**
	 *初始化乘客信息(头像，名字)
	 */
	private void initPassengerInfo() {
		// 加载名字
		person_name_txt.setText(LoginInfo.getName());
		// 从本地获取乘客头像路径, 无图片时使用本地图片
		System.out.println("LoginInfo.picUrl===="+LoginInfo.picUrl);
		// With a photo URL, ImageUtils supplies a local file path to afterSync. On syncFail the
		// current picture stays.
		if (!TextUtils.isEmpty(LoginInfo.picUrl)) {
			ImageUtils.getLocalImgPath(LoginInfo.picUrl,"PASSENGER_PHOTO", new ImageUtils.SyncImgListener() {
				
				@Override
				public void syncFail() {}
				
				@Override
				public void afterSync(String localImgPath) {
					// The local path is turned into a Uri for the round image view.
					person_photo_img.setImageURI(Uri.parse(localImgPath));

				}
			});
		} else {
			// 无头像url，就根据性别显示图像
			if (LoginInfo.sex == 1) { // 女
				person_photo_img.setImageResource(R.drawable.dada_main_girl_img);
			} else {
				person_photo_img.setImageResource(R.drawable.dada_main_per_img);
			}
		}
	}
	// =========================================================================
	@Override
	public void callback(Response response) {
		// Only HTTP 200 replies are routed, and usage codes other than 16, 103 and 51 are ignored.
		Logs.i("callback", response.responseCode + "-----"+ response.responseStr);
		if (response.responseCode == HttpURLConnection.HTTP_OK) { // 请求成功
			if (response.usage == 16) { // Master数据
				doGetMasterData(true, response.responseStr);
	 		} else if (response.usage == 103) { // 首页图片
				doGetHomepagePic(true, response.responseStr);
			}else if (response.usage == 51){ // 新活动/新消息
				doCheckNewMsg(true, response.responseStr);
			}
		} else {
			// Any non-200 reply hides the dialog (even for requests that never showed it) and
			// shows the failure string.
			hideProgressDialog();
			toast.showToast(getResources().getString(R.string.request_failure));
		}
	 }
	 //=============================================================
	 /**
	  * 加载等待框
	  */
	 private void showProgressDialog() {
		 // The dialog ignores back presses and outside touches, so it closes only through
		 // hideProgressDialog.
		 if(mProcessDialog == null){
			 mProcessDialog = new RequestProcessDialog(this);
			 mProcessDialog.setCancelable(false);
			 mProcessDialog.setCanceledOnTouchOutside(false);
		 }
		
		 mProcessDialog.show();
	 }
	 
	 /**
	  * 隐藏等待框
	  */
	 private void hideProgressDialog() {
		 // The null check covers a hide that happens before any show.
		 if ((mProcessDialog != null) && mProcessDialog.isShowing()) { 
			mProcessDialog.dismiss();
		}
	 }
	 //=============================================================
		// 按钮退出程序
		private long exitTime = 0;

		/**
		 * Exit guard. exitTime starts at 0, so the first back press always shows the hint.
		 * Example: a press at time t stores t; a second press at t+1500 ms is within 2000 and
		 * launches the home screen, while one at t+2500 shows the hint again and restarts the
		 * window.
		 */
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean handled = false;
			if ((keyCode == KeyEvent.KEYCODE_BACK)
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
		 	if ((System.currentTimeMillis() - exitTime) > 2000) {
					toast.showToast("再按一次退出程序");
					exitTime = System.currentTimeMillis();
				} else {
					// 返回桌面
					Intent i = new Intent(Intent.ACTION_MAIN);
					// The launcher intent moves the user to the home screen without finishing this
					// activity.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.addCategory(Intent.CATEGORY_HOME);
					startActivity(i); 
				}
				// The back key-down is consumed in both branches, so the default back handling in
				// super never runs for it.
				handled = true;
			} else {
				// Other keys and non-down back events fall through to the default handling.
				handled = super.onKeyDown(keyCode, event);
			}
			return handled;
		}
		 

		/*** 返回菜单 ***/
		public SlidingMenu getMenu() {
			// Returns null if called before onCreate has run initmune.
			return mSlidingMenu;
		}

}
