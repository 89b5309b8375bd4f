/*
 * Builds the JSON request bodies sent to the server and unpacks its responses into beans. Each get
 * builder copies positional entries of a params array into named keys of a new JSONObject and
 * serializes it, mostly through getFinalJson. Any exception is printed and leaves an empty string,
 * including a params array too short for the indexes a builder reads. On the response side,
 * parseResJson and parseResObjectJson pull status and msg from the response envelope and hand
 * them, with the payload, to a ParseListener. The remaining parse methods turn one JSON object,
 * object text or array into RouteBean, BookingInfoBean, MsgBean, CompanyAccBean, BillDetailBean or
 * reason lists, filling absent keys with fixed fallbacks.
 */
package com.velvafen.rental.utils;

import com.velvafen.rental.app.YongdaApp;
import com.velvafen.rental.bean.BillDetailBean;
import com.velvafen.rental.bean.BookingInfoBean;
import com.velvafen.rental.bean.CompanyAccBean;
import com.velvafen.rental.bean.ComplainBean;
import com.velvafen.rental.bean.DisputeBean;
import com.velvafen.rental.bean.LoginInfo;
import com.velvafen.rental.bean.MsgBean;
import com.velvafen.rental.bean.RouteBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has no fields and only static members; each method works on its arguments plus, in a few cases,
 * the static YongdaApp.deviceID or LoginInfo.passengerID values read at call time.
 */
public class JsonUtils {

	/**
	 * Receives the outcome of parseResJson or parseResObjectJson once per call that passes their
	 * null and empty check; status is Integer.MIN_VALUE only when the response text could not be
	 * parsed as a JSON object.
	 */
	public interface ParseListener{
		public void afterParse(int status,String msg,String data);
	}
	
	/**
	 * If toString throws, or joParams is null, the stack trace is printed and the empty string
	 * comes back, so callers see "" both for a failed build and for a failed serialization.
	 */
	public static String getFinalJson(JSONObject joParams) { 
		String finalStr = "";
		try {
			finalStr = joParams.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return finalStr;
	}
	
	/**
	 * Expects params as {phone, password}. The device id comes not from params but from the static
	 * YongdaApp.deviceID as it stands at call time; if that is null, JSONObject.put removes the
	 * key, so device_id is left out of the body.
	 */
	public static String getLoginJson(String[] params) {
		String strJsonData = "";

		try{

			JSONObject joParams = new JSONObject();
			joParams.put("phone", params[0]);
			joParams.put("password", params[1]);
			joParams.put("device_id", YongdaApp.deviceID);

			strJsonData =getFinalJson(joParams);

		}catch(Exception e){
			e.printStackTrace();
		}
		return strJsonData;
	}
	
	/**
	 * Needs five entries in the order phone, password, nickname, gender, invitation code. With
	 * fewer, the ArrayIndexOutOfBoundsException on the missing index is caught and "" is returned,
	 * never a partial body, because strJsonData is assigned only after every put has run.
	 */
	public static String getSignUpJson(String[] params) {
		String strJsonData = "";

		try{

			JSONObject joParams = new JSONObject();
			joParams.put("phone", params[0]);
			joParams.put("password", params[1]);
			joParams.put("nickname", params[2]);
			joParams.put("gender", params[3]);
			joParams.put("invitation_code", params[4]);

			strJsonData =getFinalJson(joParams);

		}catch(Exception e){
			e.printStackTrace();
		}
		return strJsonData;
	}

    /**
     * Unlike getLoginJson, takes the device id from params[4]. It serializes with toString
     * directly, which yields the same text getFinalJson would.
     */
    public static String getGetPwdJson(String[] params) {
        String strJsonData = "";

        try{

            JSONObject joParams = new JSONObject();
            joParams.put("passenger_id", params[0]);
            joParams.put("phone", params[1]);
            joParams.put("type", params[2]);
            joParams.put("validate_code", params[3]);
            joParams.put("device_id", params[4]);

            strJsonData = joParams.toString();

        }catch(Exception e){
            e.printStackTrace();
        }
        return strJsonData;
    }

	/**
	 * Reads only params[1] as the passenger id and never reads index 0, so the array needs at
	 * least two entries with the id second; a one-entry array yields "".
	 */
	public static String getProfileJson(String[] params) {
		String strJsonData = "";

		try{
			JSONObject joParams = new JSONObject();
			joParams.put("passenger_id", params[1]);
			strJsonData =getFinalJson(joParams);
		}catch(Exception e){
			e.printStackTrace();
		}
		return strJsonData;
	}

	/**
	 * The order is nickname, gender, hobbies, then the passenger id last at index 3, unlike most
	 * builders here, which put the passenger id first.
	 */
	public static String getUpdateProfileJson(String[] params) {
		String strJsonData = "";

		try{
			JSONObject joParams = new JSONObject();
			joParams.put("nickname", params[0]);
			joParams.put("gender", params[1]);
			joParams.put("hobbies", params[2]);
			joParams.put("passenger_id", params[3]);

			strJsonData = getFinalJson(joParams);
		}catch(Exception e){
			e.printStackTrace();
		}
		return strJsonData;
	}

	/**
	 * Sends the same keys as getSMSByTypeJson plus validate_code, but the indexes shift: the code
	 * is at index 2, which pushes the device id to 3 and the passenger id to 4.
	 */
	public static String getValidSMSByTypeJson(String[] params) {
		String strJsonData = "";

		try{
			JSONObject joParams = new JSONObject();
			joParams.put("phone", params[0]);
			joParams.put("type", params[1]);
			joParams.put("validate_code", params[2]);
			joParams.put("device_id", params[3]);
			joParams.put("passenger_id", params[4]);
			strJsonData = joParams.toString();
		}catch(Exception e){
			e.printStackTrace();
		}
		return strJsonData;
	}

	/**
	 * Four entries: phone, type, device id, passenger id at indexes 0 to 3.
	 */
	public static String getSMSByTypeJson(String[] params) {
		String strJsonData = "";

		try{
			JSONObject joParams = new JSONObject();
			joParams.put("phone", params[0]);
			joParams.put("type", params[1]);
			joParams.put("device_id", params[2]);
			joParams.put("passenger_id", params[3]);

			strJsonData = joParams.toString();
		}catch(Exception e){
			e.printStackTrace();
		}
		return strJsonData;
	}

	/**
	 * Reads indexes 1 and 2 and skips 0, for passenger_id and send_type; a two-entry array fails
	 * at params[2] and yields "".
	 */
	public static String getCouponListJson(String[] params) {
		String strJsonData = "";

		try{
			JSONObject joParams = new JSONObject();
			joParams.put("passenger_id", params[1]);
			joParams.put("send_type", params[2]);
			strJsonData =getFinalJson(joParams);
		}catch(Exception e){
			e.printStackTrace();
		}
		return strJsonData;
	}

	/**
	 * Like getCouponListJson, takes the passenger id from index 1, not 0.
	 */
	public static String getDefaultCouponJson(String[] params) {
		String strJsonData = "";

		try{
			JSONObject joParams = new JSONObject();
			joParams.put("passenger_id", params[1]);
			strJsonData =getFinalJson(joParams);
		}catch(Exception e){
			e.printStackTrace();
		}
		return strJsonData;
	}
	
	/**
	 * Here the passenger id is at index 0, unlike the coupon list and default coupon builders,
	 * with the captcha at index 1.
	 */
	public static String getAddCouponJson(String[] params) {
		String strJsonData = "";

		try{
			JSONObject joParams = new JSONObject();
			joParams.put("passenger_id", params[0]);
			joParams.put("captcha", params[1]);
			
			strJsonData =getFinalJson(joParams);
		}catch(Exception e){
			e.printStackTrace();
		}
		return strJsonData;
	}
	
	/**
	 * Takes Object[] so entries keep their types: a Double or Integer is written as a JSON number
	 * and a String as a quoted string. Eighteen entries are needed, from passenger id at index 0
	 * through city at 17. A null entry drops its key, and a NaN or infinite Double makes put
	 * throw, so the whole method returns "".
	 */
	public static String getAddBookingJson(Object[] params) {
		String strJsonData = "";

		try{

			JSONObject joParams = new JSONObject();
			joParams.put("passenger_id", params[0]);
			joParams.put("from_address", params[1]);
			joParams.put("from_address_longitude", params[2]);
			joParams.put("from_address_latitude", params[3]);
			joParams.put("to_address", params[4]);
			joParams.put("to_address_longitude", params[5]);
			joParams.put("to_address_latitude", params[6]);
			joParams.put("estimate_geton_time", params[7]);
			joParams.put("vehicle_type", params[8]);
			joParams.put("passengers", params[9]);
			joParams.put("coupon", params[10]);
			joParams.put("booking_type", params[11]);
			joParams.put("pickup_type", params[12]);
			joParams.put("transport_number", params[13]);
			joParams.put("payment_type", params[14]);
			joParams.put("estimate_distance", params[15]);
			joParams.put("estimate_time", params[16]);
			joParams.put("city", params[17]);

			strJsonData =getFinalJson(joParams);

		}catch(Exception e){
			e.printStackTrace();
		}
		return strJsonData;
	}
	
	/**
	 * Two entries, passenger id then booking id; several builders below produce exactly the same
	 * body from the same array.
	 */
	public static String getCancelBookingJson(String[] params) {
		String strJsonData = "";

		try{

			JSONObject joParams = new JSONObject();
			joParams.put("passenger_id", params[0]);
			joParams.put("booking_id", params[1]);
			
			strJsonData =getFinalJson(joParams);

		}catch(Exception e){
			e.printStackTrace();
		}
		return strJsonData;
	}

	/**
	 * Produces the same body as getCancelBookingJson for the same array.
	 */
	public static String getBillDetailJson(String[] params) {
		String strJsonData = "";

		try{

			JSONObject joParams = new JSONObject();
			joParams.put("passenger_id", params[0]);
			joParams.put("booking_id", params[1]);

			strJsonData =getFinalJson(joParams);

		}catch(Exception e){
			e.printStackTrace();
		}
		return strJsonData;
	}
	
	/**
	 * Reads the passenger id from index 1 and ignores index 0, so a one-entry array yields "".
	 */
	public static String getBalanceJson(String[] params) {
		String strJsonData = "";

		try{

			JSONObject joParams = new JSONObject();
			joParams.put("passenger_id", params[1]);
			
			strJsonData =getFinalJson(joParams);

		}catch(Exception e){
			e.printStackTrace();
		}
		return strJsonData;
	}
	
	/**
	 * Produces the same body as getCancelBookingJson for the same array.
	 */
	public static String getCheckBookingCancelJson(String[] params) {
		String strJsonData = "";

		try{

			JSONObject joParams = new JSONObject();
			joParams.put("passenger_id", params[0]);
			joParams.put("booking_id", params[1]);
			
			strJsonData =getFinalJson(joParams);

		}catch(Exception e){
			e.printStackTrace();
		}
		return strJsonData;
	}
	
	/**
	 * Four entries: passenger id, sent_time, page_index, msg_type. Every entry is a String, so the
	 * page index goes out as quoted text, for example "2" rather than 2.
	 */
	public static String getMsgListJson(String[] params) {
		String strJsonData = "";

		try{

			JSONObject joParams = new JSONObject();
			joParams.put("passenger_id", params[0]);
			joParams.put("sent_time", params[1]);
			joParams.put("page_index", params[2]);
			joParams.put("msg_type", params[3]);
			
			strJsonData =getFinalJson(joParams);

		}catch(Exception e){
			e.printStackTrace();
		}
		return strJsonData;
	}
	
	/**
	 * Passenger id at index 0 and the id of the message to delete at index 1.
	 */
	public static String getDelMsgJson(String[] params) {
		String strJsonData = "";

		try{

			JSONObject joParams = new JSONObject();
			joParams.put("passenger_id", params[0]);
			joParams.put("message_id", params[1]);
			
			strJsonData =getFinalJson(joParams);

		}catch(Exception e){
			e.printStackTrace();
		}
		return strJsonData;
	}
	
	/**
	 * Reads index 0 only; any further entries are ignored.
	 */
	public static String getMasterDataJson(String[] params) {
		String strJsonData = "";

		try{

			JSONObject joParams = new JSONObject();
			joParams.put("passenger_id", params[0]);
			
			strJsonData =getFinalJson(joParams);

		}catch(Exception e){
			e.printStackTrace();
		}
		return strJsonData;
	}
	
	/**
	 * Produces the same body as getCancelBookingJson for the same array.
	 */
	public static String getReBookingJson(String[] params) {
		String strJsonData = "";

		try{

			JSONObject joParams = new JSONObject();
			joParams.put("passenger_id", params[0]);
			joParams.put("booking_id", params[1]);
			
			strJsonData =getFinalJson(joParams);

		}catch(Exception e){
			e.printStackTrace();
		}
		return strJsonData;
	}
	
	/**
	 * One key, the passenger id from index 0.
	 */
	public static String getHistoryPassengersJson(String[] params) {
		String strJsonData = "";

		try{

			JSONObject joParams = new JSONObject();
			joParams.put("passenger_id", params[0]);
			
			strJsonData =getFinalJson(joParams);

		}catch(Exception e){
			e.printStackTrace();
		}
		return strJsonData;
	}
	
	/**
	 * Three entries: passenger_id, name, phone at indexes 0, 1 and 2.
	 */
	public static String getAddPassengerJson(String[] params) {
		String strJsonData = "";

		try{

			JSONObject joParams = new JSONObject();
			joParams.put("passenger_id", params[0]);
			joParams.put("name", params[1]);
			joParams.put("phone", params[2]);
			
			strJsonData =getFinalJson(joParams);

		}catch(Exception e){
			e.printStackTrace();
		}
		return strJsonData;
	}
	
	/**
	 * Three entries: passenger id, type, and page index, the last sent as a string.
	 */
	public static String getRouteListJson(String[] params) {
		String strJsonData = "";

		try{

			JSONObject joParams = new JSONObject();
			joParams.put("passenger_id", params[0]);
			joParams.put("type", params[1]);
			joParams.put("page_index", params[2]);
			
			strJsonData =getFinalJson(joParams);

		}catch(Exception e){
			e.printStackTrace();
		}
		return strJsonData;
	}

	/**
	 * Same as getRouteListJson without page_index, so a two-entry array is enough here while the
	 * paged form needs three.
	 */
	public static String getRouteListUnpagedJson(String[] params) {
		String strJsonData = "";

		try{

			JSONObject joParams = new JSONObject();
			joParams.put("passenger_id", params[0]);
			joParams.put("type", params[1]);

			strJsonData =getFinalJson(joParams);

		}catch(Exception e){
			e.printStackTrace();
		}
		return strJsonData;
	}

	/**
	 * One key, the passenger id from index 0.
	 */
	public static String getHistoryAddrsJson(String[] params) {
		String strJsonData = "";

		try{

			JSONObject joParams = new JSONObject();
			joParams.put("passenger_id", params[0]);

			strJsonData =getFinalJson(joParams);

		}catch(Exception e){
			e.printStackTrace();
		}
		return strJsonData;
	}
	
	/**
	 * Phone and device id both come from params here, not from YongdaApp.
	 */
	public static String getForgotPwdJson(String[] params) {
		String strJsonData = "";

		try{

			JSONObject joParams = new JSONObject();
			joParams.put("phone", params[0]);
			joParams.put("device_id", params[1]);
			
			strJsonData = joParams.toString();

		}catch(Exception e){
			e.printStackTrace();
		}
		return strJsonData;
	}
	
	/**
	 * params[1] is sent under password and params[2] under old_password; swapping the two array
	 * entries swaps which value the server receives as which.
	 */
	public static String getResetPwdJson(String[] params) {
		String strJsonData = "";

		try{

			JSONObject joParams = new JSONObject();
			joParams.put("phone", params[0]);
			joParams.put("password", params[1]);
			joParams.put("old_password", params[2]);
			
			strJsonData = getFinalJson(joParams);

		}catch(Exception e){
			e.printStackTrace();
		}
		return strJsonData;
	}
	
	/**
	 * The order is phone, validate code, passenger id, device id, which differs from
	 * getValidSMSByTypeJson, where the type sits between phone and code.
	 */
	public static String getChangePhoneJson(String[] params) {
		String strJsonData = "";

		try{

			JSONObject joParams = new JSONObject();
			joParams.put("phone", params[0]);
			joParams.put("validate_code", params[1]);
			joParams.put("passenger_id", params[2]);
			joParams.put("device_id", params[3]);
			strJsonData = joParams.toString();

		}catch(Exception e){
			e.printStackTrace();
		}
		return strJsonData;
	}
	
	/**
	 * Eight entries in the order passenger id, card number, bank, expiry date, cvn2, backup phone,
	 * credential code, user name; any missing entry makes the whole result "".
	 */
	public static String getBindCCJson(String[] params) {
		String strJsonData = "";

		try{

			JSONObject joParams = new JSONObject();
			joParams.put("passenger_id", params[0]);
			joParams.put("card_number", params[1]);
			joParams.put("bank", params[2]);
			joParams.put("expired_date", params[3]);
			joParams.put("cvn2", params[4]);
			joParams.put("backup_phone", params[5]);
			joParams.put("cred_code", params[6]);
			joParams.put("user_name", params[7]);

			strJsonData = getFinalJson(joParams);

		}catch(Exception e){
			e.printStackTrace();
		}
		return strJsonData;
	}

	/**
	 * The key is the camel-case cardNumber, while the bind and unbind bodies use card_number. JSON
	 * keys are matched exactly, so the two spellings are not interchangeable.
	 */
	public static String getValidateCreditJson(String[] params) {
		String strJsonData = "";

		try{

			JSONObject joParams = new JSONObject();
			joParams.put("cardNumber", params[0]);

			strJsonData = getFinalJson(joParams);

		}catch(Exception e){
			e.printStackTrace();
		}
		return strJsonData;
	}

	/**
	 * Card number comes first and passenger id second, the reverse of getBindCCJson, where the
	 * passenger id is at index 0.
	 */
	public static String getUnBindCCJson(String[] params) {
		String strJsonData = "";

		try{

			JSONObject joParams = new JSONObject();
			joParams.put("card_number", params[0]);
			joParams.put("passenger_id", params[1]);
			
			strJsonData = getFinalJson(joParams);

		}catch(Exception e){
			e.printStackTrace();
		}
		return strJsonData;
	}
	
	/**
	 * Reads the passenger id from index 1, not 0.
	 */
	public static String getCCInfoJson(String[] params) {
		String strJsonData = "";

		try{

			JSONObject joParams = new JSONObject();
			joParams.put("passenger_id", params[1]);

			strJsonData = getFinalJson(joParams);

		}catch(Exception e){
			e.printStackTrace();
		}
		return strJsonData;
	}
	
	/**
	 * Reads the passenger id from index 1, not 0.
	 */
	public static String getFavorDriversJson(String[] params) {
		String strJsonData = "";

		try{

			JSONObject joParams = new JSONObject();
			joParams.put("passenger_id", params[1]);

			strJsonData = getFinalJson(joParams);

		}catch(Exception e){
			e.printStackTrace();
		}
		return strJsonData;
	}
	
	/**
	 * Reads indexes 1 and 2 for driver and passenger, skipping 0; this gives the same body as
	 * getAddFavorDriverJson for the same array.
	 */
	public static String getRemoveFavorDriverJson(String[] params) {
		String strJsonData = "";

		try{

			JSONObject joParams = new JSONObject();
			joParams.put("driver_id", params[1]);
			joParams.put("passenger_id", params[2]);

			strJsonData = getFinalJson(joParams);

		}catch(Exception e){
			e.printStackTrace();
		}
		return strJsonData;
	}
	
	/**
	 * Same layout as getRemoveFavorDriverJson: driver id at index 1, passenger id at index 2, and
	 * index 0 unread.
	 */
	public static String getAddFavorDriverJson(String[] params) {
		String strJsonData = "";
		try{
			JSONObject joParams = new JSONObject();
			joParams.put("driver_id", params[1]);
			joParams.put("passenger_id", params[2]);
			strJsonData = getFinalJson(joParams);
		}catch(Exception e){
			e.printStackTrace();
		}
		return strJsonData;
	}
	
	/**
	 * One key, the passenger id from index 0.
	 */
	public static String getReceiptAmountJson(String[] params) {
		String strJsonData = "";
		try{
			JSONObject joParams = new JSONObject();
			joParams.put("passenger_id", params[0]);
			strJsonData = getFinalJson(joParams);
		}catch(Exception e){
			e.printStackTrace();
		}
		return strJsonData;
	}
	
	/**
	 * Seven entries from passenger id to address. The amount is a String entry, so it is sent as
	 * quoted text, not as a JSON number.
	 */
	public static String getMakeInvoiceJson(String[] params) {
		String strJsonData = "";
		try{
			JSONObject joParams = new JSONObject();
			joParams.put("passenger_id", params[0]);
			joParams.put("amount", params[1]);
			joParams.put("content", params[2]);
			joParams.put("title", params[3]);
			joParams.put("receiver", params[4]);
			joParams.put("contact_phone", params[5]);
			joParams.put("address", params[6]);
			strJsonData = getFinalJson(joParams);
		}catch(Exception e){
			e.printStackTrace();
		}
		return strJsonData;
	}
	
	/**
	 * One key, the passenger id from index 0.
	 */
	public static String getReceiptRecordsJson(String[] params) {
		String strJsonData = "";
		try{
			JSONObject joParams = new JSONObject();
			joParams.put("passenger_id", params[0]);
			strJsonData = getFinalJson(joParams);
		}catch(Exception e){
			e.printStackTrace();
		}
		return strJsonData;
	}
	
	/**
	 * Four entries: passenger id, booking id, dispute code, dispute text.
	 */
	public static String getDisputeJson(String[] params) {
		String strJsonData = "";
		try{
			JSONObject joParams = new JSONObject();
			joParams.put("passenger_id", params[0]);
			joParams.put("booking_id", params[1]);
			joParams.put("dispute_code", params[2]);
			joParams.put("dispute_content", params[3]);
			strJsonData = getFinalJson(joParams);
		}catch(Exception e){
			e.printStackTrace();
		}
		return strJsonData;
	}
	
	/**
	 * Three entries; the evaluation level is sent as a string.
	 */
	public static String getEvaluteServiceJson(String[] params) {
		String strJsonData = "";
		try{
			JSONObject joParams = new JSONObject();
			joParams.put("passenger_id", params[0]);
			joParams.put("booking_id", params[1]);
			joParams.put("evaluation_level", params[2]);
			
			strJsonData = getFinalJson(joParams);
		}catch(Exception e){
			e.printStackTrace();
		}
		return strJsonData;
	}
	
	/**
	 * Passenger id and flight number at indexes 0 and 1.
	 */
	public static String getCheckFlightJson(String[] params) {
		String strJsonData = "";
		try{
			JSONObject joParams = new JSONObject();
			joParams.put("passenger_id", params[0]);
			joParams.put("flight_number", params[1]);
			
			strJsonData = getFinalJson(joParams);
		}catch(Exception e){
			e.printStackTrace();
		}
		return strJsonData;
	}
	
	/**
	 * Produces the same body as getCancelBookingJson for the same array.
	 */
	public static String getBookingInfoJson(String[] params) {
		String strJsonData = "";
		try{
			JSONObject joParams = new JSONObject();
			joParams.put("passenger_id", params[0]);
			joParams.put("booking_id", params[1]);
			
			strJsonData = getFinalJson(joParams);
		}catch(Exception e){
			e.printStackTrace();
		}
		return strJsonData;
	}
	
	/**
	 * Carries no passenger id: only the type and the current version code, which is sent as a
	 * string.
	 */
	public static String getVersionInfoJson(String[] params) {
		String strJsonData = "";
		try{
			JSONObject joParams = new JSONObject();
			joParams.put("type", params[0]);
			joParams.put("current_version_code", params[1]);
			
			strJsonData = getFinalJson(joParams);
		}catch(Exception e){
			e.printStackTrace();
		}
		return strJsonData;
	}
	
	/**
	 * No passenger or booking key. Distance, time and get-on time sit at indexes 0, 1 and 2;
	 * getAddBookingJson fills the same three keys from its indexes 15, 16 and 7.
	 */
	public static String getEstimateJson(String[] params) {
		String strJsonData = "";
		try{
			JSONObject joParams = new JSONObject();
			joParams.put("estimate_distance", params[0]);
			joParams.put("estimate_time", params[1]);
			joParams.put("estimate_geton_time", params[2]);
			strJsonData = getFinalJson(joParams);
		}catch(Exception e){
			e.printStackTrace();
		}
		return strJsonData;
	}
	
	/**
	 * Longitude comes first at index 0 and latitude second at index 1.
	 */
	public static String getAllWorkingDriversJson(String[] params) {
		String strJsonData = "";
		try{
			JSONObject joParams = new JSONObject();
			joParams.put("self_longitude", params[0]);
			joParams.put("self_latitude", params[1]);
			strJsonData = getFinalJson(joParams);
		}catch(Exception e){
			e.printStackTrace();
		}
		return strJsonData;
	}
	
	/**
	 * One key, the passenger id from index 0.
	 */
	public static String getTradeCallBackUrlJson(String[] params) {
		String strJsonData = "";
		try{
			JSONObject joParams = new JSONObject();
			joParams.put("passenger_id", params[0]);
			strJsonData = getFinalJson(joParams);
		}catch(Exception e){
			e.printStackTrace();
		}
		return strJsonData;
	}
	
	/**
	 * One key, the driver id from index 0, with no passenger id.
	 */
	public static String getDriverCurrentPosJson(String[] params) {
		String strJsonData = "";
		try{
			JSONObject joParams = new JSONObject();
			joParams.put("driver_id", params[0]);
			strJsonData = getFinalJson(joParams);
		}catch(Exception e){
			e.printStackTrace();
		}
		return strJsonData;
	}
	
	/**
	 * Five entries: passenger id, driver id, booking id, complaint code, complaint text.
	 */
	public static String getComplainDriverJson(String[] params) {
		String strJsonData = "";
		try{
			JSONObject joParams = new JSONObject();
			joParams.put("passenger_id", params[0]);
			joParams.put("driver_id", params[1]);
			joParams.put("booking_id", params[2]);
			joParams.put("complain_code", params[3]);
			joParams.put("complain_content", params[4]);
			strJsonData = getFinalJson(joParams);
		}catch(Exception e){
			e.printStackTrace();
		}
		return strJsonData;
	}
	
	/**
	 * Passenger id and sent_time; the time goes out as whatever string the caller passes.
	 */
	public static String getActivitiesJson(String[] params) {
		String strJsonData = "";
		try{
			JSONObject joParams = new JSONObject();
			joParams.put("passenger_id", params[0]);
			joParams.put("sent_time", params[1]);
			strJsonData = getFinalJson(joParams);
		}catch(Exception e){
			e.printStackTrace();
		}
		return strJsonData;
	}
	
	/**
	 * Only the message id, with no passenger id, unlike getDelMsgJson.
	 */
	public static String getMessageJson(String[] params) {
		String strJsonData = "";
		try{
			JSONObject joParams = new JSONObject();
			joParams.put("message_id", params[0]);
			strJsonData = getFinalJson(joParams);
		}catch(Exception e){
			e.printStackTrace();
		}
		return strJsonData;
	}
	
	/**
	 * Four entries: passenger id, number, kind and date of the flight or train.
	 */
	public static String getFlightOrTrainInfoJson(String[] params) {
		String strJsonData = "";
		try{
			JSONObject joParams = new JSONObject();
			joParams.put("passenger_id", params[0]);
			joParams.put("flight_or_train_number", params[1]);
			joParams.put("flight_or_train_kind", params[2]);
			joParams.put("flight_or_train_date", params[3]);
			strJsonData = getFinalJson(joParams);
		}catch(Exception e){
			e.printStackTrace();
		}
		return strJsonData;
	}
	
	/**
	 * Reads the passenger id from index 0, while getProfileJson reads it from index 1; the two
	 * builders do not accept the same array layout.
	 */
	public static String getProfileDataJson(String[] params) {
		String strJsonData = "";
		try{
			JSONObject joParams = new JSONObject();
			joParams.put("passenger_id", params[0]);
			strJsonData = getFinalJson(joParams);
		}catch(Exception e){
			e.printStackTrace();
		}
		return strJsonData;
	}
	
	/**
	 * One key, the passenger id from index 0.
	 */
	public static String getCompanyAccInfo(String[] params) {
		String strJsonData = "";
		try{
			JSONObject joParams = new JSONObject();
			joParams.put("passenger_id", params[0]);
			strJsonData = getFinalJson(joParams);
		}catch(Exception e){
			e.printStackTrace();
		}
		return strJsonData;
	}
	
	/**
	 * Passenger id and page index, the index sent as a string.
	 */
	public static String getCompanyAccPaidOrders(String[] params) {
		String strJsonData = "";
		try{
			JSONObject joParams = new JSONObject();
			joParams.put("passenger_id", params[0]);
			joParams.put("page_index", params[1]);
			strJsonData = getFinalJson(joParams);
		}catch(Exception e){
			e.printStackTrace();
		}
		return strJsonData;
	}

	/**
	 * Produces the same body as getCancelBookingJson for the same array.
	 */
	public static String getRoutePicJson(String[] params) {
		String strJsonData = "";
		try{
			JSONObject joParams = new JSONObject();
			joParams.put("passenger_id", params[0]);
			joParams.put("booking_id", params[1]);
			strJsonData = getFinalJson(joParams);
		}catch(Exception e){
			e.printStackTrace();
		}
		return strJsonData;
	}
	
	/**
	 * Passenger id plus two separate timestamps, for activities at index 1 and for messages at
	 * index 2.
	 */
	public static String getCheckNewMsgJson(String[] params) {
		String strJsonData = "";
		try{
			JSONObject joParams = new JSONObject();
			joParams.put("passenger_id", params[0]);
			joParams.put("activity_sent_time", params[1]);
			joParams.put("message_sent_time", params[2]);
			strJsonData = getFinalJson(joParams);
		}catch(Exception e){
			e.printStackTrace();
		}
		return strJsonData;
	}
	
	/**
	 * Produces the same body as getCancelBookingJson for the same array.
	 */
	public static String getTimeoutBookingJson(String[] params) {
		String strJsonData = "";
		try{
			JSONObject joParams = new JSONObject();
			joParams.put("passenger_id", params[0]);
			joParams.put("booking_id", params[1]);
			strJsonData = getFinalJson(joParams);
		}catch(Exception e){
			e.printStackTrace();
		}
		return strJsonData;
	}
	
	/**
	 * Produces the same body as getCancelBookingJson for the same array.
	 */
	public static String getCancelWhenScanJson(String[] params) {
		String strJsonData = "";
		try{
			JSONObject joParams = new JSONObject();
			joParams.put("passenger_id", params[0]);
			joParams.put("booking_id", params[1]);
			strJsonData = getFinalJson(joParams);
		}catch(Exception e){
			e.printStackTrace();
		}
		return strJsonData;
	}
	
	/**
	 * Produces the same body as getCancelBookingJson for the same array.
	 */
	public static String getCheckBookingStatusJson(String[] params) {
		String strJsonData = "";
		try{
			JSONObject joParams = new JSONObject();
			joParams.put("passenger_id", params[0]);
			joParams.put("booking_id", params[1]);
			strJsonData = getFinalJson(joParams);
		}catch(Exception e){
			e.printStackTrace();
		}
		return strJsonData;
	}
	
	/**
	 * One key, the passenger id from index 0.
	 */
	public static String getUploadPicJson(String[] params) {
		String strJsonData = "";
		try{
			JSONObject joParams = new JSONObject();
			joParams.put("passenger_id", params[0]);
			strJsonData = getFinalJson(joParams);
		}catch(Exception e){
			e.printStackTrace();
		}
		return strJsonData;
	}
	
	/**
	 * Only picture_name, from index 0.
	 */
	public static String getDownloadDriveRoutePicJson(String[] params) {
		String strJsonData = "";
		try{
			JSONObject joParams = new JSONObject();
			joParams.put("picture_name", params[0]);
			strJsonData = getFinalJson(joParams);
		}catch(Exception e){
			e.printStackTrace();
		}
		return strJsonData;
	}
	
	/**
	 * Driver id and booking id; there is no passenger id here.
	 */
	public static String getViewDriveRouteJson(String[] params) {
		String strJsonData = "";
		try{
			JSONObject joParams = new JSONObject();
			joParams.put("driver_id", params[0]);
			joParams.put("booking_id", params[1]);
			strJsonData = getFinalJson(joParams);
		}catch(Exception e){
			e.printStackTrace();
		}
		return strJsonData;
	}

	/**
	 * Only start_time, from index 0.
	 */
	public static String getHomePageJson(String[] params) {
		String strJsonData = "";
		try{
			JSONObject joParams = new JSONObject();
			joParams.put("start_time", params[0]);
			strJsonData = getFinalJson(joParams);
		}catch(Exception e){
			e.printStackTrace();
		}
		return strJsonData;
	}

	/**
	 * The key is the camel-case memberId, filled from index 0.
	 */
	public static String getPassageId(String[] params) {
		String strJsonData = "";
		try{
			JSONObject joParams = new JSONObject();
			joParams.put("memberId", params[0]);
			strJsonData = getFinalJson(joParams);
		}catch(Exception e){
			e.printStackTrace();
		}
		return strJsonData;
	}

	/**
	 *解析响应的业务data部分
	 * @param resJson 响应的json字符串
	 * @param pl 接口
	 */
	public static void parseResJson(String resJson,ParseListener pl){
		
		// With no listener, or with a response that CommonUtils.isEmpty reports empty, the method
		// returns without calling back, so a caller waiting on afterParse hears nothing in that
		// case.
		if (pl == null || CommonUtils.isEmpty(resJson)) {
			return;
		}		
		
		// Integer.MIN_VALUE survives only when the text fails to parse as a JSON object. A parsed
		// object without a status key, or with a non-numeric one, gives 0 through optInt.
		int status = Integer.MIN_VALUE;
		String msg = "";
		String strJsonData="";
		
		try {
			JSONObject joCallback = new JSONObject(resJson);
					
			status = joCallback.optInt("status",0);
			msg = joCallback.optString("msg","");
			
			// DATA is upper case while status and msg are lower case, and keys are case sensitive,
			// so a payload under data is not picked up. If getString throws, the status and msg
			// already read are kept and strJsonData stays empty.
			if (joCallback.has("DATA")) {
				strJsonData = joCallback.getString("DATA");
			}
				
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Called even after a parse failure, so every response that passed the first check reaches
		// the listener; for example, the text oops arrives as (Integer.MIN_VALUE, "", "").
		pl.afterParse(status, msg, strJsonData);
	}

	//非DATA对象的json
	public static void parseResObjectJson(String resJson,ParseListener pl){

		if (pl == null || CommonUtils.isEmpty(resJson)) {
			return;
		}

		int status = Integer.MIN_VALUE;
		String msg = "";
		String strJsonData="";

		try {
			JSONObject joCallback = new JSONObject(resJson);
			status = joCallback.optInt("status",0);
			msg = joCallback.optString("msg","");
			// The whole response text, envelope included, is passed on as data. It is assigned
			// only after the parse succeeds, so unparseable text arrives as "".
			strJsonData = resJson;

		} catch (Exception e) {
			e.printStackTrace();
		}

		pl.afterParse(status, msg, strJsonData);
	}		
	
	/**
	 * The bean is created before any key is read, so a null joRoute ends in a caught
	 * NullPointerException and still returns a RouteBean with its default field values rather than
	 * null.
	 */
	public static RouteBean parseRouteJson(JSONObject joRoute) {
		RouteBean route = null;
		
		try {
			 route = new RouteBean();
			 
			 // booking_id is read twice: as text into orderNumber, with a fixed placeholder text
			 // when absent, and as an int into routeId, with 0 when absent. For example,
			 // {"booking_id":"1024"} gives "1024" and 1024.
			 route.orderNumber = joRoute.optString("booking_id", "编号");
			 // With no fallback given, optDouble yields NaN when total_price is absent or not
			 // numeric, unlike the coordinates below, which fall back to -1.
			 route.orderFare = joRoute.optDouble("total_price");
			 route.routeId = joRoute.optInt("booking_id",0);	
			 route.bookingType = joRoute.optInt("booking_type",0);
			 route.bookingTime = joRoute.optLong("booking_time",0);
			 route.fromAddr = joRoute.optString("from_address","");
			 route.fromLatitude = joRoute.optDouble("from_address_latitude",-1);			 
			 route.fromLongitude = joRoute.optDouble("from_address_longitude",-1);
			 route.toAddr = joRoute.optString("to_address","");			
			 route.toLatitude = joRoute.optDouble("to_address_latitude",-1);
			 route.toLongitude = joRoute.optDouble("to_address_longitude",-1);
			 // Times are read as longs with 0 when absent; they are stored exactly as the server
			 // sends them, with no unit conversion.
			 route.estimateGetonTime = joRoute.optLong("estimate_geton_time",0);
			 route.status = joRoute.optInt("status",0);
			 route.driverId = joRoute.optInt("driver_id",0);
			 route.driverPhoto = joRoute.optString("driver_picture","");
			 route.driverName = joRoute.optString("driver_name","");
			 route.driverAddrLatitude = joRoute.optDouble("driver_address_latitude",-1);			 
			 route.driverAddrLongitude = joRoute.optDouble("driver_address_longitude",-1);
			 route.driverPhone = joRoute.optString("driver_phone","");
			 route.driverLevel = joRoute.optInt("driver_level",0);
			 route.driverServiceLevel = joRoute.optInt("service_level",0);
			 route.driverVehicleType = joRoute.optString("driver_vehicle_type","");
			 route.isComplained = joRoute.optInt("is_complained",0);
			 route.isFav = joRoute.optInt("is_favorite",0);
			 route.licenceNumber = joRoute.optString("licence_number","");
			 route.vehicleType = joRoute.optString("vehicle_type","");
			 route.pickupType = joRoute.optInt("pickup_type",0);
			 route.transportNo = joRoute.optString("transport_number","");
			 route.serviceStartTime = joRoute.optLong("service_start_time",0);
			 route.serviceEndTime = joRoute.optLong("service_end_time",0);
			 // estimate_cost is kept as a string and is not converted to a number here.
			 route.routePlanCost = joRoute.optString("estimate_cost","");
			 
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return route;
	}
	
	/**
	 * Reads a subset of the route keys into BookingInfoBean, with no price or service times.
	 * licence_number lands in driverLicenceNumber. A null argument ends the same way as in
	 * parseRouteJson, with a bean of defaults.
	 */
	public static BookingInfoBean parseBookingInfoJson(JSONObject joRoute) {
		BookingInfoBean bookingInfo = null;
		
		try {
			bookingInfo = new BookingInfoBean();
			
			bookingInfo.bookingID = joRoute.optInt("booking_id",0);
			bookingInfo.bookingType = joRoute.optInt("booking_type",0);
			bookingInfo.vehicleType = joRoute.optString("vehicle_type","");
			bookingInfo.bookingTime = joRoute.optLong("booking_time",0);
			bookingInfo.fromAddr = joRoute.optString("from_address","");
			bookingInfo.fromLatitude = joRoute.optDouble("from_address_latitude",-1);			 
			bookingInfo.fromLongitude = joRoute.optDouble("from_address_longitude",-1);
			bookingInfo.toAddr = joRoute.optString("to_address","");			
			bookingInfo.toLatitude = joRoute.optDouble("to_address_latitude",-1);
			bookingInfo.toLongitude = joRoute.optDouble("to_address_longitude",-1);
			bookingInfo.estimateGetonTime = joRoute.optLong("estimate_geton_time",0);
			bookingInfo.status = joRoute.optInt("status",0);
			bookingInfo.driverId = joRoute.optInt("driver_id",0);
			bookingInfo.driverPhoto = joRoute.optString("driver_picture","");
			bookingInfo.driverName = joRoute.optString("driver_name","");
			bookingInfo.driverPhone = joRoute.optString("driver_phone","");
			bookingInfo.driverLevel = joRoute.optInt("driver_level",0);
			bookingInfo.driverVehicleType = joRoute.optString("driver_vehicle_type","");
			bookingInfo.driverLicenceNumber = joRoute.optString("licence_number","");
			bookingInfo.isFav = joRoute.optInt("is_favorite",0);
			bookingInfo.driverAddrLatitude = joRoute.optDouble("driver_address_latitude",-1);			 
			bookingInfo.driverAddrLongitude = joRoute.optDouble("driver_address_longitude",-1);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return bookingInfo;
	}
	
	public static MsgBean parseMsgJson(JSONObject joMsg) {
		MsgBean myMsg = null;
		
		try {
			myMsg = new MsgBean();
			
			myMsg.msgId = joMsg.optString("message_id", "");
			// kind falls back to -1, not 0 as most integer keys in this class do.
			myMsg.kind = joMsg.optInt("kind",-1);
			myMsg.title = joMsg.optString("title","");
			myMsg.sentTime = joMsg.optLong("sent_time",0);
			myMsg.content = joMsg.optString("content", "");
			// userId is not read from the message JSON but from the static LoginInfo.passengerID
			// at parse time, so a message is tagged with whoever is logged in when it is parsed.
			myMsg.userId = LoginInfo.passengerID;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return myMsg;
	}

	/**
	 * Takes the DATA text rather than an object. The bean is created only after the text parses,
	 * so unparseable or null input returns null. A parsed object missing every key returns
	 * corporation id -1, empty strings and left amount 0.
	 */
	public static CompanyAccBean parseCompanyAccJson(String strJsonData) {
		CompanyAccBean companyAcc = null;
				
		JSONObject joData;
		try {
			joData = new JSONObject(strJsonData);
			companyAcc = new CompanyAccBean();
			companyAcc.companyId = joData.optInt("corporation_id",-1);
			companyAcc.companyName = joData.optString("corporation_name","");
			companyAcc.companyLogoUrl = joData.optString("corporation_logo","");
			companyAcc.bookingVehicleType = joData.optString("booking_vehicle_type","");
			companyAcc.leftAmount = joData.optDouble("left_amount", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return companyAcc;
	}
	

	/**
	 * The bill of a finished route, as billingDetail's DATA holds it.
	 */
	public static BillDetailBean parseBillDetailJson(JSONObject joBill) {
		// Has no try block, so a null joBill throws a NullPointerException to the caller instead
		// of returning a bean. Every numeric key falls back to 0 and every string key to empty.
		BillDetailBean bill = new BillDetailBean();
		bill.fromAddr = joBill.optString("from_address", "");
		bill.getonTime = joBill.optLong("geton_time", 0);
		bill.toAddr = joBill.optString("to_address", "");
		bill.totalDistance = joBill.optDouble("total_distance", 0);
		bill.totalTime = joBill.optDouble("total_time", 0);
		bill.startingFee = joBill.optDouble("startup_cost", 0);
		bill.totalTimeCost = joBill.optDouble("time_cost", 0);
		bill.totalTimeCostDesc = joBill.optString("time_cost_desc", "");
		bill.totalDistanceCost = joBill.optDouble("distance_cost", 0);
		bill.totalDistanceCostDesc = joBill.optString("distance_cost_desc", "");
		bill.longEmptyCost = joBill.optDouble("long_empty_cost", 0);
		bill.nightServiceFee = joBill.optDouble("night_service_cost", 0);
		bill.tollsCost = joBill.optDouble("tolls_cost", 0);
		bill.parkingCost = joBill.optDouble("parking_cost", 0);
		// total_price, payable, paid and coupon are read independently; nothing here derives one
		// from the others.
		bill.totalPrice = joBill.optDouble("total_price", 0);
		bill.payable = joBill.optDouble("payable", 0);
		bill.havePaid = joBill.optDouble("paid", 0);
		bill.coupon = joBill.optDouble("coupon", 0);
		return bill;
	}

	/**
	 * The complaint reasons of the master data: a JSON array of {code, content}, like the banks.
	 */
	public static List<ComplainBean> parseComplainJson(String strJson) {
		// Delegates to parseReasons with ComplainBean as the element class.
		return parseReasons(strJson, ComplainBean.class);
	}

	/**
	 * The dispute reasons of the master data, in the same form as the complaint reasons.
	 */
	public static List<DisputeBean> parseDisputeJson(String strJson) {
		// DisputeBean must extend ComplainBean for this call to satisfy the bound on parseReasons.
		return parseReasons(strJson, DisputeBean.class);
	}

	/**
	 * Reflection lets one loop build either bean type: each element is created with
	 * Class.newInstance, so the class needs an accessible no-argument constructor. Any failure
	 * stops the loop but keeps the beans already added, so the list may be partial; text that is
	 * not a JSON array gives an empty list.
	 */
	private static <T extends ComplainBean> List<T> parseReasons(String strJson, Class<T> type) {
		List<T> list = new ArrayList<T>();
		try {
			JSONArray ja = new JSONArray(strJson);
			for (int i = 0; i < ja.length(); i++) {
				T reason = type.newInstance();
				// An element that is not an object makes getJSONObject throw and ends the loop
				// there. For example, [{"code":3,"content":"x"},{"code":5}] yields two beans, type
				// 3 with content x and type 5 with empty content.
				reason.type = ja.getJSONObject(i).optInt("code", 0);
				reason.content = ja.getJSONObject(i).optString("content", "");
				list.add(reason);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
