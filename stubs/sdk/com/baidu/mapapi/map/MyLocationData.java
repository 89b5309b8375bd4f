// Stand-in for the Baidu map SDK's MyLocationData: the user's position as set on the map.
package com.baidu.mapapi.map;

public class MyLocationData {
	public final double latitude;
	public final double longitude;
	public final float direction;

	private MyLocationData(Builder b) {
		latitude = b.mLatitude;
		longitude = b.mLongitude;
		direction = b.mDirection;
	}

	public static class Builder {
		private double mLatitude;
		private double mLongitude;
		private float mDirection;

		public Builder latitude(double latitude) {
			mLatitude = latitude;
			return this;
		}

		public Builder longitude(double longitude) {
			mLongitude = longitude;
			return this;
		}

		public Builder direction(float direction) {
			mDirection = direction;
			return this;
		}

		public MyLocationData build() {
			return new MyLocationData(this);
		}
	}
}
