package com.velvafen.rental.bean;

/**
 * Static flags set by JPush broadcasts; they must be cleared after being handled.
 */
public class ReceivedJPushInfo {
	
	public static boolean isReceiveNewBooking = false;	//收到jpush 广播接收新订单
	public static int pushBookingID = -1;
	public static boolean isMultiLogon = false;			// 收到JPush 广播 多设备登陆
}
