/*
 * Toast subclass whose showToast inflates a custom layout, writes the message into its tv_toast
 * view and shows it for the long duration near the bottom edge.
 */
package com.velvafen.rental.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velvafen.rental.R;

public class CustomToast extends Toast{

	private Context context = null;

	public CustomToast(Context context) {
		super(context);
		
		this.context = context;
	}

	public void showToast(String msg) {

		View layout = LayoutInflater.from(context).inflate(
				R.layout.dada_laylout_customtoast, null);

		TextView text = (TextView) layout.findViewById(R.id.tv_toast);
		text.setText(msg);

		// Gravity BOTTOM with a y offset of 90 lifts the toast 90 pixels above the bottom.
		this.setGravity(Gravity.BOTTOM, 0, 90);
		//设置持续时间长 
		this.setDuration(Toast.LENGTH_LONG);
		this.setView(layout);
		this.show();
	}
}
