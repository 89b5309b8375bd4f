// Stand-in for the Baidu search SDK's DrivingRouteResult: the route lines a driving search found.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class DrivingRouteResult extends SearchResult {
	private List<DrivingRouteLine> mRouteLines;

	DrivingRouteResult(List<DrivingRouteLine> routeLines) {
		error = ERRORNO.NO_ERROR;
		mRouteLines = routeLines;
	}

	public List<DrivingRouteLine> getRouteLines() {
		return mRouteLines;
	}
}
