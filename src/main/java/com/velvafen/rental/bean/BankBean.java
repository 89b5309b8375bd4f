package com.velvafen.rental.bean;

public class BankBean extends BaseBean{
	private static final long serialVersionUID = 1L;
	
	/**
	 * -1 means the type is not set.
	 */
	public int type = -1; //0：本人 1：公司  2：信用卡
	public String content = ""; //开户 或者 描述
	public int sortID = -1;
}
