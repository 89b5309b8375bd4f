// Stand-in for the Baidu search SDK's WalkingRouteResult, named by the route listener; the app makes
// no walking searches, so none is ever made.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class WalkingRouteResult extends SearchResult {
	WalkingRouteResult() {
	}
}
