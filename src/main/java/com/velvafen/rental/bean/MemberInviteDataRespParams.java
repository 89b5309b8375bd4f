/*
 * Serializable invite summary: invite code, member id, total coupon amount and per-invitee details
 * of the kind ShareFrientAdapter displays.
 */
package com.velvafen.rental.bean;

import java.util.List;

public class MemberInviteDataRespParams extends BaseBean {
	private static final long serialVersionUID = 1L;
	public String inviteCode;
    public Integer memberId;
    public double totalCouponAmount;
    public List<MemberInviteDetailResp> details;
}
