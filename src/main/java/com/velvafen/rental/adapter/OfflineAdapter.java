/*
 * Lists offline-map cities one per row, with name, size, download status and progress. Every text
 * comes ready-made from the OfflineBean fields strTotalSize, copy and ratePercent, so the adapter
 * does no formatting of its own. The list is set through setListOfflines and read by getCount,
 * getItem and getView.
 */
package com.velvafen.rental.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velvafen.rental.R;
import com.velvafen.rental.bean.OfflineBean;

import java.util.List;

/**
 * Baidu offline-map cities: name, size, download status and progress, as OfflineMapActivity
 * fills them from the MKOLSearchRecord / MKOLUpdateElement records.
 */
public class OfflineAdapter extends ArrayAdapter<OfflineBean> {

	private List<OfflineBean> mListOfflines;
	private int mResID;
	private LayoutInflater mInflater;

	public OfflineAdapter(Context context, int resource) {
		super(context, resource);
		mResID = resource;
		mInflater = LayoutInflater.from(context);
	}

	public void setListOfflines(List<OfflineBean> listOfflines) {
		mListOfflines = listOfflines;
	}

	@Override
	public int getCount() {
		// Zero rows while no list is set, or after it is set to null.
		return mListOfflines == null ? 0 : mListOfflines.size();
	}

	@Override
	public OfflineBean getItem(int position) {
		return mListOfflines.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Child views are looked up once per new row and kept in its tag, so recycled rows reuse
		// them.
		if (convertView == null) {
			convertView = mInflater.inflate(mResID, null);
			holder = new ViewHolder();
			holder.tvCityName = (TextView) convertView.findViewById(R.id.tv_offline_city_name);
			holder.tvSize = (TextView) convertView.findViewById(R.id.tv_offline_size);
			holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_offline_status);
			holder.tvRate = (TextView) convertView.findViewById(R.id.tv_offline_rate);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		OfflineBean offline = mListOfflines.get(position);
		holder.tvCityName.setText(offline.cityName);
		holder.tvSize.setText(offline.strTotalSize);
		// The status text is shown exactly as copy holds it.
		holder.tvStatus.setText(offline.copy);
		// Only the ready-made percentage string is shown; the numeric rate and totalSize are not
		// read here.
		holder.tvRate.setText(offline.ratePercent);
		return convertView;
	}

	private final class ViewHolder {
		private TextView tvCityName;
		private TextView tvSize;
		private TextView tvStatus;
		private TextView tvRate;
	}
}
