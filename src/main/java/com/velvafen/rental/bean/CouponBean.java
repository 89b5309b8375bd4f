package com.velvafen.rental.bean;

/**
 * Coupon attached to a booking or route.
 */
public class CouponBean extends BaseBean{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Defaults to false, so a coupon is not applied unless this is set.
	 */
	public boolean isPlanToUse = false;
	public int planID; 							//planID == 134 --> 达达专车
	public String serialNumber = ""; 				//优惠券序列号
	public String title = ""; 						//优惠券主题
	public double price = 0.0; 					//值
	public int type = 0;						//0 --吼吼特有的优惠券（抵用金送乘车券）  1--滴滴公共的优惠券（代金券送乘车券）
	public long validStartDate = 0;				//优惠券起始期限
	public long validEndDate = 0;					//优惠券结束期限  over
	public String status; 					//状态
	public String isExpired;
}
