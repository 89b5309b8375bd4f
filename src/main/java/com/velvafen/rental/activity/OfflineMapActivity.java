/*
 * Shows two lists of offline map cities, a hot list and a full list, and lets a tap start or pause
 * each city's download through the Baidu MKOfflineMap manager. init sets up the manager, gives
 * each ListView its own OfflineAdapter, fills both lists once and starts a timer. Cities
 * downloading from this screen are tracked in mMapCityIDs, which item taps add to and remove from.
 * While it is non-empty, the timer posts a rebuild of both lists to the main thread every five
 * seconds. Each rebuild merges the city records with local update info to set status and progress,
 * and leaving the screen pauses every tracked download.
 */
package com.velvafen.rental.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.velvafen.rental.R;
import com.velvafen.rental.adapter.OfflineAdapter;
import com.velvafen.rental.bean.OfflineBean;
import com.velvafen.rental.utils.Logs;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 功 能 ： 离线地图
 */
public class OfflineMapActivity extends BaseActivity implements MKOfflineMapListener {
	private TextView tvHotTitle;
	private TextView tvAllTitle;

	/** 离线地图管理类 */
	private MKOfflineMap mOffline = null;
	/** 热闹城市列表 */
	private List<OfflineBean> mHotListOfflines;
	/** 全国城市列表 */
	private List<OfflineBean> mAllListOfflines;
	/**
	 * City ID to city name for downloads started here; a key being present makes the next tap
	 * pause instead of start, and an empty map stops the timer's refreshes.
	 */
	private Map<Integer, String> mMapCityIDs;
	private OfflineAdapter mHotOfflineAdapter;
	private OfflineAdapter mAllOfflineAdapter;
	private ListView lvHotOffline;
	private ListView lvAllOffline;
	private Context mContext;
	/**
	 * Created once by startRefreshTimer and set to null when cancelled by onBackPressed or
	 * onDestroy.
	 */
	private Timer mRefreshTimer;
	/**
	 * Local download records keyed by city ID, rebuilt from getAllUpdateInfo at the start of every
	 * list rebuild so status and rate reflect current progress.
	 */
	private SparseArray<MKOLUpdateElement> mSaLocalMap;
	/**
	 * Created while the activity is constructed, so its posts run on the main thread; the timer
	 * uses it to move list rebuilds off the timer thread.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offline_map);

		init();
	}

	@SuppressLint("UseSparseArrays")
	private void init() {
		mContext = this;
		mMapCityIDs = new HashMap<Integer, String>();
		// The manager is initialised with this activity as its listener before any of its city
		// lists or update info are read below.
		mOffline = new MKOfflineMap();
		mOffline.init(this);
		mOffline.importOfflineData();

		tvHotTitle = (TextView) findViewById(R.id.tv_042_hot_title);
		tvHotTitle.setOnClickListener(new ViewOnClick());
		tvAllTitle = (TextView) findViewById(R.id.tv_042_all_title);
		tvAllTitle.setOnClickListener(new ViewOnClick());

		mHotOfflineAdapter = new OfflineAdapter(mContext, R.layout.view_offline_map_item);
		mAllOfflineAdapter = new OfflineAdapter(mContext, R.layout.view_offline_map_item);
		lvHotOffline = (ListView) findViewById(R.id.lv_042_hot_city);
		lvHotOffline.setAdapter(mHotOfflineAdapter);
		lvHotOffline.setOnItemClickListener(new ItemOnClick("hot"));
		lvAllOffline = (ListView) findViewById(R.id.lv_042_all_city);
		lvAllOffline.setAdapter(mAllOfflineAdapter);
		lvAllOffline.setOnItemClickListener(new ItemOnClick("all"));

		// Both lists are filled once here; after this they refresh only while at least one
		// download is tracked.
		getHotCityList();
		getAllCityList();
		startRefreshTimer();
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(mContext);
		MobclickAgent.onResume(mContext);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mRefreshTimer != null) {
			mRefreshTimer.cancel();
			mRefreshTimer = null;
		}
		// Drops any refresh the timer already posted, so none runs after the manager is destroyed
		// on the next line.
		mHandler.removeCallbacksAndMessages(null);
		mOffline.destroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(mContext);
		MobclickAgent.onPause(mContext);
		// Pauses every tracked download and empties the map through the iterator, so removal does
		// not break iteration; with the map empty the timer stops posting refreshes, and onResume
		// does not restart the downloads.
		if (mMapCityIDs.size() != 0) {
			Iterator<Integer> iterator = mMapCityIDs.keySet().iterator();
			while (iterator.hasNext()) {
				int cityID = iterator.next();
				mOffline.pause(cityID);
				iterator.remove();
			}
		}
	}

	/**
	 * Replaces the cached local records; if the manager returns null the cache stays empty, so
	 * every city then reads as not downloaded with rate 0.
	 */
	private void getLocalMapList() {
		mSaLocalMap = new SparseArray<MKOLUpdateElement>();
		List<MKOLUpdateElement> localMapList = mOffline.getAllUpdateInfo();
		if (localMapList != null) {
			for (MKOLUpdateElement e : localMapList) {
				mSaLocalMap.put(e.cityID, e);
			}
		}
	}

	/**
	 * 与本地已下载的地图对比，判断状态
	 * 
	 * @param localE
	 *            本地地图
	 * @param offline
	 * @return UN_DOWNLOAD 未下载，DOWNLOADING 正在下载, HAS_UPDATE 可更新, NEWEST 最新
	 */
	public String getDownloadStatus(MKOLUpdateElement localE, OfflineBean offline) {
		String downloadStatus = DownloadStatus.UN_DOWNLOAD;
		// A null local record keeps the default UN_DOWNLOAD, and an available update takes
		// precedence over any progress.
		if (localE != null && offline != null) {
			if (localE.update) { // 可更新
				downloadStatus = DownloadStatus.HAS_UPDATE;
			} else { // 已下载
				// For a positive size, size*ratio/100 >= size reduces to ratio >= 100, so ratio
				// 100 gives NEWEST, 40 gives DOWNLOADING and 0 gives UN_DOWNLOAD; with totalSize 0
				// the product is 0 and the first test passes, giving NEWEST.
				double percent = localE.ratio / 100.0;
				double downloadedSize = offline.totalSize * percent;
				if (downloadedSize >= offline.totalSize) {
					downloadStatus = DownloadStatus.NEWEST;
				} else if (downloadedSize > 0) {
					downloadStatus = DownloadStatus.DOWNLOADING;
				} else {
					downloadStatus = DownloadStatus.UN_DOWNLOAD;
				}
			}
		}

		return downloadStatus;
	}

	private void startRefreshTimer() {
		if (mRefreshTimer == null) {
			mRefreshTimer = new Timer();
			// Fixed rate with no initial delay; each tick runs on the timer thread, checks whether
			// any download is tracked, and only then posts the rebuild to mHandler, since adapters
			// and views must be changed on the main thread.
			mRefreshTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					if (mMapCityIDs.size() != 0) {
						Logs.i("map_item", "------Refresh------");
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								getHotCityList();
								getAllCityList();
							}
						});
					}
				}
			}, 0, 5000);
		}
	}

	@Override
	public void onBackPressed() {
		// Cancels the timer before finishing; onDestroy then finds it null and skips its own
		// cancel.
		if (mRefreshTimer != null) {
			mRefreshTimer.cancel();
			mRefreshTimer = null;
		}
		finish();
	}

	/**
	 * One instance per list; the flag picks which adapter the tapped position is read from.
	 */
	private class ItemOnClick implements AdapterView.OnItemClickListener {
		private String cityFlag;

		public ItemOnClick(String flag) {
			super();
			cityFlag = flag;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			OfflineBean offline = null;
			if ("hot".equals(cityFlag)) {
				offline = mHotOfflineAdapter.getItem(position);
			} else if ("all".equals(cityFlag)) {
				offline = mAllOfflineAdapter.getItem(position);
			}
			if (offline != null) {
				int cityID = offline.cityId;
				// A tap toggles: a tracked city is paused and untracked, and an untracked one is
				// started and tracked, which also lets the timer begin refreshing.
				if (mMapCityIDs.containsKey(cityID)) { // 暂停
					mOffline.pause(cityID);
					mMapCityIDs.remove(cityID);
					Logs.i("map_item", offline.cityId + "--pause--");
				} else { // 开始
					mOffline.start(cityID);
					mMapCityIDs.put(cityID, offline.cityName);
					Logs.i("map_item", offline.cityId + "--start--");
				}
			}
		}
	}

	/**
	 * Rebuilds the hot list from scratch on each call by refreshing the local cache and making one
	 * OfflineBean per record with size text, status and rate; a null record list leaves the
	 * adapter unchanged.
	 */
	private void getHotCityList() {
		ArrayList<MKOLSearchRecord> hotRecords = mOffline.getHotCityList();
		if (hotRecords != null) {
			getLocalMapList();
			mHotListOfflines = new ArrayList<OfflineBean>();
			for (MKOLSearchRecord hot : hotRecords) {
				OfflineBean offline = new OfflineBean();
				offline.cityName = hot.cityName;
				offline.cityId = hot.cityID;
				offline.totalSize = hot.size;
				offline.strTotalSize = formatDataSize(hot.size);

				MKOLUpdateElement localE = mSaLocalMap.get(offline.cityId);
				offline.copy = getDownloadStatus(localE, offline);
				if (localE != null) {
					offline.rate = localE.ratio;
					offline.ratePercent = offline.rate + "%";
				} else {
					offline.rate = 0;
					offline.ratePercent = offline.rate + "%";
				}

				// A finished city stops being tracked, so once every tracked city reaches 100 the
				// timer stops refreshing.
				if (offline.rate >= 100) {
					mMapCityIDs.remove(offline.cityId);
				}
				mHotListOfflines.add(offline);
			}

			// Swaps in the new list and redraws; this runs on the main thread both from init and
			// from the timer's posted runnable.
			synchronized (mHotOfflineAdapter) {
				mHotOfflineAdapter.setListOfflines(mHotListOfflines);
				mHotOfflineAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Same rebuild as getHotCityList over the full city list; each calls getLocalMapList, so the
	 * cache is rebuilt twice per refresh.
	 */
	private void getAllCityList() {
		ArrayList<MKOLSearchRecord> allRecords = mOffline.getOfflineCityList();
		if (allRecords != null) {
			getLocalMapList();
			mAllListOfflines = new ArrayList<OfflineBean>();
			for (MKOLSearchRecord all : allRecords) {
				OfflineBean offline = new OfflineBean();
				offline.cityName = all.cityName;
				offline.cityId = all.cityID;
				offline.totalSize = all.size;
				offline.strTotalSize = formatDataSize(all.size);

				MKOLUpdateElement localE = mSaLocalMap.get(offline.cityId);
				offline.copy = getDownloadStatus(localE, offline);
				if (localE != null) {
					offline.rate = localE.ratio;
					offline.ratePercent = offline.rate + "%";
				} else {
					offline.rate = 0;
					offline.ratePercent = offline.rate + "%";
				}

				if (offline.rate >= 100) {
					mMapCityIDs.remove(offline.cityId);
				}
				mAllListOfflines.add(offline);
			}

			synchronized (mAllOfflineAdapter) {
				mAllOfflineAdapter.setListOfflines(mAllListOfflines);
				mAllOfflineAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onGetOfflineMapState(int type, int state) {
	}

	/**
	 * 数据大小格式转换
	 * 
	 * @param size
	 *            单位为字节
	 * @return
	 */
	public String formatDataSize(int size) {
		String ret;
		// Below 1 MiB the size is whole kilobytes by integer division, e.g. 512000 bytes gives
		// 500K and 1023 gives 0K; otherwise one decimal of MiB, e.g. 2621440 gives 2.5M.
		if (size < (1024 * 1024)) {
			ret = String.format("%dK", size / 1024);
		} else {
			ret = String.format("%.1fM", size / (1024 * 1024.0));
		}
		return ret;
	}

	private class ViewOnClick implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The hot title switches the hot list between shown and gone.
			if (v.getId() == tvHotTitle.getId()) {
				if (lvHotOffline.getVisibility() == View.VISIBLE) {
					lvHotOffline.setVisibility(View.GONE);
				} else {
					lvHotOffline.setVisibility(View.VISIBLE);
				}
			} else if (v.getId() == tvAllTitle.getId()) {
				if (lvHotOffline.getVisibility() == View.VISIBLE) {
					lvHotOffline.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Status strings stored on each OfflineBean by getDownloadStatus.
	 */
	public interface DownloadStatus {
		public static final String UN_DOWNLOAD = "未下载";
		public static final String DOWNLOADING = "下载中";
		public static final String HAS_UPDATE = "可更新";
		public static final String NEWEST = "最新";
	}
}
