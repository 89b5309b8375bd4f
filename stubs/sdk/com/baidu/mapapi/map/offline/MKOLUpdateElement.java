// Stand-in for the Baidu map SDK's MKOLUpdateElement: the download state of one city's offline map.
package com.baidu.mapapi.map.offline;

public class MKOLUpdateElement {
	public static final int DOWNLOADING = 1;
	public static final int SUSPENDED = 3;
	public static final int FINISHED = 4;

	public int cityID;
	public String cityName;
	/** Downloaded part, 0..100. */
	public int ratio;
	public int status;
	/** A newer version is to be had: never, there is no map service here. */
	public boolean update;

	MKOLUpdateElement(int cityID, String cityName) {
		this.cityID = cityID;
		this.cityName = cityName;
	}
}
