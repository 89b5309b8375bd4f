/*
 * Shows a caller-supplied list of address strings, one TextView per row, reusing row views through
 * a holder stored as the view tag.
 */
package com.velvafen.rental.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velvafen.rental.R;

import java.util.List;

public class HistoryAddrAdapter extends ArrayAdapter<String> {

	private List<String> mListAddrs;
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	private int mResId;
	
	public HistoryAddrAdapter(Context context, int resource) {
		super(context, resource);
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		mResId = resource;
	}
	
	/**
	 * Stores the reference only, so no copy is made and observers are not notified.
	 */
	public void setListAddrs(List<String> listAddrs){
		mListAddrs = listAddrs;
	}
	
	@Override
	public int getCount(){
		return mListAddrs == null ? 0 : mListAddrs.size();
	}
	
	@Override
	public String getItem(int position) {
		// Returns null only when no list is set; an out-of-range position on a set list throws
		// from List.get.
		return mListAddrs == null ? null : mListAddrs.get(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(mResId, null);
			
			holder = new ViewHolder();
			holder.tvAddrDetail = (TextView) convertView.findViewById(R.id.tv_v16_addr_name);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Reads the list directly. With no list set, getCount returns 0, so a list view asks for
		// no rows.
		String addrDetail = mListAddrs.get(position);
		holder.tvAddrDetail.setText(addrDetail);
		
		return convertView;
	}
	
	private final class ViewHolder{
		public TextView tvAddrDetail;
	}
	
}
