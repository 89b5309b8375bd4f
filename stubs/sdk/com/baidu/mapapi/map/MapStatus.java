// Stand-in for the Baidu map SDK's MapStatus: the map's centre (target) and zoom level.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {
	/** The centre; null until one is set. */
	public final LatLng target;
	public final float zoom;

	MapStatus(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	public static class Builder {
		private LatLng mTarget;
		private float mZoom = Float.NaN;

		public Builder target(LatLng target) {
			mTarget = target;
			return this;
		}

		public Builder zoom(float zoom) {
			mZoom = zoom;
			return this;
		}

		/** What is not set (target null, zoom NaN) stays as the map has it when applied. */
		public MapStatus build() {
			return new MapStatus(mTarget, mZoom);
		}
	}
}
