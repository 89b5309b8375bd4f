package com.velvafen.rental.bean;

/**
 * Bill detail of a route.
 */
public class BillDetailBean extends BaseBean {
	private static final long serialVersionUID = 1L;

	/**
	 * Strings default to "", so a field the response leaves out still displays without a null
	 * check.
	 */
	public String fromAddr = "";				//上车地点
	public long getonTime;						//上车时间(毫秒)
	public String toAddr = "";					//下车地点
	public double totalDistance;				//总里程(公里)
	public double totalTime;					//总时长(分钟)
	public double startingFee;					//起步价
	public double totalTimeCost;				//时长费
	public String totalTimeCostDesc = "";		//时长费说明
	public double totalDistanceCost;			//里程费
	public String totalDistanceCostDesc = "";	//里程费说明
	public double longEmptyCost;				//远途空驶费
	public double nightServiceFee;				//夜间服务费
	public double tollsCost;					//路桥费
	public double parkingCost;					//停车费
	/**
	 * Amounts are plain doubles as the service sends them; no rounding is applied here.
	 */
	public double totalPrice;					//原价
	public double payable;						//应付
	public double havePaid;						//已付
	public double coupon;						//优惠券
}
