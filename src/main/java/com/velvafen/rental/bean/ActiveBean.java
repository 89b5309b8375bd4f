/*
 * Serializable campaign message; -1 and empty strings mark fields that are not yet filled.
 */
package com.velvafen.rental.bean;

public class ActiveBean extends BaseBean{
	private static final long serialVersionUID = 1L;

	public int id = -1; //活动编号
	public String title = ""; //活动标题
	public String content = ""; //活动内容
	public long sentTime = -1; //活动发送时间
	public String  pictureUrl = ""; //活动图片URL
}
