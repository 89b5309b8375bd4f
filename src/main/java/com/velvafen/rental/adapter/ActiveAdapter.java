/*
 * Feeds a list view from a caller-supplied list of ActiveBean. Each row shows a cover image read
 * from local storage when a matching file exists, and a built-in default image otherwise. The list
 * is given through setListActivities after construction, and getCount and getView read it
 * directly. The cover directory is resolved once in the constructor and shared by every row.
 */
package com.velvafen.rental.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvafen.rental.R;
import com.velvafen.rental.bean.ActiveBean;
import com.velvafen.rental.utils.CommonUtils;
import com.velvafen.rental.utils.FileUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.List;

public class ActiveAdapter extends ArrayAdapter<ActiveBean> {
	
	private List<ActiveBean> mListActivities;
	private int mResID;
	private LayoutInflater mInflater;
	private String mLocalStorePath = "";
	
	public ActiveAdapter(Context context, int resource) {
		super(context, resource);
		mResID = resource;
		mInflater = LayoutInflater.from(context);
		mLocalStorePath = FileUtils.getStorePathbyType("ACTIVE_COVER");
	}
	
	/**
	 * Only stores the reference and does not notify observers, so later changes to the list appear
	 * the next time the view asks for rows.
	 */
	public void setListActivities(List<ActiveBean> listActivities){
		mListActivities = listActivities;
	}
	
	@Override
	public int getCount(){
		return mListActivities == null ? 0 : mListActivities.size();
	}
	
	@Override
	public ActiveBean getItem(int position){
		// Returns null for a missing or empty list; otherwise the position must be in range.
		return (mListActivities == null || mListActivities.size() == 0) ? null : mListActivities.get(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		if(convertView==null){
			convertView = mInflater.inflate(mResID, null);
			
			holder = new ViewHolder();
			holder.bgImageView = (ImageView)convertView.findViewById(R.id.iv_act_cover);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_activity_date);
			
			convertView.setTag(holder);
       }else{
            holder = (ViewHolder)convertView.getTag();
       }
		
		final ActiveBean active = mListActivities.get(position);
		
		boolean isHasCover = false;
		if(!CommonUtils.isEmpty(active.pictureUrl)){
			try {
				// The file name is the URL-encoded picture URL, so a URL like "a b/c.jpg" is
				// looked for as "a+b%2Fc.jpg" inside the store directory.
				File photoFile = new File(mLocalStorePath + "/" + URLEncoder.encode(active.pictureUrl, "UTF-8"));
				if(photoFile.exists()){
					isHasCover = true;
					holder.bgImageView.setImageURI(Uri.parse(photoFile.getPath()));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Reached when there is no URL, no such file, or the lookup threw. Setting the default
		// here also clears a cover left on a recycled row.
		if(!isHasCover){
			holder.bgImageView.setImageResource(R.drawable.icon_active_default);
		}
		
		return convertView;
	}
	
	private final class ViewHolder{
		private ImageView bgImageView;
		private TextView tvDate;
	}

}
