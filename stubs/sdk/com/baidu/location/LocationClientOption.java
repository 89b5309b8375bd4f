// Stand-in for the Baidu location SDK's LocationClientOption: keeps the settings the app makes,
// which the stand-in LocationClient reads.
package com.baidu.location;

public class LocationClientOption {
	/** setPriority(GPS_FIRST): GPS before network; any other value: network first. */
	static final int GPS_FIRST = 1;

	int priority;
	boolean openGps;
	String coorType;
	int scanSpan;

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** Kept only: the stand-in hands on the fix in the coordinates Android gives. */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** Milliseconds between fixes; below 1000 a single fix is given. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
