package com.velvafen.rental.bean;

/**
 * Reason for disputing a bill.
 */
public class DisputeBean extends BaseBean {
	private static final long serialVersionUID = 1L;

	public int type;
	public String content = "";
}
