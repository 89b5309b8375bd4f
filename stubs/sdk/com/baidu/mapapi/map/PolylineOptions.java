// Stand-in for the Baidu map SDK's PolylineOptions: the points of a line (a route) for the map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class PolylineOptions extends OverlayOptions {
	private List<LatLng> mPoints;

	public PolylineOptions points(List<LatLng> points) {
		mPoints = points;
		return this;
	}

	@Override
	Overlay getOverlay() {
		return new Polyline(mPoints);
	}
}
