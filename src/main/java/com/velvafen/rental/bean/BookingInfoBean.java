/*
 * Serializable snapshot of a booking for display: route endpoints, status, favorite flag,
 * estimated pickup time and the assigned driver with location.
 */
package com.velvafen.rental.bean;

public class BookingInfoBean extends BaseBean {
	private static final long serialVersionUID = 1L;
	
	/**
	 * -1, Integer.MIN_VALUE and 0 serve as not-set markers for the ids, type, times and
	 * coordinates below.
	 */
	public int bookingID = -1;				
	public int bookingType = Integer.MIN_VALUE;				
	public String vehicleType = "";		
	public long bookingTime = -1;
	
	public String fromAddr = "";								
	public double fromLatitude = -1;		
	public double fromLongitude = -1;	 
	
	public String toAddr = "";									
	public double toLatitude = -1;	
	public double toLongitude = -1;			
	
	public int isFav;
	public int status;
	public long estimateGetonTime = -1;		
	
	public int driverId = 0;									
	public String driverPhoto = "";
	public String driverName = "";
	public String driverPhone = "";
	public int driverLevel = 0;  //司机星级
	public String driverVehicleType = "";
	public String driverLicenceNumber = "";
	public double driverAddrLatitude = -1;			
	public double driverAddrLongitude = -1;		
}
