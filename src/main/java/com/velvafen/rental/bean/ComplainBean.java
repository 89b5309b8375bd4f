package com.velvafen.rental.bean;

/**
 * Complaint reason about a driver.
 */
public class ComplainBean extends BaseBean {
	private static final long serialVersionUID = 1L;

	/**
	 * type is the reason code; content is the text shown for it.
	 */
	public int type;
	public String content = "";
}
