// Stand-in for the Baidu map SDK's MapView: a real android View that draws nothing (there is no map
// renderer here) but keeps its BaiduMap, which holds the markers/overlays, location data and status.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * This extends View, whereas Baidu's MapView is a ViewGroup.
 */
public class MapView extends View {
	private BaiduMap mMap = new BaiduMap();
	private boolean mZoomControls = true;
	private boolean mScaleControl = true;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return mMap;
	}

	public void showZoomControls(boolean show) {
		mZoomControls = show;
	}

	public void showScaleControl(boolean show) {
		mScaleControl = show;
	}

	/** The map is gone: its overlays with it. */
	public void onDestroy() {
		mMap.clear();
	}
}
