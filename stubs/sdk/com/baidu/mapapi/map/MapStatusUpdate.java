// Stand-in for the Baidu map SDK's MapStatusUpdate: a change of centre and/or zoom, made by
// MapStatusUpdateFactory and applied by BaiduMap.
package com.baidu.mapapi.map;

public class MapStatusUpdate {
	private MapStatus mChange;

	MapStatusUpdate(MapStatus change) {
		mChange = change;
	}

	MapStatus apply(MapStatus old) {
		return new MapStatus(mChange.target != null ? mChange.target : old.target,
				Float.isNaN(mChange.zoom) ? old.zoom : mChange.zoom);
	}
}
