/*
 * Lists PassengerBean entries supplied by the caller, showing each passenger's name and phone
 * number. Each row's views are cached in a holder stored as the view tag.
 */
package com.velvafen.rental.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velvafen.rental.R;
import com.velvafen.rental.bean.PassengerBean;

import java.util.List;

public class HistoryPassengerAdapter extends ArrayAdapter<PassengerBean> {

	private List<PassengerBean> mListPassengers;
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	private int mResId;
	
	public HistoryPassengerAdapter(Context context, int resource) {
		super(context, resource);
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		mResId = resource;
	}
	
	/**
	 * Stores the reference; until this is called, getCount returns 0.
	 */
	public void setListPassengers(List<PassengerBean> listPassengers){
		mListPassengers = listPassengers;
	}
	
	@Override
	public int getCount(){
		return mListPassengers == null ? 0 : mListPassengers.size();
	}
	
	@Override
	public PassengerBean getItem(int position){
		// Reads the list directly, so a list must have been set and the position must be in range.
		return mListPassengers.get(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(mResId, null);
			
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_v14_name);
			holder.tvPhone = (TextView) convertView.findViewById(R.id.tv_txl_per_tel);
			
			// The holder saves the two findViewById lookups each time the view is recycled.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		PassengerBean passenger = mListPassengers.get(position);
		// Both fields are set on every bind, so a recycled row never shows the previous passenger.
		holder.tvName.setText(passenger.name);
		holder.tvPhone.setText(passenger.tel);
		
		return convertView;
	}
	
	private final class ViewHolder{
		private TextView tvName;
		private TextView tvPhone;
	}
	
}
