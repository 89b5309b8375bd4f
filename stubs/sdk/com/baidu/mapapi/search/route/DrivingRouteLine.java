// Stand-in for the Baidu search SDK's DrivingRouteLine: one planned driving route, here the straight
// line from its start to its end.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

public class DrivingRouteLine {
	private LatLng mStarting;
	private LatLng mTerminal;

	DrivingRouteLine(LatLng starting, LatLng terminal) {
		mStarting = starting;
		mTerminal = terminal;
	}

	public LatLng getStarting() {
		return mStarting;
	}

	public LatLng getTerminal() {
		return mTerminal;
	}

	/** The straight line's length in metres. */
	public int getDistance() {
		// Haversine distance, whereas Baidu's route is measured along roads.
		double dLat = Math.toRadians(mTerminal.latitude - mStarting.latitude);
		double dLng = Math.toRadians(mTerminal.longitude - mStarting.longitude);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(mStarting.latitude))
				* Math.cos(Math.toRadians(mTerminal.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
		return (int) (6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
	}

	/** Seconds to drive it at 30 km/h. */
	public int getDuration() {
		return getDistance() * 3600 / 30000;
	}
}
