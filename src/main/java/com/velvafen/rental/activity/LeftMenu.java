/*
 * Builds the content of a sliding side menu and routes each menu row either to its feature screen
 * or, when no user is logged in, to LoginActivity tagged with the intended destination. On
 * construction it inflates the layout, fills the user's name and photo from LoginInfo, and asks
 * the server whether there are new messages or activities. As the Delegate for that request,
 * callback() turns the reply into the visibility of two red-dot indicators. The other Delegate
 * methods have empty bodies.
 */
package com.velvafen.rental.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvafen.rental.R;
import com.velvafen.rental.activity.personal.ActiveActivity;
import com.velvafen.rental.activity.personal.MoreActivity;
import com.velvafen.rental.activity.personal.MyMsgActivity;
import com.velvafen.rental.activity.personal.PersonalInfoActivity;
import com.velvafen.rental.activity.route.RouteActivity;
import com.velvafen.rental.bean.LoginInfo;
import com.velvafen.rental.db.DBManager;
import com.velvafen.rental.engine.Delegate;
import com.velvafen.rental.engine.Response;
import com.velvafen.rental.utils.CommonUtils;
import com.velvafen.rental.utils.ImageUtils;
import com.velvafen.rental.utils.JsonUtils;
import com.velvafen.rental.utils.YDUtils;
import com.velvafen.rental.view.RequestProcessDialog;
import com.velvafen.rental.view.XCRoundImageView;
import com.slidingmenu.lib.SlidingMenu;

import org.json.JSONObject;

/**
 * The layout is inflated with a null parent, which the lint suppression allows. As a result, the
 * root element's layout attributes in XML are not applied at inflate time.
 */
@SuppressLint("InflateParams")
public class LeftMenu implements View.OnClickListener, Delegate {
	private Context context;
	/**
	 * Root of the inflated menu layout. Nothing in this class adds it to a window or to m_menu.
	 */
	View baseView;
	private RelativeLayout ll_more, ll_message, ll_exercise, ll_money_page, ll_route,
			ll_usecar;
	private LinearLayout ll_left_menu_person;
	private TextView person_name_txt;
	private XCRoundImageView person_photo_img;
	private SlidingMenu m_menu;
	private ImageView img_dada_message_dot, img_dada_exercise_dot;
	private RequestProcessDialog mProcessDialog;

	/**
	 * initview must run before initdata, so that the dot views exist before the server reply can
	 * reach callback().
	 */
	public LeftMenu(Context context, SlidingMenu m_menu) {
		this.context = context;
		this.m_menu = m_menu;
		initview();
		initdata();
	}

	/**
	 * When the network check fails, no request is sent, and both dots keep their layout
	 * visibility.
	 */
	public void initdata() {
		// 检查是否有新消息
		if (CommonUtils.isNetWorkActive(context, true)) {
			// The positional parameters are the passenger ID, the literal 0, and the last update
			// time stored by DBManager.
			String[] params = new String[3];
			params[0] = LoginInfo.passengerID;
			params[1] = String.valueOf(0);
			params[2] = String.valueOf(DBManager.getLastUpdateTime());
			YDUtils.doCheckNewMsg(context, this, params);
		}
	}

	public void initview() {
		baseView = LayoutInflater.from(context).inflate(
				R.layout.dada_leftmenu_layout, null);
		ll_more = (RelativeLayout) baseView.findViewById(R.id.ll_more);
		ll_message = (RelativeLayout) baseView.findViewById(R.id.ll_message);
		ll_exercise = (RelativeLayout) baseView.findViewById(R.id.ll_exercise);
		ll_money_page = (RelativeLayout) baseView
				.findViewById(R.id.ll_money_page);
		ll_route = (RelativeLayout) baseView.findViewById(R.id.ll_route);
		ll_usecar = (RelativeLayout) baseView.findViewById(R.id.ll_usecar);
		ll_left_menu_person = (LinearLayout) baseView
				.findViewById(R.id.ll_left_menu_person);
		person_name_txt = (TextView) baseView
				.findViewById(R.id.left_menu_person_name_txt);
		person_photo_img = (XCRoundImageView) baseView
				.findViewById(R.id.left_menu_person_img);
		img_dada_exercise_dot = (ImageView) baseView
				.findViewById(R.id.img_dada_exercise_dot);
		img_dada_message_dot = (ImageView) baseView
				.findViewById(R.id.img_dada_message_dot);
		ll_more.setOnClickListener(this);
		ll_message.setOnClickListener(this);
		ll_exercise.setOnClickListener(this);
		ll_money_page.setOnClickListener(this);
		ll_route.setOnClickListener(this);
		ll_usecar.setOnClickListener(this);
		ll_left_menu_person.setOnClickListener(this);
		// Without a non-empty passenger ID, the name text and photo keep the layout defaults.
		if (LoginInfo.passengerID != null
				&& !LoginInfo.passengerID.equals("")) {
			getPicture(LoginInfo.picUrl);
			person_name_txt.setText(LoginInfo.getName());
		}

	}

	/**
	 * Asks ImageUtils for a local copy of LoginInfo.picUrl under the PASSENGER_PHOTO tag and shows
	 * it by file URI. On a sync failure, the current image stays.
	 */
	private void getPicture(String picUrl) {
		ImageUtils.getLocalImgPath(LoginInfo.picUrl, "PASSENGER_PHOTO",
				new ImageUtils.SyncImgListener() {
					@Override
					public void afterSync(String localImgPath) {
						person_photo_img.setImageURI(Uri.parse(localImgPath));
					}

					@Override
					public void syncFail() {

					}
				});
	}

	/**
	 * Each row follows the same rule. When logged in, it starts its screen from this menu's
	 * context. Otherwise doLogin passes a tag naming that screen, for example ll_route gives
	 * Route.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_left_menu_person:
			if (LoginInfo.isLoginSuccess)// 已经登录
			{
				Intent intent = new Intent(context, PersonalInfoActivity.class);
				context.startActivity(intent);
			} else {
				doLogin("Personal");
			}
			break;
		case R.id.ll_usecar:
			if (LoginInfo.isLoginSuccess)// 已经登录
			{
				// Use-car opens no screen. It toggles the sliding menu without animation, which
				// closes the menu while it is open.
				m_menu.toggle(false);
			} else {
				doLogin("Home");
			}
			break;
		case R.id.ll_route:
			if (LoginInfo.isLoginSuccess)// 已经登录
			{
				Intent intent = new Intent(context, RouteActivity.class);
				context.startActivity(intent);
			} else {
				doLogin("Route");
			}
			break;
		case R.id.ll_money_page:
			if (LoginInfo.isLoginSuccess)// 已经登录
			{
				Intent intent = new Intent(context, WalletActivity.class);
				context.startActivity(intent);
			} else {
				doLogin("Wallet");
			}
			break;
		case R.id.ll_exercise:
			if (LoginInfo.isLoginSuccess)// 已经登录
			{
				Intent intent = new Intent(context, ActiveActivity.class);
				context.startActivity(intent);
			} else {
				doLogin("Active");
			}
			break;
		case R.id.ll_message:
			if (LoginInfo.isLoginSuccess)// 已经登录
			{
				Intent intent = new Intent(context, MyMsgActivity.class);
				context.startActivity(intent);
			} else {
				doLogin("Message");
			}
			break;
		case R.id.ll_more:
			if (LoginInfo.isLoginSuccess)// 已经登录
			{
				Intent intent = new Intent(context, MoreActivity.class);
				context.startActivity(intent);
			} else {
				doLogin("More");
			}
			break;
		}

	}

	/**
	 * activity_Type carries the destination tag to LoginActivity.
	 */
	private void doLogin(String activityType) {
		Intent loginIntent = new Intent(context, LoginActivity.class);
		loginIntent.putExtra("activity_Type", activityType);
		context.startActivity(loginIntent);
	}

	/**
	 * Only HTTP 200 is handled. Other codes, a non-zero status, or a JSON error leave both dots
	 * unchanged.
	 */
	@Override
	public void callback(Response response) {
		if (response.responseCode == 200) {
			JsonUtils.parseResJson(response.responseStr, new JsonUtils.ParseListener() {

				@Override
				public void afterParse(int status, String msg, String strJsonData) {
					try {
						if (status == 0) {
							JSONObject joData = new JSONObject(strJsonData);
							// The default of -1 means a missing or non-numeric key touches neither
							// dot. 1 shows a dot, and 0 hides it with INVISIBLE, which keeps its
							// space in the layout.
							int isHasNewActive = joData.optInt(
									"has_new_activity", -1);
							if (isHasNewActive == 1) {
								// 有新活动
								img_dada_exercise_dot.setVisibility(View.VISIBLE);
							} else if (isHasNewActive == 0) {
								// 没有新活动
								img_dada_exercise_dot.setVisibility(View.INVISIBLE);
							}

							int isHasNewMsg = joData.optInt("has_new_message",
									-1);
							if (isHasNewMsg == 1) {
								// 有新消息
								img_dada_message_dot.setVisibility(View.VISIBLE);
							} else if (isHasNewMsg == 0) {
								// 没有新消息
								img_dada_message_dot.setVisibility(View.INVISIBLE);
							}
							return;
						}
						// 消息返回失败
					} catch (Exception e) {
						// A malformed data object is only printed as a stack trace, with no user
						// message.
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * This and each following Delegate method down to doCancelWhenBusy does nothing in the menu.
	 */
	@Override
	public void doCallPhone(String type) {

	}

	@Override
	public void doLoadMore() {

	}

	@Override
	public void doCancelOrder(boolean isCallback, String responseStr) {

	}

	@Override
	public void doSetAddress(String addrFlag) {

	}

	@Override
	public void doLogoff(boolean isJustLogoff) {

	}

	@Override
	public void doSureComplainOther(String otherContent) {

	}

	@Override
	public void doSureDisputeOther(String otherContent) {

	}

	@Override
	public void doMutiLogOff() {

	}

	@Override
	public void doShareToXlWeibo() {

	}

	@Override
	public void doShareToXLWeibo(TextView tvDesc, ImageView ivLogo) {

	}

	@Override
	public void doWelVersionUpdate(boolean isUpdateNow) {

	}

	@Override
	public void doOnLessBalance(int lessBalanceFlag) {

	}

	@Override
	public void doRemoveBindCC(boolean isCallback, String responseStr) {

	}

	@Override
	public void doSureCancel(boolean isNeedCheck) {

	}

	@Override
	public void doCancelOrdered(String routeInfoJson) {

	}

	@Override
	public void doCancelWhenBusy(int flag) {

	}

	/**
	 * The dialog is built lazily once, is non-cancelable, and is then reused on later calls.
	 */
	private void showProgressDialog() {
		if (mProcessDialog == null) {
			mProcessDialog = new RequestProcessDialog(context);
			mProcessDialog.setCancelable(false);
			mProcessDialog.setCanceledOnTouchOutside(false);
		}

		mProcessDialog.show();
	}

	/**
	 * Dismisses only when the dialog exists and is showing, so calling this before any show does
	 * nothing.
	 */
	private void hideProgressDialog() {
		if (mProcessDialog != null && mProcessDialog.isShowing()) {
			mProcessDialog.dismiss();
		}
	}

}
