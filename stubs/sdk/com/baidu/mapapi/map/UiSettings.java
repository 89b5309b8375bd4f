// Stand-in for the Baidu map SDK's UiSettings: keeps the gesture/compass settings of a map that
// draws nothing and takes no gestures.
package com.baidu.mapapi.map;

public class UiSettings {
	private boolean mRotateGestures = true;
	private boolean mOverlookingGestures = true;
	private boolean mCompass = true;

	public void setRotateGesturesEnabled(boolean enabled) {
		mRotateGestures = enabled;
	}

	public void setOverlookingGesturesEnabled(boolean enabled) {
		mOverlookingGestures = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		mCompass = enabled;
	}
}
