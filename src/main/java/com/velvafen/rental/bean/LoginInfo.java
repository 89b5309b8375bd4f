/*
 * Keeps the logged-in user's profile, balances and binding flags in static fields, so one login
 * state is shared across the process. getName picks a display name, and reset returns most fields
 * to their defaults.
 */
package com.velvafen.rental.bean;

import android.content.Context;

import com.ta.utdid2.android.utils.StringUtils;

public class LoginInfo extends BaseBean{
	private static final long serialVersionUID = 1L;
	
	public static boolean isLoginSuccess = false; //if have logined
	public static String passengerID = "";
	public static String tel = "";
	
	public static String nickName = ""; //昵称
	public static int sex = -1; // 性别 0 男 1 女
	public static String hobbies = "";
	public static String picUrl = "";
	public static String bindCCNo = "";
	public static int  bindBankFlag = -1;					// 个人是否绑定银行卡
	public static double corporationBalance = 0.0; 			//企业账户可用余额
    public static double personBalance = 0.0; 			//个人账户可用余额
    public static int isBindCCard = 0; 						// 个人是否绑定信用卡
    public static int isBindCorporation = 0; 						//是否绑定企业
	public static boolean isCommit = false;
	
	/**
	 * An empty nickname falls back to the phone number, e.g. nickName "" yields tel.
	 */
	public static String getName() {
		return (StringUtils.isEmpty(nickName)) ? tel : nickName;
	}
	
	/**
	 * Leaves corporationBalance, personBalance and isCommit unchanged and never uses the Context
	 * argument.
	 */
	public static void reset(Context mContext){
		isLoginSuccess = false; 				// if have logined
		passengerID  = "";
		tel = "";
		sex = -1;
		hobbies = "";
		nickName = "";
		picUrl = "";
		bindCCNo = "";
		bindBankFlag = -1;
		isBindCCard = 0;
		isBindCorporation = 0;
	}
	
}
