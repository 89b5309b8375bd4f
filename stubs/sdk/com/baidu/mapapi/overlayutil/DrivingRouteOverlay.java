// Stand-in for the overlay helper that comes with the Baidu map SDK's samples: puts a driving route
// on a BaiduMap as a start marker, an end marker (icons from the overridable getStartMarker /
// getTerminalMarker) and the route line, and centres/zooms the map on it.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DrivingRouteOverlay {
	private BaiduMap mBaiduMap;
	private DrivingRouteLine mRouteLine;
	private List<Overlay> mOverlays = new ArrayList<Overlay>();

	public DrivingRouteOverlay(BaiduMap baiduMap) {
		mBaiduMap = baiduMap;
	}

	public void setData(DrivingRouteLine line) {
		mRouteLine = line;
	}

	/** Icon of the start marker; null: a marker without icon. */
	public BitmapDescriptor getStartMarker() {
		return null;
	}

	/** Icon of the end marker; null: a marker without icon. */
	public BitmapDescriptor getTerminalMarker() {
		return null;
	}

	public void addToMap() {
		removeFromMap();
		if (mRouteLine == null) {
			return;
		}
		LatLng from = mRouteLine.getStarting();
		LatLng to = mRouteLine.getTerminal();
		mOverlays.add(mBaiduMap.addOverlay(new PolylineOptions().points(Arrays.asList(from, to))));
		mOverlays.add(mBaiduMap.addOverlay(new MarkerOptions().position(from).icon(getStartMarker())));
		mOverlays.add(mBaiduMap.addOverlay(new MarkerOptions().position(to).icon(getTerminalMarker())));
	}

	public void removeFromMap() {
		for (Overlay overlay : mOverlays) {
			overlay.remove();
		}
		mOverlays.clear();
	}

	/** Centres the map on the route; zoom: at level z a 256px tile spans 360/2^z degrees, so the
	 *  route's span fills about two tiles. */
	public void zoomToSpan() {
		if (mRouteLine == null) {
			return;
		}
		LatLng from = mRouteLine.getStarting();
		LatLng to = mRouteLine.getTerminal();
		double span = Math.max(Math.abs(from.latitude - to.latitude), Math.abs(from.longitude - to.longitude));
		float zoom = (float) Math.min(21, Math.max(3, Math.log(720 / Math.max(span, 1e-6)) / Math.log(2)));
		LatLng centre = new LatLng((from.latitude + to.latitude) / 2, (from.longitude + to.longitude) / 2);
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(centre).zoom(zoom).build()));
	}
}
