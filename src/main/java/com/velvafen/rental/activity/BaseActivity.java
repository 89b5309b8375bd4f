/*
 * Supplies a shared base for the app's screens: it hides the soft keyboard on creation and gives
 * each Delegate callback an empty default. Each screen then overrides only the callbacks it
 * handles. Only the low-balance callback has behavior here, opening the balance page. ActTag holds
 * the string keys screens use when registering themselves, as AgreementActivity does with the
 * app's activity map.
 */
package com.velvafen.rental.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.velvafen.rental.R;
import com.velvafen.rental.activity.personal.BalanceActivity;
import com.velvafen.rental.engine.Delegate;
import com.velvafen.rental.engine.Response;

/**
 * 页面基类
 */
public class BaseActivity extends FragmentActivity implements Delegate {

	/**
	 * Base for the request codes below, which are computed from these values at construction:
	 * REQ_TAKE_PHOTO is 10003, REQ_GALLERY 10004 and REQ_CUT 10005, all distinct from each other
	 * and from the two bases. The two bases are not final, but later changes to them do not move
	 * the derived codes, which are fixed when the instance is built.
	 */
	public int REQ_001 = 10001;
	public int RES_001 = 10002;
	public final int REQ_TAKE_PHOTO = REQ_001 + 2;
	public final int REQ_GALLERY = RES_001 + 2;
	public final int REQ_CUT = REQ_001 + 4;

	private ImageView logo_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		closeKeyBoard();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 关闭键盘
	 */
	public void closeKeyBoard() {
		// Hides the keyboard only when a view in the window holds focus; with no focused view
		// there is no window token to pass, so nothing is done.
		View view = getWindow().getCurrentFocus();
		if (null != view) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	/**
	 * Empty defaults for the Delegate callbacks; a screen that needs one of them must override it.
	 */
	@Override
	public void callback(Response response) {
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
	public void doCallPhone(String mPhoneNum) {

	}

	@Override
	public void doLogoff(boolean isJustLogoff) {

	}

	@Override
	public void doSureComplainOther(String other) {

	}

	@Override
	public void doSureDisputeOther(String other) {

	}

	/**
	 * @Description: 弹出登录
	 */
	@Override
	public void doMutiLogOff() {

	}

	/**
	 * @Description: 分享到新浪微博
	 */
	@Override
	public void doShareToXlWeibo() {

	}

	/**
	 * @Description: 分享到新浪微博
	 */
	@Override
	public void doShareToXLWeibo(String tvContent, ImageView mLogoImg) {

	}

	@Override
	public void doWelVersionUpdate(boolean isUpdateNow) {

	}

	/**
	 * @Description: 余额不足弹框：去充值打开余额页
	 * @param lessBalanceFlag
	 */
	@Override
	public void doOnLessBalance(int lessBalanceFlag) {
		// Opens the balance page with a right-to-left slide; the flag argument is not read, so
		// every low-balance case leads to the same page.
		startActivity(new Intent(this, BalanceActivity.class));
		overridePendingTransition(R.anim.trans_right_to_left_in, R.anim.trans_right_to_left_out);
	}

	@Override
	public void doRemoveBindCC(boolean isCallback, String responseStr) {
	}

	@Override
	public void doSureCancel(boolean isCallLog) {
	}

	@Override
	public void doCancelOrdered(String mJson) {

	}

	@Override
	public void doChargeMoney(String money) {

	}

	/**
	 * @Description: 排队中取消单
	 */
	public void doCancelWhenBusy(int orderId) {

	}

	@Override
	public void doCancelEvaluate() {

	}

	/**
	 * Registration keys for the app's activity map; each value is a plain string, so two constants
	 * with equal text address the same entry.
	 */
	public interface ActTag {
		String HOME = "HomeActivity";
		String MORE = "MoreActivity";
		String MESSAGE = "MessageActivity";
		String REG = "RegisterActivity";
		String LOGIN = "LoginActivity";
		String DETAIL_CREIT = "DetailCreditActivity";
		String RECHARGE_pre = "RechagePrefActivity";
		String RECHARGE = "RechargeActivity";
		String CCARD = "CCardActivity";
		String CCARD_INFO = "CCardInfoActivity";
		String CCARD_INFO2 = "CCardInfo2Activity";
		String BILL_DISPUTE = "BillDisputeActivity";
		String INVOICE_RECORD = "InvoiceRecordActivity";
		String AGREEMENTS = "AgreementActivity";
		String USER_AGREEMENTS = "UserAgreementsActivity";
		String CURRENT_ROUTES = "CurrentRoutesActivity";
		String HISTORY_ROUTES = "HistoryRoutesActivity";
		String ROUTE = "RouteActivity";
		String ROUTE_DETAIL = "RouteDetailActivity";
		String ROUTE_BEFORE_SERVICE = "RouteBeforeServiceActivity";
		String ROUTE_IN_SERVICE = "RouteInServiceActivity";
		String ROUTE_SERVICED = "RouteServicedActivity";
		String FARE_BUDGET = "FareBudgetActivity";
		String PASSENGER = "PassengerActivity";
		String UPDATE_PWD = "UpdatePwdActivity";
		String RESET_PWD = "ResetPwdActivity";
		String MY_MSG = "MyMsgActivity";
		String UPDATE_TEL = "UpdateTelActivity";
		String INPUPT_TEL = "InputTelActivity";
		String FILL_VERIFY_CODE = "FillVerificationCodeActivity";
		String PAYMENT_BIND = "PaymentBindActivity";
		String PRICE_DESC = "PriceDescActivity";
		String PERSONAL_CENTER = "PersonalCenterActivity";
		String PERSONAL_INFO = "PersonalInfoActivity";
		String ACTIVE = "ActiveActivity";
		String BALANCE = "BalanceActivity";
		String BILL_DETAIL = "BillDetailActivity";
		String INVOICE = "InvoiceActivity";
		String INVOICE_INFO = "InvoiceInfoActivity";
		String HISTORY_BILLS = "HistoryBillsActivity";
		String COMPLAIN_DRIVER = "ComplainDriverActivity";
		String CHOICE_PAY_METHOD = "ChoicePayMethodActivity";
		String ACTIVE_INFO = "ActiveInfoActivity";
		String DRIVER_FAV = "DriverFavActivity";
		String COUPON = "CouponActivity";
		String COMPANY_ACC = "CompanyAccActivity";
		/**
		 * Has the same text as COMPANY_ACC, so both constants name one map entry.
		 */
		String COMPANY_ACC_PAID_ORDERS = "CompanyAccActivity";
		String DistributeLeafletsAction = "DistributeLeafletsActivity";
		String GET_ON_OFF = "GetOnPosActivity";
		String SELECT_AIRPORT_TRAIN = "SelectAirportActivity";
		String TheCarImmediatelyAction = "TheCarImmediatelyActivity";

		String OrderSuccessAction = "OrderSucessActivity";
	}
}
