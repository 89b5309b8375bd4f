/*
 * Binds a caller-supplied list of CouponBean to list rows, showing each coupon's amount, title and
 * validity text, and marks one coupon as selected. Callers set the list, an optional type and the
 * selected coupon. getView then compares each row's serialNumber with the selected coupon's to
 * choose the top-left image.
 */
package com.velvafen.rental.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvafen.rental.R;
import com.velvafen.rental.bean.CouponBean;
import com.velvafen.rental.utils.CommonUtils;

import java.util.Date;
import java.util.List;

public class CouponAdapter extends ArrayAdapter<CouponBean> {

	private List<CouponBean> mListCoupons;
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	private int mResId;
	private CouponBean mSelectedCoupon;
	private String type;
	
	public CouponAdapter(Context context, int resource) {
		super(context, resource);
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		mResId = resource;
	}
	
	public void setListCoupons(List<CouponBean> listCoupons){
		mListCoupons = listCoupons;
	}
	
	/**
	 * Read only when a row view is first inflated, so it must be set before rows are created for
	 * the "fromWallet" hiding to take effect.
	 */
	public void setType(String type){
		this.type = type;
	}
	
	public void setSelectedCoupon(CouponBean coupon){
		mSelectedCoupon = coupon;
	}
	
	@Override
	public int getCount(){
		return mListCoupons == null ? 0 : mListCoupons.size();
	}
	
	@Override
	public CouponBean getItem(int position){
		// Returns null for a missing list or a position past the end.
		return (mListCoupons == null || position >= mListCoupons.size()) ? null : mListCoupons.get(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(mResId, null);
			
			holder = new ViewHolder();
			holder.tv_valid_end_date = (TextView) convertView.findViewById(R.id.tv_valid_end_date);
			holder.yv_coupon_money = (TextView) convertView.findViewById(R.id.yv_coupon_money);
			holder.img_top_lef = (ImageView) convertView.findViewById(R.id.img_top_lef);
			if("fromWallet".equals(type)){
				holder.img_top_lef.setVisibility(View.INVISIBLE);
			}
			holder.tv_detail = (TextView) convertView.findViewById(R.id.tv_detail);
			holder.isCheckedFlag = false;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		CouponBean coupon = mListCoupons.get(position);
		// Rows whose coupon is null or has no serial number are not rebound and keep whatever a
		// recycled view last showed.
		if(coupon != null && !CommonUtils.isEmpty(coupon.serialNumber)){
			// The cast drops any fraction, so a price of 12.9 shows as "12".
			holder.yv_coupon_money.setText("" + (int) coupon.price);
			holder.tv_detail.setText(coupon.title);
			Date date = new Date();
			date.setTime(coupon.validEndDate);
			// An isExpired of "0" shows only the end date with an expired note. Any other value
			// shows the start-to-end range, with both dates taken as epoch milliseconds.
			if("0".equals(coupon.isExpired)){
			holder.tv_valid_end_date.setText("有效期: " + CommonUtils.getFormatDate("yyyy/MM/dd", date)+"已过期");
			}else{
			holder.tv_valid_end_date.setText("有效期: " + CommonUtils.getFormatDate("yyyy/MM/dd", new Date(coupon.validStartDate)) + "至" + CommonUtils.getFormatDate("yyyy/MM/dd", date));
			}
			// The unselected image is set first so that a recycled row which was selected does not
			// keep the selected image.
			holder.img_top_lef.setBackgroundDrawable(mContext.getResources()
					.getDrawable(R.drawable.dada_yuyue_normalcar_img));
			// Highlights the row only when three things hold: its serial number matches the
			// selected coupon, that coupon is marked isPlanToUse, and its isExpired is "1" or
			// empty.
			if(mSelectedCoupon != null && coupon.serialNumber.equals(mSelectedCoupon.serialNumber) && mSelectedCoupon.isPlanToUse){
				if("1".equals(mSelectedCoupon.isExpired) || CommonUtils.isEmpty(mSelectedCoupon.isExpired)){
					//替换选中车的图片
					holder.img_top_lef.setBackgroundDrawable(mContext.getResources()
						.getDrawable(R.drawable.dada_yuyue_selectedcar_img));
				}
			}
		}
		
		return convertView;
	}
	
	private final class ViewHolder{
		private TextView tv_valid_end_date;
	    private TextView yv_coupon_money;
		private TextView tv_detail;
		private boolean isCheckedFlag;
		private ImageView img_top_lef;
	}
	
}
