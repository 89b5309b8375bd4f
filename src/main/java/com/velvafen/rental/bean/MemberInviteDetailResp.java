/*
 * One invitee entry; ShareFrientAdapter shows its name, coupon text and avatar and styles the row
 * by isSent.
 */
package com.velvafen.rental.bean;

public class MemberInviteDetailResp extends BaseBean {
	private static final long serialVersionUID = 1L;
	public Integer inviteId;
    public String inviteeName;
    public boolean isSent;
    public String couponDesc;
    public String imgUrl;

}
