/*
 * Serializable booking being filled in step by step. It implements Serializable directly instead
 * of extending BaseBean. One static instance can be held in YongdaApp.mBookBean.
 */
package com.velvafen.rental.bean;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

public class BookingBean implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * -1 and Integer.MIN_VALUE mark a booking id and a booking type that are not yet set.
	 */
	public int bookingID = -1;
	public String fromAddr = "";
	/**
	 * -1 marks an unset coordinate.
	 */
	public double fromAddrLatitude = -1;
	public double fromAddrLongitude = -1;
	public String toAddr = "";
	public double toAddrLatitude = -1;
	public double toAddrLongitude = -1;
	public String vehicleType = "1";
	public int bookingType = Integer.MIN_VALUE;
	public int pickupType;
	public String transportNo = "";
	public CouponBean coupon;
	public List<PassengerBean> listPassengers;
	public int paymentType = 1; // 1:余额支付 2：公司签单 3：信用卡支付
	public String passengerID;

	public double estimateDistance = 0; 				// calc route plan
	public long estimateTime  = 0;      // estimate get on time
	/**
	 * An untyped array; the bean serializes only if every element in it is serializable.
	 */
	public Object[] bookingParams = null;
	public Calendar calendar;
	public String city = "";
}
