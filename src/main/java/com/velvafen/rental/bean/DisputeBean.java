package com.velvafen.rental.bean;

/**
 * Reason for disputing a bill: a code and its text, like a complaint reason.
 */
public class DisputeBean extends ComplainBean {
	/**
	 * Adds no fields; a dispute reason has the same code and text as a complaint reason.
	 */
	private static final long serialVersionUID = 1L;
}
