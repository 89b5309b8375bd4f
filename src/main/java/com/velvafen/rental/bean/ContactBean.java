/*
 * Serializable contact entry; only phone defaults to null rather than an empty string.
 */
package com.velvafen.rental.bean;

public class ContactBean extends BaseBean {
	private static final long serialVersionUID = 1L;

	public String name = ""; //联系人姓名
	public String phone;	//联系人手机号码
	public String sortLetters = ""; //联系人拼音首字母方便快速定位


}
