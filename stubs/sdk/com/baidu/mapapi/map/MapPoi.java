// Stand-in for the Baidu map SDK's MapPoi (a point of interest on the map). The app only names it in
// its click listener; the stand-in map shows no points of interest, so none is ever made.
package com.baidu.mapapi.map;

public class MapPoi {
	MapPoi() {
	}
}
