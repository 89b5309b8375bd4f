/*
 * Binds favourite drivers to list rows, reading only the list given to setListDrivers and not
 * ArrayAdapter's own storage. Each row shows the name and vehicle model, a photo from a local file
 * when one exists, and a delete button. getView reuses recycled rows through a ViewHolder kept in
 * the row's tag. A delete click reports the row position back to the hosting context.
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
import com.velvafen.rental.activity.personal.DriverFavActivity;
import com.velvafen.rental.bean.DriverBean;
import com.velvafen.rental.utils.CommonUtils;
import com.velvafen.rental.utils.FileUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.List;

/**
 * Favourite driver rows: photo (from the DRIVER_PHOTO store, saved under the URL-encoded photo
 * URL), name, vehicle model and a remove button that hands the row to DriverFavActivity.doDelItem.
 */
public class FavorDriverAdapter extends ArrayAdapter<DriverBean> {

	private List<DriverBean> mListDrivers;
	private int mResID;
	private LayoutInflater mInflater;
	/**
	 * Kept for the delete listener, which casts it to DriverFavActivity, so the adapter must be
	 * created with that activity as its context.
	 */
	private Context mContext;

	public FavorDriverAdapter(Context context, int resource) {
		super(context, resource);
		mContext = context;
		mResID = resource;
		mInflater = LayoutInflater.from(context);
	}

	public void setListDrivers(List<DriverBean> listDrivers) {
		mListDrivers = listDrivers;
	}

	@Override
	public int getCount() {
		// Before setListDrivers is called, or after it is given null, the list shows zero rows
		// instead of failing.
		return mListDrivers == null ? 0 : mListDrivers.size();
	}

	@Override
	public DriverBean getItem(int position) {
		// The list view only asks for positions below getCount, so a list is set by the time this
		// runs.
		return mListDrivers.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row finds its child views once and stores them in the tag, so a recycled row skips
		// the findViewById lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(mResID, null);
			holder = new ViewHolder();
			holder.ivPhoto = (ImageView) convertView.findViewById(R.id.iv_driver_photo);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_driver_name);
			holder.tvVehicleModel = (TextView) convertView.findViewById(R.id.tv_driver_vehicle_model);
			holder.tvDel = (TextView) convertView.findViewById(R.id.tv_driver_del);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		DriverBean driver = mListDrivers.get(position);
		holder.tvName.setText(driver.name);
		holder.tvVehicleModel.setText(driver.vehicleModel);

		boolean isHasPhoto = false;
		if (!CommonUtils.isEmpty(driver.photo)) {
			try {
				File photoFile = new File(FileUtils.getStorePathbyType("DRIVER_PHOTO") + "/"
						+ URLEncoder.encode(driver.photo, "UTF-8"));
				if (photoFile.exists()) {
					isHasPhoto = true;
					holder.ivPhoto.setImageURI(Uri.parse(photoFile.getPath()));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The image is set on every bind, so a recycled row never keeps the previous driver's
		// photo.
		if (!isHasPhoto) {
			holder.ivPhoto.setImageResource(R.drawable.dada_main_per_img);
		}

		// Each bind sets a new listener that captures this row's position.
		holder.tvDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((DriverFavActivity) mContext).doDelItem(position);
			}
		});
		return convertView;
	}

	private final class ViewHolder {
		private ImageView ivPhoto;
		private TextView tvName;
		private TextView tvVehicleModel;
		private TextView tvDel;
	}
}
