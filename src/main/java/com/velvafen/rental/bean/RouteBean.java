/*
 * Serializable record of one ride. It covers order and booking details, route endpoints, service
 * times, driver info and location, and planned distance, cost and time. Payment, passengers,
 * coupon, complaint flag and fare are kept too.
 */
package com.velvafen.rental.bean;

import java.util.Calendar;
import java.util.List;

public class RouteBean extends BaseBean {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Integer.MIN_VALUE marks a route id not yet assigned.
	 */
	public int routeId = Integer.MIN_VALUE;
	public String orderNumber;
	public int pickupType = 0;
    public String transportNo = "";
	public long bookingTime = 0;
	public String fromAddr = "";								
	public double fromLatitude = -1;		
	public double fromLongitude = -1;	 
	public String toAddr = "";									
	public double toLatitude = -1;	
	public double toLongitude = -1;			
	public long estimateGetonTime = 0;		
	public long serviceStartTime = 0;					
	public long serviceEndTime = 0;	
	public int driverId = 0;									
	public String driverPhoto = "";
	public String driverName = "";
	public double driverAddrLatitude = -1;
	public double driverAddrLongitude = -1; 
	public String driverPhone = "";
	public int driverLevel = 0;
	public int driverServiceLevel = 0;
	public String licenceNumber = "";
	public String driverVehicleType = "";		// driverInfo: {vehicleType :}, old
	public String vehicleType = ""; 	//  new
	public double routePlanDistance = 0;
	/**
	 * Planned cost is a string, while the planned distance and orderFare are doubles.
	 */
	public String routePlanCost = ""; 
	public int routePlanTime = 0;
	/**
	 * Defaults to 1, the same default as BookingBean.paymentType.
	 */
	public int paymentType = 1;
	public int status;
	public Calendar calendar;
    public List<PassengerBean> listPassengers;
    public CouponBean coupon;
    public int isFav; 
    public int bookingType;
	public int isComplained;
	public double orderFare;
}
