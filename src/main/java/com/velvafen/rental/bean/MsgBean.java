/*
 * Serializable message entry with kind, title, send time, content, new flag and user id.
 */
package com.velvafen.rental.bean;

public class MsgBean extends BaseBean {

	private static final long serialVersionUID = 1L;

	public String msgId = "";

	/**
	 * 0-订单类 1-个人消息 2-推广商活动 3- 公有消息
	 */
	public int kind = 0;
	public String title = "";
	public long sentTime;
	public String content = "";
	public int isNew = 0;
	public String userId = "";

	/**
	 * userId is left out of the string.
	 */
	@Override
	public String toString() {
		return "MsgBean [msgId=" + msgId + ", kind=" + kind + ", title="
				+ title + ", sentTime=" + sentTime + ", content=" + content
				+ ", isNew=" + isNew + "]";
	}

}
