/*
 * Serializable vehicle series with pricing and feature flags; convertProperties fills the five
 * flags from a JSON string.
 */
package com.velvafen.rental.bean;

import org.json.JSONObject;

public class VehicleSeriesBean extends BaseBean{
	private static final long serialVersionUID = 1L;
	
	public int vehicleType = 0;								//车型：1：豪华型轿车 2：商务轿车 3：运动型轿车 .... 12：商务型MPV 13:公务MPV 14：奥迪专车 
	public String vehicleTitle = "";							//车名称 
	public String vehicleDesc = "";							//车信息
	public double startupCost;									//起步费
    public double costPerKm;									//公里费
    public double costPerMin;									//分钟费
    public String vehicleProperties;							//车辆属性
    /**
     * -1 means unknown, both as the default and when convertProperties finds the key missing.
     */
    public int numberAvailbale = -1;							// 剩余车辆数
    public int haveWifi = -1; 									//是否有wifi
    public int haveCharge = -1; 								//是否可以充电
    public int haveInsurance = -1; 							//是否有保险
    public int haveDrink = -1; 								//是否有饮料
	
	//convert JSONObject  vehicleProperties
	public void convertProperties(String strJsonProperties) {
		try {
			// Malformed or null input throws before any field is assigned, and the catch only
			// prints it, so all five fields keep their previous values.
			JSONObject joProperties = new JSONObject(strJsonProperties);
			// optInt also accepts numeric strings, e.g. "3" gives 3; a missing key or a
			// non-numeric value gives -1, so {"have_wifi":1} leaves this field at -1.
			numberAvailbale = joProperties.optInt("number_available", -1);
			haveWifi = joProperties.optInt("have_wifi", -1);
			haveCharge = joProperties.optInt("have_charge", -1);
			haveInsurance = joProperties.optInt("have_insurance", -1);
			haveDrink = joProperties.optInt("have_drink", -1);
		} catch(Exception e) {
			e.printStackTrace();;
		}
	}
}
