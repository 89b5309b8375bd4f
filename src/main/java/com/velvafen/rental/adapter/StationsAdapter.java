/*
 * Lists address entries as single-line text rows in a layout the caller chooses. The row whose
 * position equals the app-wide static YongdaApp.d_select_id is highlighted. That value is read
 * only while rows are bound, so a new selection shows only after the list rebinds its rows.
 */
package com.velvafen.rental.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvafen.rental.R;
import com.velvafen.rental.app.YongdaApp;
import com.velvafen.rental.bean.AddressInfoBean;

import java.util.List;

public class StationsAdapter extends BaseAdapter{
	private List<AddressInfoBean> list;
	private	LayoutInflater mLayoutInflater;
	private Context mContext;
	private int mResID;
	
	/**
	 * The resID layout must contain a TextView with id tv_v22_address, otherwise holder.tvAddress
	 * is null and binding throws.
	 */
	public StationsAdapter(Context _context,List<AddressInfoBean> _list, int resID){
		this.mContext= _context;
		this.list = _list;
		mLayoutInflater = LayoutInflater.from(mContext);
		mResID = resID;
	}

	@Override
	public int getCount() {
		// The list must be non-null here; unlike ShareFrientAdapter there is no null check.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		 ViewHolder holder = null;
		if (view == null) {  
			view = mLayoutInflater.inflate(mResID, null);
			holder = new ViewHolder();
			holder.tvAddress = (TextView) view.findViewById(R.id.tv_v22_address);
			view.setTag(holder);
		} else {
		    holder = (ViewHolder) view.getTag();
		}
		AddressInfoBean airport = list.get(position);
		holder.tvAddress.setText(airport.address);
		// The normal color is set first so that a recycled row that was highlighted loses the
		// highlight; with d_select_id 2, only row 2 then switches to the other color.
		holder.tvAddress.setTextColor(mContext.getResources().getColor(R.color.text_normal));
		if(position == YongdaApp.d_select_id){
			holder.tvAddress.setTextColor(mContext.getResources().getColor(R.color.text_content));
		}
		return view;
	}
   private final class ViewHolder {
        public TextView tvAddress;
   }
}
