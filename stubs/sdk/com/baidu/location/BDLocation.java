// Stand-in for the Baidu location SDK's BDLocation: a fix handed on by the stand-in LocationClient.
package com.baidu.location;

public class BDLocation {
	private double mLatitude;
	private double mLongitude;

	BDLocation(double latitude, double longitude) {
		mLatitude = latitude;
		mLongitude = longitude;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}
}
