/*
 * Draws a driving route on a BaiduMap through DrivingRouteOverlay and replaces only the start and
 * end markers with app drawables, unless the constructor's flag asks for the overlay's own icons.
 */
package com.velvafen.rental.view;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.velvafen.rental.R;

/**
 * 驾车路线覆盖物：起点和终点用本应用的图标，useDefaultIcon为true时用覆盖物默认的图标
 */
public class MyDrivingRouteOverlay extends DrivingRouteOverlay {

	/**
	 * Fixed at construction and read each time the overlay asks for a start or terminal marker.
	 */
	private boolean useDefaultIcon;

	public MyDrivingRouteOverlay(BaiduMap baiduMap, boolean useDefaultIcon) {
		super(baiduMap);
		this.useDefaultIcon = useDefaultIcon;
	}

	@Override
	public BitmapDescriptor getStartMarker() {
		if (useDefaultIcon) {
			return super.getStartMarker();
		}
		return BitmapDescriptorFactory.fromResource(R.drawable.icon_start_pos);
	}

	@Override
	public BitmapDescriptor getTerminalMarker() {
		if (useDefaultIcon) {
			return super.getTerminalMarker();
		}
		return BitmapDescriptorFactory.fromResource(R.drawable.icon_finish_pos);
	}
}
