/*
 * Serializable fare estimate for one vehicle type, split into startup, time, distance and
 * long-empty costs with text descriptions.
 */
package com.velvafen.rental.bean;

public class FareBudgetBean extends BaseBean{		 
	private static final long serialVersionUID = 1L;
	
		public int vehicleType = 1;
	    public double estTotalCost = 0.0;
	    public double estStartupCost = 0.0;
	    public double estTimeCost = 0.0;
	    public String estTimeCostDesc = "";
	    public double estDistanceCost = 0.0;     
	    public String estDistanceCostDesc = "";
	    public double longEmptyCost = 0.0; //vip没有此值
	}
