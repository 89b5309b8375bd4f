/*
 * Builds and sends the passenger app's server requests, and holds the numeric codes the app shares
 * with that server. initBaseURI picks a static base address once. Every endpoint string in
 * ServerUris is joined to that address when the nested class is first touched, so initialization
 * must come before any request method runs. Each do… method fills a new Request with a JSON body
 * from JsonUtils, the endpoint, the caller's Delegate and a per-endpoint usage code, then passes
 * it to the HttpUtils_2 singleton. A few helpers look up bank names in cached master data, build
 * map route nodes, show server messages and register push alias and tags.
 */
package com.velvafen.rental.utils;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.PlanNode;
import com.velvafen.rental.R;
import com.velvafen.rental.app.YongdaApp;
import com.velvafen.rental.bean.LoginInfo;
import com.velvafen.rental.engine.Delegate;
import com.velvafen.rental.engine.HttpUtils_2;
import com.velvafen.rental.engine.Request;

import java.io.File;
import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONObject;

public class YDUtils {
	/**
	 * Shared mutable root for every endpoint. It starts empty, so if ServerUris loads before
	 * either initBaseURI call, its constants hold bare paths such as "/login" with no host.
	 */
	public static String baseURI = "";

	/**
	 * Appends the passenger service path to the root the caller gives: a root R becomes R +
	 * "/service/passenger". Calling this after ServerUris has loaded changes baseURI but leaves
	 * the endpoint constants as they were.
	 */
	public static void initBaseURI(String url){
		baseURI = url + "/service/passenger";
	}
	
	/**
	 * Picks one of four fixed roots by substring tests on name. The tests are case-sensitive and
	 * cover only the two spellings listed, so a lowercase "dev" falls through to the final branch.
	 */
	public static void initBaseURI(Context context,String name){
		// The checks run in order and the first hit wins. A name containing both "Dev" and "Sta"
		// selects the first root, and a name matching none of the three pairs gets the last,
		// default root.
		if(name.contains("Dev") || name.contains("DEV")){
			baseURI = "http://vms.devhost.example/yongda_dev";
		}else if(name.contains("Beta") || name.contains("BETA")){
			baseURI = "http://vms.devhost.example/yongda";
		}else if(name.contains("Sta") || name.contains("STA")){
			baseURI = "http://stageapi.rental.example/yongda";
		}else {
			baseURI = "http://api.rental.example/yongda-005";
		}
		// This suffix is added after whichever branch ran, so all four roots end in the same
		// service path.
		baseURI += "/service/passenger";
	}
	
	/**
	 * Every endpoint here is a static final string built from baseURI during this class's static
	 * initialization, which the JVM runs once, on first access to any field. Whatever baseURI
	 * holds at that moment is frozen into all constants, and a later initBaseURI call does not
	 * update them.
	 */
	public static class ServerUris {
		public static final String LOGIN = baseURI + "/login";
		public static final String SING_UP = baseURI + "/signup";
		public static final String GET_PROFILE = baseURI + "/getProfile";
		public static final String UPDATE_PROFILE = baseURI + "/updateProfile";
		public static final String VALIDATE_SMS_BY_TYPE = baseURI + "/validateSMSByType";
		public static final String GET_SMS_BY_TYPE = baseURI + "/getSMSByType";
		public static final String COUPON_LIST = baseURI + "/couponList";
		public static final String GET_COUPON = baseURI + "/defaultCoupon";
		public static final String ADD_COUPON = baseURI + "/addCoupon";
		public static final String ADD_BOOKING = baseURI + "/addBooking";
		public static final String CANCEL_ORDER = baseURI + "/cancelOrder";
		public static final String BILLING_DETAIL = baseURI + "/billingDetail";
		public static final String GET_BALANCE = baseURI + "/getBalance";
		public static final String CHECK_BOOKING_CANCEL = baseURI + "/checkBookingCancel";
		public static final String MSG_LIST = baseURI + "/messageList";
		public static final String DEL_MSG = baseURI + "/deleteMessage";
		public static final String GET_MASTER_DATA = baseURI + "/getMasterData";
		public static final String RE_BOOKING = baseURI + "/reBooking";
		public static final String GET_HISTORY_PASSENGER = baseURI + "/getHistoryPassenger";
		public static final String ADD_PASSENGER = baseURI + "/addPassenger";
		public static final String ROUTE_LIST = baseURI + "/routeList";
		public static final String GET_HISTORY_ADDR = baseURI + "/getHistroyAddress";
		public static final String FORGOT_PWD = baseURI + "/forgotPassword";
		public static final String RESET_PWD = baseURI + "/resetPassword2";
		public static final String CHANGE_PHONE = baseURI + "/changePhone";
		public static final String BIND_CC = baseURI + "/bindCreditCard";
		public static final String UNBIND_CC = baseURI + "/unbindCreditCard";
		public static final String GET_CC = baseURI + "/getCreditCard";
		public static final String GET_FAVOR_DRIVERS = baseURI + "/getFavorDrivers";
		public static final String REMOVE_FAVOR_DRIVER = baseURI + "/removeFavorDriver";
		public static final String ADD_FAVOR = baseURI + "/addFavor";
		public static final String RECEIPT_AMOUNT = baseURI + "/receiptAmount";
		public static final String SUBMIT_RECEIPT = baseURI + "/submitReceipt";
		public static final String RECEIPT_RECORDS = baseURI + "/receiptRecords";
		public static final String DISPUTE = baseURI + "/dispute";
		public static final String EVALUATE_SERVICE = baseURI + "/evaluateService";
		public static final String CHECK_FLIGHT = baseURI + "/checkFlight";
		public static final String GET_BOOING_INFO = baseURI + "/getBookingInfoByBookingId";
		public static final String GET_VERSION_INFO = baseURI + "/getVersionInfo";
		public static final String GET_ESTIMATE = baseURI + "/getEstimates";
		public static final String GET_CAR_SERIES= baseURI + "/getCarSeries";
		public static final String GET_ALL_WORKING_DRIVERS = baseURI + "/getAllWorkingDrivers";
		public static final String GET_TRADE_CALL_BACK_URL = baseURI + "/getTradeCallbackUrl";
		public static final String GET_DIRVER_CURRENT_GPS = baseURI + "/getDriverCurrentGPS";
		public static final String COMPLAIN_DRIVER = baseURI + "/complainDriver";
		public static final String GET_ACTIVITIES = baseURI + "/getActivities";
		public static final String GET_MESSAGE = baseURI + "/getMessage";
		public static final String GET_FLIGHT_OR_TRAIN_INFO = baseURI + "/getFlightOrTrainInfo";
		public static final String GET_PROFILE_DATA = baseURI + "/getProfileData";
		public static final String GET_COMPANY_ACC_INFO = baseURI + "/getCorporationInfo";
		public static final String GET_COMPANY_ACC_PAID_ORDERS = baseURI + "/getCorporationPaidOrders";
		public static final String GET_ROUTE_PIC = baseURI + "/getRoutePic";
		public static final String CHECK_NEW_MSG = baseURI + "/checkNewMessage";	
		public static final String TIMEOUT_BOOKING = baseURI + "/timeoutBooking";	
		/**
		 * This path differs from CANCEL_ORDER, so doCancelWhenScan and doCancelOrder reach
		 * separate endpoints.
		 */
		public static final String CANCEL_WHEN_SCAN = baseURI + "/cancelBooking";	
		public static final String CHECK_BOOKING_STATUS = baseURI + "/checkBookingStatus";
		public static final String UPLOAD_PIC = baseURI + "/uploadPicture";
		public static final String DOWNLOAD_DRIVE_ROUTE_PIC = baseURI + "/showPicture";
		public static final String VIEW_DRIVE_ROUTE = baseURI + "/viewDriveRouteByBookingId";
		public static final String GET_PWD = baseURI + "/sendUserCodeToAppResetPWd";
		public static final String VALIDATE_CREDIT_VALIDATE = baseURI + "/judgeBankCardFromApp";
		public static final String HOME_PAGE_PIC = baseURI + "/getHomepageAds";
		public static final String GET_POLITE_INFO = baseURI + "/getMemberInviteData";
	}

	/**
	 * Bank identifiers compared against the "code" field of the cached bank list in
	 * getBankNameByFlag. NONE is Integer.MIN_VALUE, a no-bank marker well outside the 1 to 8
	 * range.
	 */
	public interface BankFlag {
		int NONE = Integer.MIN_VALUE;
		
		int CMB = 1;
		int CCB = 2;
		int ICBC = 3;
		int BC = 4;
		int ABC = 5;
		int CGB = 6;
		int SPD = 7;
		int CB = 8;
	}
	
	/**
	 * Payment method codes 1 to 3, kept as plain ints with no range check.
	 */
	public interface PaymentType{
		int BALANCE = 1;
		int CRIDET = 2;
		int COMPANY_ACC = 3;
	}
	
	/**
	 * Status codes for company-account trips, each paired with a display label. The values 6 and 7
	 * equal CurrentRouteStatus.WAIT_PAYMENT and PAID, so the two sets agree on these two states.
	 */
	public interface CompanyAccRouteStatus{
		int WAIT_PAYMENT = 6;
		int PAID = 7;
		String WAIT_PAYMENT_DESC = "等待支付";
		String PAID_DESC = "支付完成";
	}
	
	/**
	 * These codes are numbered from 1 on their own. PAID here is 1 while CurrentRouteStatus.PAID
	 * is 7, so a code must be read against the interface it came from.
	 */
	public interface HistoryRouteStatus{
		int PAID = 1;
		int CANCELED = 2;
		int FAILED = 3;
		
		String PAID_DESC = "支付完成";
		String CANCELED_DESC = "订单取消";
		String FAILED_DESC = "派单失败";
	}
	
	/**
	 * Trip lifecycle codes from 1 to 9, each with a label under the matching _DESC name.
	 * BOOK_FAILED and CANCELED come after the payment states, at 8 and 9.
	 */
	public interface CurrentRouteStatus{
		int PURPOSE = 1;
		int WAIT_SERVICE = 2;
		int DRIVER_ARRIVED = 3;
		int IN_SERVICE = 4;
		int SEVICED = 5;
		int WAIT_PAYMENT = 6;
		int PAID = 7;
		int BOOK_FAILED = 8;
		int CANCELED = 9;
		
		String PURPOSE_DESC = "意向订单";
		String WAIT_SERVICE_DESC = "等待服务中";
		String DRIVER_ARRIVED_DESC = "司机到达";
		String IN_SERVICE_DESC = "服务中";
		String SEVICED_DESC = "服务结束";
		String WAIT_PAYMENT_DESC = "等待支付";
		String PAID_DESC = "支付完成";
		String BOOK_FAILED_DESC = "派单失败";
		String CANCELED_DESC = "已取消";
	}
	
	/**
	 * Fixed action names; anything that matches on them depends on these exact strings.
	 */
	public interface MyAction {
		String YD_NOTICE_BOOKED = "com.yongda.notice.booked";
		String YD_NOTICE_MULTILOGONS = "com.yongda.notice.multilogons";
	}

	/**
	 * Order kinds are Strings "1" and "2", unlike the int codes in BookingType, so they must be
	 * compared with equals rather than ==.
	 */
	public interface OrderType {
		String FLIGHT = "1";
		String TRAIN = "2";
	}

	/**
	 * Booking kinds 1 to 5, with NONE as Integer.MIN_VALUE for no selection. FLIGHT and TRAIN here
	 * are ints 3 and 4, separate from the string codes in OrderType.
	 */
	public interface BookingType {
		int NONE = Integer.MIN_VALUE;
		
		int INSTANT = 1;
		int BOOKING = 2;
		int FLIGHT = 3;
		int TRAIN = 4;
		int BABY = 5;
	}

	/**
	 * Pick-up and drop-off directions for airports and stations, codes 1 to 4.
	 */
	public interface PickSendType {
		int PICK_UP_AIRPORT = 1;
		int SEND_TO_AIRPORT = 2;
		int PICK_UP_TRAIN = 3;
		int SEND_TO_TRAIN = 4;
	}
	
	public interface VehicleType{
		int VT1 = 1;
		int VT2 = 2;
		int VT3 = 3;
	}
	
	/**
	 * 根据银行标识从缓存的全局数据中查找银行名称，找不到时返回空字符串。
	 * 
	 * @param context
	 * @param bankFlag
	 * @return
	 */
	public static String getBankNameByFlag(Context context, int bankFlag) {
		String bankName = "";
		// Any failure in this block is caught below and leaves bankName empty. That covers a
		// master data array too short for the index, a null entry, or text that does not parse as
		// a JSON array.
		try {
			// 全局数据的第 9 项是银行列表的 JSON
			String strJsonBanks = PreferenceHelper.getMasterData(false, null)[PreferenceHelper.MasterDataIdx.BANK_ITEMS];
			JSONArray jaBanks = new JSONArray(strJsonBanks);
			for (int i = 0; i < jaBanks.length(); i++) {
				JSONObject joBank = jaBanks.getJSONObject(i);
				// optInt returns -1 when "code" is absent or not numeric, so such entries are
				// skipped unless bankFlag itself is -1. The first match wins, and break stops the
				// loop so later duplicates are ignored.
				if (joBank.optInt("code", -1) == bankFlag) {
					// A matching entry with no "content" yields "" through the fallback, which
					// looks the same as no match.
					bankName = joBank.optString("content", "");
					break;
				}
			}
		} catch (Exception e) {
			// An error only prints a stack trace. Callers cannot tell a failed lookup from an
			// unknown code, because both return "".
			e.printStackTrace();
		}
		return bankName;
	}
	
	/**
	 * Returns a two-slot array with the start node at index 0 and the end node at index 1. A point
	 * whose latitude or longitude is zero or below counts as unset, and its slot stays null. For
	 * example, from (31.2, 121.5) and to (0, 0) give [node, null]. A null LatLng argument throws
	 * NullPointerException on the field read.
	 */
	public static PlanNode[] getPlanNodes(LatLng fromLatLng,LatLng toLatLng){
		PlanNode startNode = null;
		PlanNode endNode = null;
		if (!(fromLatLng.latitude <= 0 || fromLatLng.longitude <= 0))
			startNode = PlanNode.withLocation(fromLatLng);
		if (!(toLatLng.latitude <= 0 || toLatLng.longitude <= 0))
			endNode = PlanNode.withLocation(toLatLng);
		
		// The array always has length 2, even when both nodes are null, so callers must null-check
		// each slot rather than the length.
		PlanNode[] planNodes = new PlanNode[2];
		planNodes[0] = startNode;
		planNodes[1] = endNode;
		return planNodes;
	}
	
	/**
	 * 获取推荐路线的算法，目前固定为距离优先。
	 * 
	 * @param bookType
	 * @return
	 */
	public static DrivingRoutePlanOption.DrivingPolicy getDrivingPolicy(int bookType){
		return DrivingRoutePlanOption.DrivingPolicy.ECAR_DIS_FIRST;
	}
	
	/**
	 * Maps a server status to user feedback. Status 1 shows the server's msg text, 3 shows the
	 * app's generic server-failure string, and 2 or any other value shows nothing. The CustomToast
	 * is built before the switch, so it is created even when nothing is displayed.
	 */
	public static void toastMsgByStatus(Context context, int status, String msg) {
		CustomToast toast = new CustomToast(context);
		switch (status) {
		case 1:
			toast.showToast(msg);
			break;
		case 2:
			break;
		case 3:
			// msg is ignored on this path, so server text sent with status 3 never reaches the
			// user.
			toast.showToast(context.getResources().getString(
					R.string.server_failure));
			break;

		default:
			break;
		}
	}
	
	
	public interface SMSType{
		int REG = 1;
		int UPDTE_TEL = 2;
		int BIND_CC = 3;
		int UPDATE_PWD = 4;
	}
	
	public interface DisputeType{
		int NONE = Integer.MIN_VALUE;
		
		int REAL_DRIVER_TIME = 1;
		int REAL_DRIVER_LICHENG = 2;
		int ADDTIONAL_FEE = 3;
		int OTHER = 4;
	}
	
	public interface TripType{
		int NO_HAPPENED = 1;
		int HISTORY 	= 2;
		int COMPANY_ACC = 3;
		
	}
	
	/**
	 * 更新极光推送的别名
	 * 
	 * @param context
	 */
	public static void doSetJpushAliasAndTags(Context context) {
		// Example: passenger ID 42 and phone 13900001111 give the alias
		// "Passenger_42_13900001111".
		String pushName = "Passenger_" + LoginInfo.passengerID  + "_" + LoginInfo.tel;
		JPushInterface.setAlias(context, pushName, null);

		// A new set holding only the device ID is passed to setTags, so the tag list sent has
		// exactly one entry.
		Set<String> setDeviceIds = new HashSet<String>();
		setDeviceIds.add(YongdaApp.deviceID);
		JPushInterface.setTags(context, setDeviceIds, null);
		
		Logs.i("callback", (pushName + "\n" + YongdaApp.deviceID));
	}
	
/******************************登录注册逻辑*********************************/ 
	/**
	 * 登陆 请求
	 * 
	 * @param context
	 * @param delegate
	 * @param login
	 */
	public static void doLogin(Context context, Delegate delegate, String[] login) {
		Request req = new Request();
		req.mode = 2;
		req.strJsonData = JsonUtils.getLoginJson(login);
		req.uri = ServerUris.LOGIN;
		req.delegate = delegate;
		// usage is the per-endpoint number that travels with the request. Each endpoint in this
		// class has its own value, except the two route list calls, which share 20.
		req.usage = 1;
		req.requestLevel = 1;
		// isHttps and hasCertificate are false on every request here, matching the http scheme of
		// all four roots in initBaseURI.
		req.isHttps = false;
		req.hasCertificate = false;
		Logs.i("callback", req.uri);
		HttpUtils_2.getInstance().doRequest(context, req);
	}
	
	/**
	 * 注册 请求
	 * 
	 * @param context
	 * @param delegate
	 * @param signUp
	 */
	public static void doSignUp(Context context, Delegate delegate, String[] signUp) {
		Request req = new Request();
		req.mode = 2;
		req.strJsonData = JsonUtils.getSignUpJson(signUp);
		req.uri = ServerUris.SING_UP;
		req.delegate = delegate;
		req.usage = 2;
		req.requestLevel = 1;
		req.isHttps = false;
		req.hasCertificate = false;
		Logs.i("callback", req.uri);
		HttpUtils_2.getInstance().doRequest(context, req);
	}
	
	/***************************** 个人中心 逻辑 *********************************/ 
	/**
	 * 获取用户信息请求
	 * 
	 * @param context
	 * @param delegate
	 * @param profile
	 */
	public static void doGetProfile(Context context, Delegate delegate,String[] profile) {
		Request req = new Request();
		req.mode = 2;
		req.strJsonData = JsonUtils.getProfileJson(profile);
		req.uri = ServerUris.GET_PROFILE;
		req.delegate = delegate;
		req.usage = 3;
		req.requestLevel = 1;
		req.isHttps = false;
		req.hasCertificate = false;
		Logs.i("callback", req.uri + "\n" + req.strJsonData);
		HttpUtils_2.getInstance().doRequest(context, req);
	}
	
	/**
	 *  编辑用户信息请求
	 *  
	 * @param context
	 * @param delegate
	 * @param data
	 */
	public static void doUpdateProfile(Context context, Delegate delegate, String[] data) {
		Request req = new Request();
		req.mode = 2;
		req.strJsonData = JsonUtils.getUpdateProfileJson(data);
		req.uri = ServerUris.UPDATE_PROFILE;
		req.delegate = delegate;
		req.usage = 4;
		req.requestLevel = 1;
		req.isHttps = false;
		req.hasCertificate = false;
		Logs.i("callback", "strJsonData=====>>>>>" + req.strJsonData);
		HttpUtils_2.getInstance().doRequest(context, req);
	}
	
	/**
	 * 验证 短信验证码请求
	 * 
	 * @param context
	 * @param delegate
	 * @param smsType
	 */
	public static void doValidateSMSByType(Context context, Delegate delegate, 
			String[] smsType) {
		Request req = new Request();
		req.mode = 2;
		req.strJsonData = JsonUtils.getValidSMSByTypeJson(smsType);
		req.uri = ServerUris.VALIDATE_SMS_BY_TYPE;
		req.delegate = delegate;
		req.usage = 5;
		req.requestLevel = 1;
		req.isHttps = false;
		req.hasCertificate = false;
		Logs.i("callback", req.uri + "\n" + req.strJsonData);
		HttpUtils_2.getInstance().doRequest(context, req);
	}
	
	/**
	 * 获取 短信验证码请求
	 * 
	 * @param context
	 * @param delegate
	 * @param smsType
	 */
	public static void doGetSMSByType(Context context, Delegate delegate, 
			String[] smsType) {
		Request req = new Request();
		req.mode = 2;
		req.strJsonData = JsonUtils.getSMSByTypeJson(smsType);
		req.uri = ServerUris.GET_SMS_BY_TYPE;
		req.delegate = delegate;
		req.usage = 6;
		req.requestLevel = 1;
		req.isHttps = false;
		req.hasCertificate = false;
		
		Logs.i("callback", req.uri + "\n" + req.strJsonData);
		
		HttpUtils_2.getInstance().doRequest(context, req);
	}
	
	/***************************** 抵用券 逻辑 *********************************/ 
	/**
	 * 获得抵用券列表请求
	 * 
	 * @param context
	 * @param delegate
	 */
	public static void doCouponList(Context context, Delegate delegate, String[] couponList) {
		Request req = new Request();
		req.mode = 2;
		req.strJsonData = JsonUtils.getCouponListJson(couponList);
		req.uri = ServerUris.COUPON_LIST;
		req.delegate = delegate;
		req.usage = 7;
		req.requestLevel = 1;
		req.isHttps = false;
		req.hasCertificate = false;
		Logs.i("callback", req.uri + "\n" + req.strJsonData);
		HttpUtils_2.getInstance().doRequest(context, req);
	}
	
	/**
	 * 获得可用抵用券请求
	 * 
	 * @param context
	 */
	public static void getCoupon(Context context, Delegate delegate, String[] page) {
		Request req = new Request();
		req.mode = 2;
		req.strJsonData = JsonUtils.getDefaultCouponJson(page);
		req.uri = ServerUris.GET_COUPON;
		req.delegate = delegate;
		req.usage = 100;
		req.requestLevel = 1;
		req.isHttps = false;
		req.hasCertificate = false;

		HttpUtils_2.getInstance().doRequest(context, req);
	}
		
	/**
	 * 绑定抵用券请求
	 * 
	 * @param context
	 * @param delegate
	 * @param CouponBind
	 */
	public static void doAddCoupon(Context context, Delegate delegate, String[] CouponBind) {
		Request req = new Request();
		req.mode = 2;
		req.strJsonData = JsonUtils.getAddCouponJson(CouponBind);
		req.uri = ServerUris.ADD_COUPON;
		req.delegate = delegate;
		req.usage = 8;
		req.requestLevel = 1;
		req.isHttps = false;
		req.hasCertificate = false;
		Logs.i("callback", req.uri + "\n" + req.strJsonData);
		HttpUtils_2.getInstance().doRequest(context, req);
	}
	
	/***************************** 订单 逻辑 *********************************/ 
	/**
	 * 提交订单数据请求
	 * 
	 * @param context
	 * @param delegate
	 * @param addBooking
	 */
	public static void doAddBooking(Context context, Delegate delegate,Object[] addBooking) {
		Request req = new Request();
		req.mode = 2;
		req.strJsonData = JsonUtils.getAddBookingJson(addBooking);
		req.uri = ServerUris.ADD_BOOKING;
		req.delegate = delegate;
		req.usage = 9;
		req.requestLevel = 1;
		req.isHttps = false;
		req.hasCertificate = false;
		Logs.i("callback", req.uri + "\n" + req.strJsonData);
		HttpUtils_2.getInstance().doRequest(context, req);
		
	}
		
	/**
	 * 取消订单请求
	 * 
	 * @param context
	 * @param delegate
	 * @param cancelOrder
	 */
	public static void doCancelOrder(Context context, Delegate delegate, String[] cancelOrder) {
		Request req = new Request();
		req.mode = 2;
		req.strJsonData = JsonUtils.getCancelBookingJson(cancelOrder);
		req.uri = ServerUris.CANCEL_ORDER;
		req.delegate = delegate;
		req.usage = 10;
		req.requestLevel = 1;
		req.isHttps = false;
		req.hasCertificate = false;
		Logs.i("callback", req.uri + "\n" + req.strJsonData);
		HttpUtils_2.getInstance().doRequest(context, req);
	}
	
	/**
	 *  获取订单费用详情请求
	 *  
	 * @param context
	 * @param delegate
	 * @param billDetail
	 */
	public static void doBillingDetail(Context context, Delegate delegate, String[] billDetail) {
		Request req = new Request();
		req.mode = 2;
		req.strJsonData = JsonUtils.getBillDetailJson(billDetail);
		req.uri = ServerUris.BILLING_DETAIL;
		req.delegate = delegate;
		req.usage = 11;
		req.requestLevel = 1;
		req.isHttps = false;
		req.hasCertificate = false;
		Logs.i("callback", req.uri + "\n" + req.strJsonData);
		HttpUtils_2.getInstance().doRequest(context, req);
	}
	
	/***************************** 钱包 *********************************/ 
	/**
	 * 读取钱包余额请求
	 * 
	 * @param context
	 * @param delegate
	 * @param balance
	 */
	public static void doGetBalance(Context context, Delegate delegate, String[] balance) {
		Request req = new Request();
		req.mode = 2;
		req.strJsonData = JsonUtils.getBalanceJson(balance);
		req.uri = ServerUris.GET_BALANCE;
		req.delegate = delegate;
		req.usage = 12;
		req.requestLevel = 1;
		req.isHttps = false;
		req.hasCertificate = false;
		Logs.i("callback", req.uri + "\n" + req.strJsonData);
		HttpUtils_2.getInstance().doRequest(context, req);
	}
	
	/**
	 * 确认订单取消费用请求
	 * 
	 * @param context
	 * @param delegate
	 * @param checkBookingCancel
	 */
	public static void doCheckBookingCancel(Context context, Delegate delegate, String[] checkBookingCancel) {
		Request req = new Request();
		req.mode = 2;
		req.strJsonData = JsonUtils.getCheckBookingCancelJson(checkBookingCancel);
		req.uri = ServerUris.CHECK_BOOKING_CANCEL;
		req.delegate = delegate;
		req.usage = 13;
		req.requestLevel = 1;
		req.isHttps = false;
		req.hasCertificate = false;
		Logs.i("callback", req.uri + "\n" + req.strJsonData);
		HttpUtils_2.getInstance().doRequest(context, req);
	}
	
	/***************************** 消息中心模块 *********************************/ 
	/**
	 * 获取 消息中心 消息列表请求
	 * 
	 * @param context
	 * @param delegate
	 * @param messageList
	 */
	public static void doMsgList(Context context, Delegate delegate, String[] messageList) {
		Request req = new Request();
		req.mode = 2;
		req.strJsonData = JsonUtils.getMsgListJson(messageList);
		req.uri = ServerUris.MSG_LIST;
		req.delegate = delegate;
		req.usage = 14;
		req.requestLevel = 1;
		req.isHttps = false;
		req.hasCertificate = false;
		Logs.i("callback", req.uri + "\n" + req.strJsonData);
		HttpUtils_2.getInstance().doRequest(context, req);
	}
		
	/**
	 * 删除 消息列表请求
	 * 
	 * @param context
	 * @param delegate
	 * @param delMsg
	 */
	public static void doDelMsg(Context context, Delegate delegate, String[] delMsg) {
		Request req = new Request();
		req.mode = 2;
		req.strJsonData = JsonUtils.getDelMsgJson(delMsg);
		req.uri = ServerUris.DEL_MSG;
		req.delegate = delegate;
		req.usage = 15;
		req.requestLevel = 1;
		req.isHttps = false;
		req.hasCertificate = false;
		Logs.i("callback", req.uri + "\n" + req.strJsonData);
		HttpUtils_2.getInstance().doRequest(context, req);
	}
	
	/**************************** 全局的统一数据 ************************************/
	/**
	 * 获取全局基础数据请求
	 * 
	 * @param context
	 * @param delegate
	 */
	public static void doGetMasterData(Context context, Delegate delegate) {
		Request req = new Request();
		req.mode = 2;
		req.uri = ServerUris.GET_MASTER_DATA;
		req.delegate = delegate;
		req.usage = 16;
		req.requestLevel = 1;
		req.isHttps = false;
		req.hasCertificate = false;
		Logs.i("callback", req.uri);
		HttpUtils_2.getInstance().doRequest(context, req);
	}	
	
	
	/**************************** 首页模块 ************************************/
	/**
	 * 获取首页图片
	 * 
	 * @param context
	 * @param delegate
	 * @param data
	 */
	public static void doGetHomepagePic(Context context, Delegate delegate, String[] data) {
		Request req = new Request();
		req.mode = 2;
		req.strJsonData = JsonUtils.getHomePageJson(data);
		req.uri = ServerUris.HOME_PAGE_PIC;
		req.delegate = delegate;
		req.usage = 103;
		req.requestLevel = 1;
		req.isHttps = false;
		req.hasCertificate = false;
		Logs.i("callback", req.uri);
		HttpUtils_2.getInstance().doRequest(context, req);
	}
	
	/*************************** 当前 行程 模块 *********************************/ 
	/**
	 * 再次 “一键下单” 请求
	 * 
	 * @param context
	 * @param delegate
	 * @param reBooking
	 */
	public static void doReBooking(Context context, Delegate delegate, String[] reBooking) {
		Request req = new Request();
		req.mode = 2;
		req.strJsonData = JsonUtils.getReBookingJson(reBooking);
		req.uri = ServerUris.RE_BOOKING;
		req.delegate = delegate;
		req.usage = 17;
		req.requestLevel = 1;
		req.isHttps = false;
		req.hasCertificate = false;
		Logs.i("callback", req.uri + "\n" + req.strJsonData);
		HttpUtils_2.getInstance().doRequest(context, req);
	}
	
	/***************************** 订单 逻辑 *********************************/ 
	/**
	 * 获取历史乘车人列表请求
	 * 
	 * @param context
	 * @param delegate
	 * @param historyPassenger
	 */
	public static void doGetHistoryPassenger(Context context, Delegate delegate, String[] historyPassenger) {
		Request req = new Request();
		req.mode = 2;
		req.strJsonData = JsonUtils.getHistoryPassengersJson(historyPassenger);
		req.uri = ServerUris.GET_HISTORY_PASSENGER;
		req.delegate = delegate;
		req.usage = 18;
		req.requestLevel = 1;
		req.isHttps = false;
		req.hasCertificate = false;
		Logs.i("callback", req.uri + "\n" + req.strJsonData);
		HttpUtils_2.getInstance().doRequest(context, req);
	}
	
	/**
	 * 添加乘车人请求
	 * 
	 * @param context
	 * @param delegate
	 * @param addPassenger
	 */
	public static void doAddPassenger(Context context, Delegate delegate, String[] addPassenger) {
		Request req = new Request();
		req.mode = 2;
		req.strJsonData = JsonUtils.getAddPassengerJson(addPassenger);
		req.uri = ServerUris.ADD_PASSENGER;
		req.delegate = delegate;
		req.usage = 19;
		req.requestLevel = 1;
		req.isHttps = false;
		req.hasCertificate = false;
		Logs.i("callback", req.uri + "\n" + req.strJsonData);
		HttpUtils_2.getInstance().doRequest(context, req);
	}
	
	/**
	 * 获取订单列表请求
	 * 
	 * @param context
	 * @param delegate
	 * @param routeList
	 */
	public static void doRouteList(Context context, Delegate delegate, String[] routeList) {
		Request req = new Request();
		req.mode = 2;
		req.strJsonData = JsonUtils.getRouteListJson(routeList);
		req.uri = ServerUris.ROUTE_LIST;
		req.delegate = delegate;
		req.usage = 20;
		req.requestLevel = 1;
		req.isHttps = false;
		req.hasCertificate = false;
		Logs.i("callback", req.uri + "\n" + req.strJsonData);
		HttpUtils_2.getInstance().doRequest(context, req);
	}
	
	/**
	 * Same endpoint and usage 20 as doRouteList; only the body builder differs. A delegate serving
	 * both calls cannot tell their responses apart by usage.
	 */
	public static void doRouteListUnpaged(Context context, Delegate delegate, String[] routeList) {
		Request req = new Request();
		req.mode = 2;
		req.strJsonData = JsonUtils.getRouteListUnpagedJson(routeList);
		req.uri = ServerUris.ROUTE_LIST;
		req.delegate = delegate;
		req.usage = 20;
		req.requestLevel = 1;
		req.isHttps = false;
		req.hasCertificate = false;
		Logs.i("callback", req.uri + "\n" + req.strJsonData);
		HttpUtils_2.getInstance().doRequest(context, req);
	}
	
	/**************************** 选择地点 界面 *****************************************/ 
	/**
	 * 获取历史地址列表请求
	 * 
	 * @param context
	 * @param delegate
	 * @param h_addr
	 */
	public static void doGetHistroyAddress(Context context, Delegate delegate, String[] h_addr) {
		Request req = new Request();
		req.mode = 2;
		req.strJsonData = JsonUtils.getHistoryAddrsJson(h_addr);
		req.uri = ServerUris.GET_HISTORY_ADDR;
		req.delegate = delegate;
		req.usage = 21;
		req.requestLevel = 1;
		req.isHttps = false;
		req.hasCertificate = false;
		Logs.i("callback", req.uri + "\n" + req.strJsonData);
		HttpUtils_2.getInstance().doRequest(context, req);
	}
	
	/**************************** 重置密码 界面 *****************************************/ 
	/**
	 * 忘记密码请求
	 * 
	 * @param context
	 * @param delegate
	 * @param forgotPwd
	 */
	public static void doForgotPwd(Context context, Delegate delegate, String[] forgotPwd) {
		Request req = new Request();
		req.mode = 2;
		req.strJsonData = JsonUtils.getForgotPwdJson(forgotPwd);
		req.uri = ServerUris.FORGOT_PWD;
		req.delegate = delegate;
		req.usage = 22;
		req.requestLevel = 1;
		req.isHttps = false;
		req.hasCertificate = false;
		Logs.i("callback", req.uri + "\n" + req.strJsonData);
		HttpUtils_2.getInstance().doRequest(context, req);
	}
	
	/**************************** 重置密码 界面*** *****************************************/ 
	/**
	 * 重置密码请求
	 * 
	 * @param context
	 * @param delegate
	 * @param resetPwd
	 */
	public static void doResetPwd(Context context, Delegate delegate, String[] resetPwd) {
		Request req = new Request();
		req.mode = 2;
		req.strJsonData = JsonUtils.getResetPwdJson(resetPwd);
		req.uri = ServerUris.RESET_PWD;
		req.delegate = delegate;
		req.usage = 23;
		req.requestLevel = 1;
		req.isHttps = false;
		req.hasCertificate = false;
		Logs.i("callback", req.uri);
		HttpUtils_2.getInstance().doRequest(context, req);
	}
	
	/**
	 * 修改手机号码请求
	 * 
	 * @param context
	 * @param delegate
	 * @param changePhone
	 */
	public static void doChangePhone(Context context, Delegate delegate, String[] changePhone) {
		Request req = new Request();
		req.mode = 2;
		req.strJsonData = JsonUtils.getChangePhoneJson(changePhone);
		req.uri = ServerUris.CHANGE_PHONE;
		req.delegate = delegate;
		req.usage = 24;
		req.requestLevel = 1;
		req.isHttps = false;
		req.hasCertificate = false;
		Logs.i("callback", req.uri + "\n" + req.strJsonData);
		HttpUtils_2.getInstance().doRequest(context, req);
	}
	
	/**************************** 验证信用卡（客人的银行卡） *****************************************/ 
	/**
	 * 绑定信用卡（客人的银行卡）请求
	 * 
	 * @param context
	 * @param delegate
	 * @param bindCC
	 */
	public static void doBindCC(Context context, Delegate delegate, String[] bindCC) {
		Request req = new Request();
		req.mode = 2;
		req.strJsonData = JsonUtils.getBindCCJson(bindCC);
		req.uri = ServerUris.BIND_CC;
		req.delegate = delegate;
		req.usage = 25;
		req.requestLevel = 1;
		req.isHttps = false;
		req.hasCertificate = false;
		Logs.i("callback", req.uri + "\n" + req.strJsonData);
		HttpUtils_2.getInstance().doRequest(context, req);
	}
	
	/**************************** 验证信用卡（客人的银行卡）*** *****************************************/ 
	/**
	 * 解除绑定信用卡（客人的银行卡）请求
	 * 
	 * @param context
	 * @param delegate
	 * @param unBindCC
	 */
	public static void doUnBindCC(Context context, Delegate delegate, String[] unBindCC) {
		Request req = new Request();
		req.mode = 2;
		req.strJsonData = JsonUtils.getUnBindCCJson(unBindCC);
		req.uri = ServerUris.UNBIND_CC;
		req.delegate = delegate;
		req.usage = 26;
		req.requestLevel = 1;
		req.isHttps = false;
		req.hasCertificate = false;
		Logs.i("callback", req.uri + "\n" + req.strJsonData);
		HttpUtils_2.getInstance().doRequest(context, req);
	}
	
	/**************************** 验证信用卡（客人的银行卡）*** *****************************************/ 
	/**
	 * 获取信用卡信息（客人的银行卡）请求
	 * 
	 * @param context
	 * @param delegate
	 */
	public static void doGetCCInfo(Context context, Delegate delegate, String[] CCInfo) {
		Request req = new Request();
		req.mode = 2;
		req.strJsonData = JsonUtils.getCCInfoJson(CCInfo);
		req.uri = ServerUris.GET_CC;
		req.delegate = delegate;
		req.usage = 27;
		req.requestLevel = 1;
		req.isHttps = false;
		req.hasCertificate = false;
		Logs.i("callback", req.uri + "\n" + req.strJsonData);
		HttpUtils_2.getInstance().doRequest(context, req);
	}
	
	/**************************** 偏好设置 界面*** *****************************************/ 
	/**
	 * 获取偏好司机列表请求
	 * 
	 * @param context
	 * @param delegate
	 * @param favorDrivers
	 */
	public static void doGetFavorDrivers(Context context, Delegate delegate, String[] favorDrivers) {
		Request req = new Request();
		req.mode = 2;
		req.strJsonData = JsonUtils.getFavorDriversJson(favorDrivers);
		req.uri = ServerUris.GET_FAVOR_DRIVERS;
		req.delegate = delegate;
		req.usage = 28;
		req.requestLevel = 1;
		req.isHttps = false;
		req.hasCertificate = false;
		Logs.i("callback", req.uri + "\n" + req.strJsonData);
		HttpUtils_2.getInstance().doRequest(context, req);
	}
	
	/**
	 * 删除偏好司机请求
	 * 
	 * @param context
	 * @param delegate
	 * @param removeFavorDriver
	 */
	public static void doRemoveFavorDriver(Context context, Delegate delegate, String[] removeFavorDriver) {
		Request req = new Request();
		req.mode = 2;
		req.strJsonData = JsonUtils.getRemoveFavorDriverJson(removeFavorDriver);
		req.uri = ServerUris.REMOVE_FAVOR_DRIVER;
		req.delegate = delegate;
		req.usage = 29;
		req.requestLevel = 1;
		req.isHttps = false;
		req.hasCertificate = false;
		Logs.i("callback", req.uri + "\n" + req.strJsonData);
		HttpUtils_2.getInstance().doRequest(context, req);
	}
	
	/**
	 * 设定偏好司机请求
	 * 
	 * @param context
	 * @param delegate
	 * @param addFavorDriver
	 */
	public static void doAddFavor(Context context, Delegate delegate, String[] addFavorDriver) {
		Request req = new Request();
		req.mode = 2;
		req.strJsonData = JsonUtils.getAddFavorDriverJson(addFavorDriver);
		req.uri = ServerUris.ADD_FAVOR;
		req.delegate = delegate;
		req.usage = 30;
		req.requestLevel = 1;
		req.isHttps = false;
		req.hasCertificate = false;
		Logs.i("callback", req.uri + "\n" + req.strJsonData);
		HttpUtils_2.getInstance().doRequest(context, req);
	}
	
	/**************************** 开发票 界面*** *****************************************/ 
	/**
	 * 获取可开票的总额请求
	 * 
	 * @param context
	 * @param delegate
	 * @param receiptAmount
	 */
	public static void doReceiptAmount(Context context, Delegate delegate, String[] receiptAmount) {
		Request req = new Request();
		req.mode = 2;
		req.strJsonData = JsonUtils.getReceiptAmountJson(receiptAmount);
		req.uri = ServerUris.RECEIPT_AMOUNT;
		req.delegate = delegate;
		req.usage = 31;
		req.requestLevel = 1;
		req.isHttps = false;
		req.hasCertificate = false;
		Logs.i("callback", req.uri + "\n" + req.strJsonData);
		HttpUtils_2.getInstance().doRequest(context, req);
	}
	
	/**
	 * 提交发票
	 * 
	 * @param context
	 * @param delegate
	 * @param invoice
	 */
	public static void doSubmitReceipt(Context context, Delegate delegate, String[] invoice) {
		Request req = new Request();
		req.mode = 2;
		req.strJsonData = JsonUtils.getMakeInvoiceJson(invoice);
		req.uri = ServerUris.SUBMIT_RECEIPT;
		req.delegate = delegate;
		req.usage = 32;
		req.requestLevel = 1;
		req.isHttps = false;
		req.hasCertificate = false;
		Logs.i("callback", req.uri + "\n" + req.strJsonData);
		HttpUtils_2.getInstance().doRequest(context, req);
	}
	
	
	/**************************** 发票记录 *****************************************/ 
	/**
	 * 读取开票历史请求
	 * 
	 * @param context
	 * @param delegate
	 * @param receiptRecords
	 */
	public static void doReceiptRecords(Context context, Delegate delegate, String[] receiptRecords) {
		Request req = new Request();
		req.mode = 2;
		req.strJsonData = JsonUtils.getReceiptRecordsJson(receiptRecords);
		req.uri = ServerUris.RECEIPT_RECORDS;
		req.delegate = delegate;
		req.usage = 33;
		req.requestLevel = 1;
		req.isHttps = false;
		req.hasCertificate = false;
		Logs.i("callback", req.uri + "\n" + req.strJsonData);
		HttpUtils_2.getInstance().doRequest(context, req);
	}
	
	/**************************** 行程账单 -> 投诉 *****************************************/ 
	/**
	 * 提交 行程投诉请求
	 * 
	 * @param context
	 * @param delegate
	 * @param dispute
	 */
	public static void doDispute(Context context, Delegate delegate, String[] dispute) {
		Request req = new Request();
		req.mode = 2;
		req.strJsonData = JsonUtils.getDisputeJson(dispute);
		req.uri = ServerUris.DISPUTE;
		req.delegate = delegate;
		req.usage = 34;
		req.requestLevel = 1;
		req.isHttps = false;
		req.hasCertificate = false;
		Logs.i("callback", req.uri + "\n" + req.strJsonData);
		HttpUtils_2.getInstance().doRequest(context, req);
	}
	
	/**************************** 评价服务 *****************************************/ 
	/**
	 * 评价本次服务请求
	 * 
	 * @param context
	 * @param delegate
	 * @param evaluateService
	 */
	public static void doEvaluateService(Context context, Delegate delegate, String[] evaluateService) {
		Request req = new Request();
		req.mode = 2;
		req.strJsonData = JsonUtils.getEvaluteServiceJson(evaluateService);
		req.uri = ServerUris.EVALUATE_SERVICE;
		req.delegate = delegate;
		req.usage = 35;
		req.requestLevel = 1;
		req.isHttps = false;
		req.hasCertificate = false;
		Logs.i("callback", req.uri + "\n" + req.strJsonData);
		HttpUtils_2.getInstance().doRequest(context, req);
	}
	
	/**************************** 机票核验 *****************************************/ 
	/**
	 * 机票核验请求
	 * 
	 * @param context
	 * @param delegate
	 * @param checkFlight
	 */
	public static void doCheckFlight(Context context, Delegate delegate, String[] checkFlight) {
		Request req = new Request();
		req.mode = 2;
		req.strJsonData = JsonUtils.getCheckFlightJson(checkFlight);
		req.uri = ServerUris.CHECK_FLIGHT;
		req.delegate = delegate;
		req.usage = 36;
		req.requestLevel = 1;
		req.isHttps = false;
		req.hasCertificate = false;
		Logs.i("callback", req.uri + "\n" + req.strJsonData);
		HttpUtils_2.getInstance().doRequest(context, req);
	}
	
	/**
	 * 获取订单信息请求
	 * 
	 * @param context
	 * @param delegate
	 * @param bookingInfo
	 */
	public static void doGetBookingInfo(Context context, Delegate delegate, String[] bookingInfo) {
		Request req = new Request();
		req.mode = 2;
		req.strJsonData = JsonUtils.getBookingInfoJson(bookingInfo);
		req.uri = ServerUris.GET_BOOING_INFO;
		req.delegate = delegate;
		req.usage = 37;
		req.requestLevel = 1;
		req.isHttps = false;
		req.hasCertificate = false;
		Logs.i("callback", req.uri + "\n" + req.strJsonData);
		HttpUtils_2.getInstance().doRequest(context, req);
	}
	
	/**
	 * 获取 新版本信息 请求
	 * 
	 * @param context
	 * @param delegate
	 */
	public static void doGetVersionInfo(Context context, Delegate delegate, String[] versionInfo) {
		Request req = new Request();
		req.mode = 2;
		req.strJsonData = JsonUtils.getVersionInfoJson(versionInfo);
		req.uri = ServerUris.GET_VERSION_INFO;
		req.delegate = delegate;
		req.usage = 38;
		req.requestLevel = 1;
		req.isHttps = false;
		req.hasCertificate = false;
		Logs.i("callback", req.uri + "\n" + req.strJsonData);
		HttpUtils_2.getInstance().doRequest(context, req);
	}
	
	/**
	 * Usage 39. Requests fare estimates with a body from getEstimateJson.
	 */
	public static void doGetEstimates(Context context, Delegate delegate, String[] estimate) {
		Request req = new Request();
		req.mode = 2;
		req.strJsonData = JsonUtils.getEstimateJson(estimate);
		req.uri = ServerUris.GET_ESTIMATE;
		req.delegate = delegate;
		req.usage = 39;
		req.requestLevel = 1;
		req.isHttps = false;
		req.hasCertificate = false;
		Logs.i("callback", req.uri + "\n" + req.strJsonData);
		HttpUtils_2.getInstance().doRequest(context, req);
	}
	
	/**
	 * 从服务器获取车系列表。
	 * 
	 * @param context
	 * @param delegate
	 */
	public static void doGetCarSeries(Context context, Delegate delegate) {
		Request req = new Request();
		req.mode = 2;
		req.uri = ServerUris.GET_CAR_SERIES;
		req.delegate = delegate;
		req.usage = 40;
		req.requestLevel = 1;
		req.isHttps = false;
		req.hasCertificate = false;
		Logs.i("callback", req.uri + "\n" + req.strJsonData);
		HttpUtils_2.getInstance().doRequest(context, req);
	}

	/**
	 * 获取 所有工作中司机 请求
	 * 
	 * @param context
	 * @param delegate
	 */
	public static void doGetAllWorkingDrivers(Context context, Delegate delegate, String[] workingDrivers) {
		Request req = new Request();
		req.mode = 2;
		req.strJsonData = JsonUtils.getAllWorkingDriversJson(workingDrivers);
		req.uri = ServerUris.GET_ALL_WORKING_DRIVERS;
		req.delegate = delegate;
		req.usage = 41;
		req.requestLevel = 1;
		req.isHttps = false;
		req.hasCertificate = false;
		
		Logs.i("callback", req.uri + "\n" + req.strJsonData);
		
		HttpUtils_2.getInstance().doRequest(context, req);
	}
	
	/**
	 * 读取 返回路径 请求
	 * 
	 * @param context
	 * @param delegate
	 */
	public static void doGetTradeCallBackUrl(Context context, Delegate delegate, String[] tradeCallBackUrl) {
		Request req = new Request();
		req.mode = 2;
		req.strJsonData = JsonUtils.getTradeCallBackUrlJson(tradeCallBackUrl);
		req.uri = ServerUris.GET_TRADE_CALL_BACK_URL;
		req.delegate = delegate;
		req.usage = 42;
		req.requestLevel = 1;
		req.isHttps = false;
		req.hasCertificate = false;
		Logs.i("callback", req.uri + "\n" + req.strJsonData);
		HttpUtils_2.getInstance().doRequest(context, req);
	}
	
	/**
	 * 读取 当前司机GPS定位 请求
	 * 
	 * @param context
	 * @param delegate
	 * @param driverCurrentGPS
	 */
	public static void doGetCurrentDriverPos(Context context, Delegate delegate, String[] driverCurrentGPS) {
		Request req = new Request();
		req.mode = 2;
		req.strJsonData = JsonUtils.getDriverCurrentPosJson(driverCurrentGPS);
		req.uri = ServerUris.GET_DIRVER_CURRENT_GPS;
		req.delegate = delegate;
		req.usage = 43;
		req.requestLevel = 1;
		req.isHttps = false;
		req.hasCertificate = false;
		Logs.i("callback", req.uri + "\n" + req.strJsonData);
		HttpUtils_2.getInstance().doRequest(context, req);
	}
	
	/** 
	 * 投诉司机
	 * @param context
	 * @param delegate
	 * @param complainDriver
	 */
	public static void doComplainDriver(Context context, Delegate delegate,String[] complainDriver ){
		Request req = new Request();
		req.mode = 2;
		req.strJsonData = JsonUtils.getComplainDriverJson(complainDriver);
		req.uri = ServerUris.COMPLAIN_DRIVER;
		req.delegate = delegate;
		req.usage = 44;
		req.requestLevel = 1;
		req.isHttps = false;
		req.hasCertificate = false;
		Logs.i("callback", req.uri + "\n" + req.strJsonData);
		HttpUtils_2.getInstance().doRequest(context, req);
	}
	
	/** 
	 * 获取活动请求
	 * @param context
	 * @param delegate
	 * @param activities
	 */
	public static void doGetActivities(Context context, Delegate delegate,String[] activities ){
		Request req = new Request();
		req.mode = 2;
		req.strJsonData = JsonUtils.getActivitiesJson(activities);
		req.uri = ServerUris.GET_ACTIVITIES;
		req.delegate = delegate;
		req.usage = 45;
		req.requestLevel = 1;
		req.isHttps = false;
		req.hasCertificate = false;
		Logs.i("callback", req.uri + "\n" + req.strJsonData);
		HttpUtils_2.getInstance().doRequest(context, req);
	}
	
	/** 
	 * 获取消息请求
	 * @param context
	 * @param delegate
	 * @param message
	 */
	public static void doGetMessage(Context context, Delegate delegate,String[] message ){
		Request req = new Request();
		req.mode = 2;
		req.strJsonData = JsonUtils.getMessageJson(message);
		req.uri = ServerUris.GET_MESSAGE;
		req.delegate = delegate;
		req.usage = 55;
		req.requestLevel = 1;
		req.isHttps = false;
		req.hasCertificate = false;
		Logs.i("callback", req.uri + "\n" + req.strJsonData);
		HttpUtils_2.getInstance().doRequest(context, req);
	} 
	
	/** 
	 * 获取航班号或火车次信息请求
	 * @param context
	 * @param delegate
	 * @param getInfo
	 */
	public static void doGetFlightOrTrainInfo(Context context, Delegate delegate,String[] getInfo ){
		Request req = new Request();
		req.mode = 2;
		req.strJsonData = JsonUtils.getFlightOrTrainInfoJson(getInfo);
		req.uri = ServerUris.GET_FLIGHT_OR_TRAIN_INFO;
		req.delegate = delegate;
		req.usage = 46;
		req.requestLevel = 1;
		req.isHttps = false;
		req.hasCertificate = false;
		Logs.i("callback", req.uri + "\n" + req.strJsonData);
		HttpUtils_2.getInstance().doRequest(context, req);
	}
	
	/**
	 * Usage 47. Reads profile data through GET_PROFILE_DATA, separate from doGetProfile's
	 * endpoint.
	 */
	public static void doProfileData(Context context, Delegate delegate,String[] data ){
		Request req = new Request();
		req.mode = 2;
		req.strJsonData = JsonUtils.getProfileDataJson(data);
		req.uri = ServerUris.GET_PROFILE_DATA;
		req.delegate = delegate;
		req.usage = 47;
		req.requestLevel = 1;
		req.isHttps = false;
		req.hasCertificate = false;
		Logs.i("callback", req.uri + "\n" + req.strJsonData);
		HttpUtils_2.getInstance().doRequest(context, req);
	}
	
	/**
	 * Usage 48. Reads company account info with a body from getCompanyAccInfo.
	 */
	public static void doGetCompanyAccInfo(Context context, Delegate delegate,
			String[] data) {
		Request req = new Request();
		req.mode = 2;
		req.strJsonData = JsonUtils.getCompanyAccInfo(data);
		req.uri = ServerUris.GET_COMPANY_ACC_INFO;
		req.delegate = delegate;
		req.usage = 48;
		req.requestLevel = 1;
		req.isHttps = false;
		req.hasCertificate = false;
		Logs.i("callback", req.uri + "\n" + req.strJsonData);
		HttpUtils_2.getInstance().doRequest(context, req);
		
	}

	/**
	 * Usage 49. Lists paid company-account orders through getCompanyAccPaidOrders.
	 */
	public static void doGetCompanyAccPidOrders(Context context,Delegate delegate, String[] data){
		Request req = new Request();
		req.mode = 2;
		req.strJsonData = JsonUtils.getCompanyAccPaidOrders(data);
		req.uri = ServerUris.GET_COMPANY_ACC_PAID_ORDERS;
		req.delegate = delegate;
		req.usage = 49;
		req.requestLevel = 1;
		req.isHttps = false;
		req.hasCertificate = false;
		Logs.i("callback", req.uri + "\n" + req.strJsonData);
		HttpUtils_2.getInstance().doRequest(context, req);
	}
	
	/**
	 * Usage 50. Fetches a route picture reference through GET_ROUTE_PIC.
	 */
	public static void doGetRoutePic(Context context, Delegate delegate, String[] data) {
		Request req = new Request();
		req.mode = 2;
		req.strJsonData = JsonUtils.getRoutePicJson(data);
		req.uri = ServerUris.GET_ROUTE_PIC;
		req.delegate = delegate;
		req.usage = 50;
		req.requestLevel = 1;
		req.isHttps = false;
		req.hasCertificate = false;
		Logs.i("callback", req.uri + "\n" + req.strJsonData);
		HttpUtils_2.getInstance().doRequest(context, req);
	}

	/**
	 * Usage 51. Asks whether new messages exist through CHECK_NEW_MSG.
	 */
	public static void doCheckNewMsg(Context context, Delegate delegate,String[] data){
		Request req = new Request();
		req.mode = 2;
		req.strJsonData = JsonUtils.getCheckNewMsgJson(data);
		req.uri = ServerUris.CHECK_NEW_MSG;
		req.delegate = delegate;
		req.usage = 51;
		req.requestLevel = 1;
		req.isHttps = false;
		req.hasCertificate = false;
		Logs.i("callback", req.uri + "\n" + req.strJsonData);
		HttpUtils_2.getInstance().doRequest(context, req);
	}
	
	/**
	 * Usage 52. Reports a timed-out booking through TIMEOUT_BOOKING.
	 */
	public static void doTimeOutBooking(Context context, Delegate delegate,String[] data){
		Request req = new Request();
		req.mode = 2;
		req.strJsonData = JsonUtils.getTimeoutBookingJson(data);
		req.uri = ServerUris.TIMEOUT_BOOKING;
		req.delegate = delegate;
		req.usage = 52;
		req.requestLevel = 1;
		req.isHttps = false;
		req.hasCertificate = false;
		Logs.i("callback", req.uri + "\n" + req.strJsonData);
		HttpUtils_2.getInstance().doRequest(context, req);
		
	}

	/**
	 * Usage 53. Cancels through the CANCEL_WHEN_SCAN endpoint rather than CANCEL_ORDER.
	 */
	public static void doCancelWhenScan(Context context, Delegate delegate, String[] data){	
		Request req = new Request();
		req.mode = 2;
		req.strJsonData = JsonUtils.getCancelWhenScanJson(data);
		req.uri = ServerUris.CANCEL_WHEN_SCAN;
		req.delegate = delegate;
		req.usage = 53;
		req.requestLevel = 1;
		req.isHttps = false;
		req.hasCertificate = false;
		Logs.i("callback", req.uri + "\n" + req.strJsonData);
		HttpUtils_2.getInstance().doRequest(context, req);
	}
	
	/**
	 * Usage 54. Checks booking status through CHECK_BOOKING_STATUS.
	 */
	public static void doCheckBookingStatus(Context context, Delegate delegate, String[] data){	
		Request req = new Request();
		req.mode = 2;
		req.strJsonData = JsonUtils.getCheckBookingStatusJson(data);
		req.uri = ServerUris.CHECK_BOOKING_STATUS;
		req.delegate = delegate;
		req.usage = 54;
		req.requestLevel = 1;
		req.isHttps = false;
		req.hasCertificate = false;
		Logs.i("callback", req.uri + "\n" + req.strJsonData);
		HttpUtils_2.getInstance().doRequest(context, req);
	}
	
	/**
	 * Usage 97. This is the one request that sends a multipart body: a "json" text part built from
	 * args, plus a "picture" file part.
	 */
	public static void doUploadPicture(Context context,Delegate delegate,String[] args){
		MultipartEntityBuilder meb = MultipartEntityBuilder.create();
		meb.addPart("json", new StringBody(JsonUtils.getUploadPicJson(args), ContentType.TEXT_PLAIN));
		// args[1] is read as a file path while the whole array also feeds the JSON part. An array
		// with fewer than two elements throws ArrayIndexOutOfBoundsException, and a null path
		// makes the File constructor throw NullPointerException. The file's existence is not
		// checked here.
		File file = new File(args[1]);
		// The charset takes effect when build() runs below.
		meb.setCharset(Charset.forName("UTF-8"));

		if (file!= null) {       
			meb.addPart("picture", new FileBody(file));
        }
		Request req = new Request();
		req.mode = 2;
		// The multipart entity goes into httpEntity instead of strJsonData, so the JSON travels as
		// the "json" part rather than as a body string.
		req.httpEntity = meb.build();
		req.uri = ServerUris.UPLOAD_PIC;
		req.delegate = delegate;
		req.usage = 97;
		req.requestLevel = 1;
		req.isHttps = false;
		req.hasCertificate = false;
		Logs.i("callback", req.uri);
		HttpUtils_2.getInstance().doRequest(context, req);
	}

	
	/**
	 * 获取动态密码
	 * 
	 * @param context
	 * @param delegate
	 * @param usercode
	 */
	public static void doGetRandomPassword(Context context, Delegate delegate, String[] usercode) {
		Request req = new Request();
		req.mode = 2;
		req.strJsonData = JsonUtils.getGetPwdJson(usercode);
		req.uri = ServerUris.GET_PWD;
		req.delegate = delegate;
		req.usage = 101;
		req.requestLevel = 1;
		req.isHttps = false;
		req.hasCertificate = false;
		Logs.i("callback", req.uri + "\n" + req.strJsonData);
		HttpUtils_2.getInstance().doRequest(context, req);
	}
    
	/**
	 * Usage 102. The number array goes into the logged JSON body for VALIDATE_CREDIT_VALIDATE.
	 */
	public static void doCheckCreditCard(Context context, Delegate delegate,
			String[] number) {
		Request req = new Request();
		req.mode = 2;
		req.strJsonData = JsonUtils.getValidateCreditJson(number);
		req.uri = ServerUris.VALIDATE_CREDIT_VALIDATE;
		req.delegate = delegate;
		req.usage = 102;
		req.requestLevel = 1;
		req.isHttps = false;
		req.hasCertificate = false;
		Logs.i("callback", req.uri + "\n" + req.strJsonData);
		HttpUtils_2.getInstance().doRequest(context, req);
	}
	
/**
 * Usage 104. Fetches invite data with a body from getPassageId and sends without logging.
 */
public static void getPoliteInfo(Context context, Delegate delegate,
			String[] passageid) {
		Request req = new Request();
		req.mode = 2;
		req.strJsonData = JsonUtils.getPassageId(passageid);
		req.uri = ServerUris.GET_POLITE_INFO;
		req.delegate = delegate;
		req.usage = 104;
		req.requestLevel = 1;
		req.isHttps = false;
		req.hasCertificate = false;
		HttpUtils_2.getInstance().doRequest(context, req);
	}
}
