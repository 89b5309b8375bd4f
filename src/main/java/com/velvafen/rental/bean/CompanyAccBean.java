/*
 * Serializable company account entry with name, logo, allowed vehicle type and remaining balance.
 */
package com.velvafen.rental.bean;

public class CompanyAccBean extends BaseBean {
	private static final long serialVersionUID = 1L;

	public int companyId = -1;
	public String companyName = ""; // or type
	public String companyLogoUrl = "";
	public String bookingVehicleType = "";
	public double leftAmount = 0.0;
}
