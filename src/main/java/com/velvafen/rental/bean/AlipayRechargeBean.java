/*
 * Serializable record of one recharge payment, with its creation, payment and notify times kept as
 * strings.
 */
package com.velvafen.rental.bean;

public class AlipayRechargeBean extends BaseBean{
	private static final long serialVersionUID = 1L;
	public String subject = "";				//物品名称
	public String boday = ""; 				//物品描述
	public String gmtCreate  = "";			//充值时间
	public String gmtPayment = "";			//付款时间
	public String notifyTime = ""; 			//充值到账时间
	public String notifyType = "";
    

}
