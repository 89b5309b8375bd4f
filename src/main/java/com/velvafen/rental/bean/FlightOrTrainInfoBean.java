/*
 * Serializable arrival details for a flight or train; the coordinates are boxed Double, so unlike
 * primitives they can hold null if assigned.
 */
package com.velvafen.rental.bean;

public class FlightOrTrainInfoBean extends BaseBean{
	private static final long serialVersionUID = 1L;
	public String stationName = "";		// station or arrivalAirport
	public String arrivalTerminal = "";	// arrivalTerminal 
	public Double stationLongitude = 0.0;
	public Double stationLatitude = 0.0;
	public String arrivalTime = ""; 			// arrivalTime or actualArrivalTime
	
}
