/*
 * Shows messages one per row, with title, send time and content. The backing list lives only in
 * mListMsgs. setListMsgs replaces it, while getListMsgs hands out that same list, so callers can
 * append to it in place before refreshing. getCount, getItem and getView all read the current
 * list.
 */
package com.velvafen.rental.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velvafen.rental.R;
import com.velvafen.rental.bean.MsgBean;
import com.velvafen.rental.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Message rows (title, sent time, content) read from mListMsgs; callers replace the list with
 * setListMsgs or append to getListMsgs().
 */
public class MsgAdapter extends ArrayAdapter<MsgBean> {

	/**
	 * Starts as an empty list, so getListMsgs can be appended to before any setListMsgs call.
	 */
	private List<MsgBean> mListMsgs = new ArrayList<MsgBean>();
	private int mResID;
	private LayoutInflater mInflater;

	public MsgAdapter(Context context, int resource) {
		super(context, resource);
		mResID = resource;
		mInflater = LayoutInflater.from(context);
	}

	public void setListMsgs(List<MsgBean> listMsgs) {
		mListMsgs = listMsgs;
	}

	public List<MsgBean> getListMsgs() {
		return mListMsgs;
	}

	@Override
	public int getCount() {
		// Returns zero rather than failing, because setListMsgs may be given null.
		return mListMsgs == null ? 0 : mListMsgs.size();
	}

	@Override
	public MsgBean getItem(int position) {
		return mListMsgs.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row looks up its text views once and keeps them in its tag, and a recycled row
		// reads them back.
		if (convertView == null) {
			convertView = mInflater.inflate(mResID, null);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_msg_title);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_msg_time);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_msg_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MsgBean msg = mListMsgs.get(position);
		holder.tvTitle.setText(msg.title);
		// sentTime is read as epoch milliseconds and shown to the minute in the device's time
		// zone.
		holder.tvTime.setText(CommonUtils.getFormatDate("yyyy-MM-dd HH:mm", new Date(msg.sentTime)));
		holder.tvContent.setText(msg.content);
		return convertView;
	}

	private final class ViewHolder {
		private TextView tvTitle;
		private TextView tvTime;
		private TextView tvContent;
	}
}
