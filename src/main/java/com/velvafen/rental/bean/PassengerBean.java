/*
 * Serializable passenger with name, phone, an int baby field and an isContact flag that defaults
 * to false.
 */
package com.velvafen.rental.bean;

public class PassengerBean extends BaseBean {
	private static final long serialVersionUID = 1L;
	
	public String name = "";	
	public String tel = "";		
	public int baby;
	public boolean isContact = false;
}
