// Stand-in for the Baidu search SDK's RoutePlanSearch: there is no route service here, so a driving
// search "plans" the straight line between its two nodes and hands the listener, on the main thread,
// a result holding that one DrivingRouteLine.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

public class RoutePlanSearch {
	private OnGetRoutePlanResultListener mListener;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private RoutePlanSearch() {
	}

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		mListener = listener;
	}

	public boolean drivingSearch(DrivingRoutePlanOption option) {
		final DrivingRouteResult result = new DrivingRouteResult(Collections.singletonList(
				new DrivingRouteLine(option.mFrom.getLocation(), option.mTo.getLocation())));
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGetDrivingRouteResult(result);
				}
			}
		});
		return true;
	}
}
