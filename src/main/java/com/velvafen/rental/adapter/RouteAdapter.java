/*
 * Fills trip rows from a caller-supplied list of RouteBean, where the meaning of each route's
 * numeric status depends on a route type set by the caller. getView reuses row views through a
 * holder. For the current type, it maps the status to a label, a text color and whether the fare
 * block and its divider show. It then fills the order number, start address, pick-up time and
 * destination. The type and the list are plain fields, so setRouteType has to be called before
 * rows are requested for the labels to match.
 */
package com.velvafen.rental.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvafen.rental.R;
import com.velvafen.rental.bean.RouteBean;
import com.velvafen.rental.utils.CommonUtils;

import java.util.Date;
import java.util.List;

public class RouteAdapter extends ArrayAdapter<RouteBean> {

	private List<RouteBean> mListRoutes;
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	private int mRouteType = 1;	//1是未完成行程；2是已完成且已支付；3是待付款
	
	/**
	 * The resource id goes to the superclass but is not stored; getView always inflates the same
	 * trip-row layout.
	 */
	public RouteAdapter(Context context, int resource) {
		super(context, resource);
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
	}
	
	public void setListRoutes(List<RouteBean> listRoutes){
		mListRoutes = listRoutes;
	}
	
	/**
	 * Returns the held list itself, so changes made through it show in the adapter.
	 */
	public List<RouteBean> getmListRoutes(){
		return mListRoutes;
	}
	
	/**
	 * Accepts any int. Values other than 1, 2 or 3 leave the status label, its color and the fare
	 * block as the row already had them.
	 */
	public void setRouteType(int tripType){
		mRouteType = tripType;
	}
	
	@Override
	public int getCount(){
		return mListRoutes == null ? 0 : mListRoutes.size();
	}
	
	@Override
	public RouteBean getItem(int position) {
		// Returns null for a missing or empty list; otherwise the position must be in range.
		return (mListRoutes == null || mListRoutes.size() == 0) ? null : mListRoutes.get(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.activity_current_routes_item, null);
			
			holder.tvRouteStatus = (TextView) convertView.findViewById(R.id.tv_route_status);
			holder.tvOrderNumber = (TextView) convertView.findViewById(R.id.tv_order_number);
			holder.tvFromAddr = (TextView) convertView.findViewById(R.id.tv_start_address);
	        holder.tvGetonTime = (TextView) convertView.findViewById(R.id.tv_geton_time);
	        holder.tvToAddr = (TextView) convertView.findViewById(R.id.tv_end_address);
	        holder.tvOrderFare = (TextView) convertView.findViewById(R.id.tv_order_fare);
	        holder.relFare = (RelativeLayout) convertView.findViewById(R.id.rel_fare);
	        holder.view = convertView.findViewById(R.id.view);
	        
	        convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final RouteBean route = mListRoutes.get(position);
		
		holder.tvOrderNumber.setText(route.orderNumber);
		// Text color is changed only for some statuses. Type 1 rows first go back to the layout's
		// color and an empty status, so a recycled row does not keep the previous route's.
		if(mRouteType == 1){
			// 未完成行程
			holder.relFare.setVisibility(View.GONE);
			// The divider stays hidden for every type 1 row, along with the fare block.
			holder.view.setVisibility(View.GONE);
			holder.tvRouteStatus.setText("");
			holder.tvRouteStatus.setTextColor(mContext.getResources().getColor(R.color.main_tone));
			// Statuses 1 to 6 keep the main tone and 7 to 9 switch to the status color. Any other
			// status leaves the label empty.
			if(route.status == 1){
				holder.tvRouteStatus.setText("意向订单");
			}else if(route.status == 2){
				holder.tvRouteStatus.setText("等待服务中");
			}else if(route.status == 3){
				holder.tvRouteStatus.setText("司机到达");
			}else if(route.status == 4){
				holder.tvRouteStatus.setText("服务中");
			}else if(route.status == 5){
				holder.tvRouteStatus.setText("服务结束");
			}else if(route.status == 6){
				holder.tvRouteStatus.setText("等待支付");
			}else if(route.status == 7){
				holder.tvRouteStatus.setText("支付完成");
				holder.tvRouteStatus.setTextColor(mContext.getResources().getColor(R.color.status_color));
			}else if(route.status == 8){
				holder.tvRouteStatus.setText("派单失败");
				holder.tvRouteStatus.setTextColor(mContext.getResources().getColor(R.color.status_color));
			}else if(route.status == 9){
				holder.tvRouteStatus.setText("已取消");
				holder.tvRouteStatus.setTextColor(mContext.getResources().getColor(R.color.status_color));
			}
		}else if(mRouteType == 2){
			// 已完成且已支付行程
			holder.tvRouteStatus.setTextColor(mContext.getResources().getColor(R.color.status_color));
			// Every type 2 row uses the status color, and only status 1 reveals the fare: an
			// orderFare of 35 shows as "￥35". Statuses outside 1 to 3 leave the label and fare
			// visibility as the recycled row had them.
			if(route.status == 1){
				holder.relFare.setVisibility(View.VISIBLE);
				holder.view.setVisibility(View.VISIBLE);
				holder.tvRouteStatus.setText("支付完成");
				holder.tvOrderFare.setText("￥" + route.orderFare);
			}else if(route.status == 2){
				holder.tvRouteStatus.setText("订单取消");
				holder.relFare.setVisibility(View.GONE);
				holder.view.setVisibility(View.GONE);
			}else if(route.status == 3){
				holder.tvRouteStatus.setText("派单失败");
				holder.relFare.setVisibility(View.GONE);
				holder.view.setVisibility(View.GONE);
			}
		}else if(mRouteType == 3){
			// 已完成待付款行程
			if(route.status == 6){
				// Type 3 handles only two statuses: 6 (waiting, with the fare hidden) and 7 (paid,
				// with the fare shown). Any other status changes nothing here.
				holder.tvRouteStatus.setText("等待支付");
				holder.tvRouteStatus.setTextColor(mContext.getResources().getColor(R.color.main_tone));
				holder.relFare.setVisibility(View.GONE);
				holder.view.setVisibility(View.GONE);
			}else if(route.status == 7){
				holder.relFare.setVisibility(View.VISIBLE);
				holder.view.setVisibility(View.VISIBLE);
				holder.tvRouteStatus.setText("支付完成");
				holder.tvRouteStatus.setTextColor(mContext.getResources().getColor(R.color.status_color));
				holder.tvOrderFare.setText("￥" + route.orderFare);
			}
		}
		
        holder.tvFromAddr.setText(route.fromAddr);
        // estimateGetonTime is taken as epoch milliseconds and shown to the minute.
        Date date = new Date(route.estimateGetonTime);
        holder.tvGetonTime.setText(CommonUtils.getFormatDate("yyyy-MM-dd HH:mm", date));
        // An empty destination shows the un_know string resource instead.
        if(CommonUtils.isEmpty(route.toAddr)){
            holder.tvToAddr.setText(R.string.un_know);
        }else{
            holder.tvToAddr.setText(route.toAddr);
        }
        
		return convertView;
	}
	
	/**
	 * Holds the row's views, found once at inflation and reused whenever the row is recycled.
	 */
	private final class ViewHolder{
		public TextView tvRouteStatus;
        public TextView tvOrderNumber;
        public TextView tvFromAddr;
        public TextView tvGetonTime;
        public TextView tvToAddr;
        private TextView tvOrderFare;
        private RelativeLayout relFare;
        private View view;
		
	}
	
}
