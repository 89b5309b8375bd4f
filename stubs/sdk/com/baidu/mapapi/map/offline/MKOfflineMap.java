// Stand-in for the Baidu map SDK's MKOfflineMap. There is no map service to download from: this keeps
// each city's download state and progress in memory (for the whole process), advances every started
// city by 10% a second on the main thread, and reports each step to the listener as
// (TYPE_DOWNLOAD_UPDATE, cityID). The city lists are this stand-in's own small set.
package com.baidu.mapapi.map.offline;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.util.ArrayList;

public class MKOfflineMap {
	public static final int TYPE_DOWNLOAD_UPDATE = 0;

	private static final MKOLSearchRecord[] CITIES = {
			new MKOLSearchRecord(1, "北京市", 52 * 1024 * 1024),
			new MKOLSearchRecord(2, "上海市", 47 * 1024 * 1024),
			new MKOLSearchRecord(3, "广州市", 38 * 1024 * 1024),
			new MKOLSearchRecord(4, "深圳市", 31 * 1024 * 1024),
			new MKOLSearchRecord(5, "杭州市", 27 * 1024 * 1024),
			new MKOLSearchRecord(6, "成都市", 29 * 1024 * 1024),
			new MKOLSearchRecord(7, "南京市", 22 * 1024 * 1024),
			new MKOLSearchRecord(8, "武汉市", 24 * 1024 * 1024),
			new MKOLSearchRecord(9, "西安市", 19 * 1024 * 1024),
			new MKOLSearchRecord(10, "拉萨市", 800 * 1024) };
	private static final int HOT_CITIES = 4;

	/** cityID -> download state, kept while the process lives. */
	private static final SparseArray<MKOLUpdateElement> sLocal = new SparseArray<MKOLUpdateElement>();

	private MKOfflineMapListener mListener;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private Runnable mTick = new Runnable() {
		@Override
		public void run() {
			boolean more = false;
			for (int i = 0; i < sLocal.size(); i++) {
				MKOLUpdateElement e = sLocal.valueAt(i);
				if (e.status == MKOLUpdateElement.DOWNLOADING) {
					e.ratio = Math.min(100, e.ratio + 10);
					if (e.ratio == 100) {
						e.status = MKOLUpdateElement.FINISHED;
					}
					more |= e.ratio < 100;
					if (mListener != null) {
						mListener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, e.cityID);
					}
				}
			}
			if (more) {
				mHandler.postDelayed(this, 1000);
			}
		}
	};

	public boolean init(MKOfflineMapListener listener) {
		mListener = listener;
		return true;
	}

	/** Imports map packages copied onto the device: none here. Returns how many were imported. */
	public int importOfflineData() {
		return 0;
	}

	public ArrayList<MKOLSearchRecord> getHotCityList() {
		ArrayList<MKOLSearchRecord> list = new ArrayList<MKOLSearchRecord>();
		for (int i = 0; i < HOT_CITIES; i++) {
			list.add(CITIES[i]);
		}
		return list;
	}

	public ArrayList<MKOLSearchRecord> getOfflineCityList() {
		ArrayList<MKOLSearchRecord> list = new ArrayList<MKOLSearchRecord>();
		for (MKOLSearchRecord city : CITIES) {
			list.add(city);
		}
		return list;
	}

	/** The cities downloaded or being downloaded; null when there are none. */
	public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
		if (sLocal.size() == 0) {
			return null;
		}
		ArrayList<MKOLUpdateElement> list = new ArrayList<MKOLUpdateElement>();
		for (int i = 0; i < sLocal.size(); i++) {
			list.add(sLocal.valueAt(i));
		}
		return list;
	}

	public boolean start(int cityID) {
		MKOLUpdateElement e = sLocal.get(cityID);
		if (e == null) {
			for (MKOLSearchRecord city : CITIES) {
				if (city.cityID == cityID) {
					e = new MKOLUpdateElement(cityID, city.cityName);
					sLocal.put(cityID, e);
				}
			}
		}
		if (e == null || e.status == MKOLUpdateElement.FINISHED) {
			return false;
		}
		e.status = MKOLUpdateElement.DOWNLOADING;
		mHandler.removeCallbacks(mTick);
		mHandler.postDelayed(mTick, 1000);
		return true;
	}

	public boolean pause(int cityID) {
		MKOLUpdateElement e = sLocal.get(cityID);
		if (e == null || e.status != MKOLUpdateElement.DOWNLOADING) {
			return false;
		}
		e.status = MKOLUpdateElement.SUSPENDED;
		return true;
	}

	/** Stops the downloads this instance runs; what was downloaded stays. */
	public void destroy() {
		mHandler.removeCallbacks(mTick);
		for (int i = 0; i < sLocal.size(); i++) {
			if (sLocal.valueAt(i).status == MKOLUpdateElement.DOWNLOADING) {
				sLocal.valueAt(i).status = MKOLUpdateElement.SUSPENDED;
			}
		}
		mListener = null;
	}
}
