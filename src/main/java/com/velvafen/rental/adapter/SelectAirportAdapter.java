/*
 * Shows the address of each AddressInfoBean in a caller-supplied list, one per row, caching the
 * row's TextView in a holder stored as the view tag.
 */
package com.velvafen.rental.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velvafen.rental.R;
import com.velvafen.rental.bean.AddressInfoBean;

import java.util.List;

public class SelectAirportAdapter extends ArrayAdapter<AddressInfoBean> {

	private List<AddressInfoBean> mListAirports;
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	private int mResID;
	
	public SelectAirportAdapter(Context context, int resource) {
		super(context, resource);
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		mResID = resource;
	}
	
	/**
	 * Stores the reference; until this is called, getCount returns 0.
	 */
	public void setListAirports(List<AddressInfoBean> listAirports){
		mListAirports = listAirports;
	}
	
	@Override
	public int getCount(){
		return mListAirports == null ? 0 : mListAirports.size();
	}
	
	@Override
	public AddressInfoBean getItem(int position){
		// Returns null for a missing or empty list; a non-empty list throws on an out-of-range
		// position.
		return (mListAirports == null || mListAirports.size() == 0) ? null : mListAirports.get(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		if(convertView==null){
			convertView = mLayoutInflater.inflate(mResID, null);
			
			holder = new ViewHolder();
			holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_v22_address);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Reads the list directly rather than through getItem. The address text is replaced on
		// every bind, so a recycled row shows the current entry.
		AddressInfoBean airport = mListAirports.get(position);
		holder.tvAddress.setText(airport.address);
		
		return convertView;
	}
	
	private final class ViewHolder{
		public TextView tvAddress;
	}
}
