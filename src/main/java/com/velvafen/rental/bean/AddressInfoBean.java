/*
 * Serializable address record; its address text is what StationsAdapter displays.
 */
package com.velvafen.rental.bean;

public class AddressInfoBean  extends BaseBean {
	private static final long serialVersionUID = 1L;
	public String city = "";
	public String address = "";
	public String addressDetail = "";
	/**
	 * Double.MIN_VALUE is the smallest positive double, not a negative value.
	 */
	public double latitude = Double.MIN_VALUE;	//该使用无效经纬度的
	public double longitude = Double.MIN_VALUE;
	public String arriveTime = "";
	public String flightOrTrainNum = "";
}
