/*
 * Data for one favourite driver, as shown in the favourites list.
 */
package com.velvafen.rental.bean;

/**
 * Favourite driver.
 */
public class DriverBean extends BaseBean {
	private static final long serialVersionUID = 1L;

	public int driverID;
	/**
	 * Also names the cached photo file, once URL-encoded.
	 */
	public String photo = "";					//头像地址
	public int type;
	public String name = "";
	public String vehicleModel = "";			//车型
}
