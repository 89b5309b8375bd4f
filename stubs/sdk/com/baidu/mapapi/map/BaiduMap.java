// Stand-in for the Baidu map SDK's BaiduMap: nothing is drawn; it keeps the map status, the
// "my location" data and the overlays (markers, lines) added to it, and tells the status listener
// of each status change.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);

		boolean onMapPoiClick(MapPoi mapPoi);
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	private UiSettings mUiSettings = new UiSettings();
	private MapStatus mMapStatus = new MapStatus(null, 12f);
	private boolean mMyLocationEnabled;
	private MyLocationData mLocationData;
	private MyLocationConfiguration mLocationConfiguration;
	private List<Overlay> mOverlays = new ArrayList<Overlay>();
	/** Kept only: a map that draws nothing is never tapped. */
	private OnMapClickListener mClickListener;
	private OnMapStatusChangeListener mStatusListener;

	BaiduMap() {
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public void setMapStatus(MapStatusUpdate update) {
		changeStatus(update);
	}

	/** Nothing is drawn, so there is nothing to animate: the status changes at once. */
	public void animateMapStatus(MapStatusUpdate update) {
		changeStatus(update);
	}

	private void changeStatus(MapStatusUpdate update) {
		if (mStatusListener != null) {
			mStatusListener.onMapStatusChangeStart(mMapStatus);
		}
		mMapStatus = update.apply(mMapStatus);
		if (mStatusListener != null) {
			mStatusListener.onMapStatusChange(mMapStatus);
			mStatusListener.onMapStatusChangeFinish(mMapStatus);
		}
	}

	public MapStatus getMapStatus() {
		return mMapStatus;
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
	}

	public void setMyLocationData(MyLocationData data) {
		mLocationData = data;
	}

	public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
		mLocationConfiguration = configuration;
	}

	public MyLocationData getLocationData() {
		return mLocationData;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mClickListener = listener;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		mStatusListener = listener;
	}

	/** No info window is ever shown by this map. */
	public void hideInfoWindow() {
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.getOverlay();
		overlay.mMap = this;
		mOverlays.add(overlay);
		return overlay;
	}

	/** The overlays now on the map. */
	public List<Overlay> getOverlays() {
		return new ArrayList<Overlay>(mOverlays);
	}

	void removeOverlay(Overlay overlay) {
		mOverlays.remove(overlay);
	}

	/**
	 * Package-private here, whereas Baidu's BaiduMap.clear() is public.
	 */
	void clear() {
		mOverlays.clear();
	}
}
