// Stand-in for the Baidu search SDK's TransitRouteResult, named by the route listener; the app makes
// no transit searches, so none is ever made.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {
	TransitRouteResult() {
	}
}
