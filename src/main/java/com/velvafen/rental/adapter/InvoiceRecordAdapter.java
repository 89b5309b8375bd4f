/*
 * Binds a caller-supplied list of InvoiceBean to rows showing title, creation time, amount and a
 * status image. The list is set through setListInvoices. getView formats each field and picks the
 * status drawable from the numeric status.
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
import com.velvafen.rental.bean.InvoiceBean;
import com.velvafen.rental.utils.CommonUtils;

import java.util.Date;
import java.util.List;

public class InvoiceRecordAdapter extends ArrayAdapter<InvoiceBean> {

	private List<InvoiceBean> mListInvoices;
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	private int mResId;
	
	public InvoiceRecordAdapter(Context context, int resource) {
		super(context, resource);
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		mResId = resource;
	}
	
	/**
	 * Stores the reference; getCount returns 0 until a list is set.
	 */
	public void setListInvoices(List<InvoiceBean> listInvoices){
		mListInvoices = listInvoices;
	}
	
	@Override
	public int getCount(){
		return mListInvoices == null ? 0 : mListInvoices.size();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(mResId, null);
			
			holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_invoice_title);
			holder.tvCDate = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tvAmount = (TextView) convertView.findViewById(R.id.tv_amount);
			holder.imgStatus = (ImageView) convertView.findViewById(R.id.imageView_status);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		InvoiceBean invoice = mListInvoices.get(position);
		holder.tvTitle.setText(invoice.title);
		// The date field goes through the Date constructor as epoch milliseconds and is printed to
		// the minute.
		holder.tvCDate.setText(CommonUtils.getFormatDate("yyyy-MM-dd HH:mm", new Date(invoice.date)));
		// The amount is appended after a yuan sign as it is, so 58.5 shows as "￥58.5".
		holder.tvAmount.setText("￥" + invoice.amount);
		// Only statuses 1, 2 and 3 set a background. Any other value leaves whatever status image
		// a recycled row already had.
		if(invoice.status == 1){
			// 已收到
			holder.imgStatus.setBackgroundResource(R.drawable.pending);
		}else if(invoice.status == 2){
			// 已开票
			holder.imgStatus.setBackgroundResource(R.drawable.yikaipiao);
		}else if(invoice.status == 3){
			// 已邮寄
			holder.imgStatus.setBackgroundResource(R.drawable.emailed);
		}
		
		return convertView;
	}
	
	/**
	 * Static, so holders keep no reference to the adapter.
	 */
	private static final class ViewHolder{
		public TextView tvTitle;
		public TextView tvCDate;
		public TextView tvAmount;
		public ImageView imgStatus;
	}
	
}
