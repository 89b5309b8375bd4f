/*
 * Feeds a list view with invite records: each row shows the invitee name, the coupon description
 * and an avatar that the shared Universal Image Loader loads in the background. The constructor
 * builds the avatar display options and initializes the loader before any row is bound, so getView
 * can call displayImage. Each row's child views are looked up once and cached in a ViewHolder tag,
 * and recycled rows reuse them. The isSent flag picks the status text color and whether the reward
 * icon shows. Every row reports itself disabled, so the list does not treat taps on rows as item
 * clicks.
 */
package com.velvafen.rental.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvafen.rental.R;
import com.velvafen.rental.bean.MemberInviteDetailResp;
import com.velvafen.rental.view.XCRoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class ShareFrientAdapter extends BaseAdapter {
	
	private List<MemberInviteDetailResp> friends;
	private LayoutInflater mLayoutInflater;
	private Context context;
	private DisplayImageOptions avatarOptions;
	private ImageLoader mImageLoader = ImageLoader.getInstance();

	public ShareFrientAdapter(List<MemberInviteDetailResp> friends, Context _context){
		mLayoutInflater = LayoutInflater.from(_context);
		context = _context;
		this.friends = friends;
		// One placeholder drawable covers an empty URI, a failed load and a load still in
		// progress, and loaded avatars are cached both in memory and on disk.
		avatarOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.dada_txl_img)
		.showImageOnFail(R.drawable.dada_txl_img) 
		.showImageOnLoading(R.drawable.dada_txl_img) 
		.cacheOnDisk(true)
		.cacheInMemory(true)
		.build(); 
		// ImageLoader is a process-wide singleton, so each new adapter calls init on the same
		// instance.
		mImageLoader.init(ImageLoaderConfiguration.createDefault(_context));
	}

	@Override
	public int getCount() {
		// A null list and an empty list both give zero rows.
		return (friends != null && friends.size() != 0) ? friends.size():0;
	}

	@Override
	public MemberInviteDetailResp getItem(int position) {
		// Returns null only for a null or empty list; a position outside a non-empty list still
		// throws from List.get.
		return (friends != null && friends.size() != 0) ? friends.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so it does not stay with a record if the list is
		// reordered.
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Together with isEnabled returning false for every position, this marks all rows as not
		// clickable.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 ViewHolder holder = null;
		if (convertView == null) {  
		   // Inflated without a parent, so the root layout parameters in the row layout are not
		   // applied.
		   convertView = mLayoutInflater.inflate(R.layout.dada_sharelist_item, null);
		   holder = new ViewHolder();
			holder.nick_name = (TextView) convertView.findViewById(R.id.nick_name_txt);
			holder.photo = (XCRoundImageView) convertView.findViewById(R.id.friendPhoto);
			holder.politeImg = (XCRoundImageView) convertView.findViewById(R.id.politeImg);
			holder.status = (TextView) convertView.findViewById(R.id.polite_status);
		    convertView.setTag(holder);
		} else {
		    holder = (ViewHolder) convertView.getTag();
		}
		// The list is read directly; this is reached only after getCount returned a nonzero count,
		// so friends is non-null here.
		MemberInviteDetailResp info= friends.get(position);
		holder.nick_name.setText(info.inviteeName);
		// Both branches set the text, color and icon visibility because a recycled row still
		// carries the previous row's styling.
		if(!info.isSent) {
			holder.status.setText(info.couponDesc);
			holder.status.setTextColor(context.getResources().getColor(R.color.text_content));
			holder.politeImg.setVisibility(View.GONE);
		}else {
			holder.status.setText(info.couponDesc);
			holder.status.setTextColor(context.getResources().getColor(R.color.share_txt_color));
			holder.politeImg.setVisibility(View.VISIBLE);
		}
		// An empty or null imgUrl shows the placeholder set up in the constructor.
		mImageLoader.displayImage(info.imgUrl, holder.photo, avatarOptions);
		return convertView;
	}
	
	/**
	 * Caches a row's four child views so findViewById runs only when a row is first inflated.
	 */
	private final class ViewHolder {
		private TextView nick_name;
		private XCRoundImageView photo ;
		private XCRoundImageView politeImg;
		private TextView status;
	}
}
