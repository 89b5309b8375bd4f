/*
 * Shared constants: a yuan sign and Chinese unit labels for display, version type "1" and a
 * booking limit amount of 30.
 */
package com.velvafen.rental.utils;

public interface SysParams {
	public String CNY_SYMBOL = "￥";
	public String CNY_SYMBOL_CN = "元";
	public String MINUTE_CN = "分钟";
	public String HOUR_CN = "小时";
	public String KM_CN = "公里";
	
	public String ANDROID_VERSION_TYPE = "1";
	
	public  double BOOKING_LIMIT_AMOUNT = 30;
}
