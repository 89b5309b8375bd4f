/*
 * Supplies image rows from a list of URLs given at construction, for a view that scrolls
 * endlessly. getCount reports a huge count once there are two or more URLs, and getView wraps each
 * position back into the list. Each row passes its URL to a SmartImageView together with a
 * built-in drawable resource.
 */
package com.velvafen.rental.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velvafen.rental.R;
import com.velvafen.rental.widget.SmartImageView;

import java.util.List;

public class ImageAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private Context mContext;
	private List<String> urls;
	public static final String ADV_0_URL = "http://img1.niutuku.com/hd/1308/18/18-niutuku.com-233968.jpg";
	private static final String ADV_1_URL = "http://www.mmltw.com/data/attachment/forum/201406/04/123031z7j7v4vv4kpv4p7v.jpg";
	private static final String ADV_2_URL = "http://www.mmltw.com/data/attachment/forum/201406/01/094148g3xxex3meewoxwzc.jpg";
	private static final String ADV_3_URL = "http://pic13.nipic.com/20110312/420697_184526969000_2.jpg";
	private static final String ADV_4_URL = "http://pic13.nipic.com/20110317/6901455_132737346198_2.jpg";

	public ImageAdapter(Context cx, List<String> urls){
		mContext = cx;
		mInflater = (LayoutInflater) cx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.urls = urls;
	}
	
	@Override
	public int getCount() {
		// With 0 or 1 URLs, one row is reported. With 3 URLs, the count is 2147483647, so
		// positions run far past the list size.
		return urls.size() == 0 || urls.size() == 1 ? 1 : Integer.MAX_VALUE;// getCount()这里返回一个较大的值，使循环滚动。
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the URL.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
            // Always inflates the same layout. No holder is kept, so the image view is looked up
            // again on every bind.
            convertView = mInflater.inflate(R.layout.dada_viewflow_image, null);
        }
		SmartImageView image = (SmartImageView)convertView.findViewById(R.id.imgView);

		String url = "";
		if(urls.size() != 0) {
			// Wraps the position into the list: with 3 URLs, position 7 shows urls.get(1). An empty
			// list leaves the URL empty.
			url = urls.get(position % urls.size());
		}
		image.setImageUrl(url,Integer.valueOf(R.drawable.andriod));
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		return convertView;
	}
}
