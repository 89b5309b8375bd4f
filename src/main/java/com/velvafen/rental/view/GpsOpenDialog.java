/*
 * Confirm dialog telling the user GPS is off. The confirm button is relabelled to go to settings;
 * it dismisses the dialog and starts the system location settings screen, while cancel only
 * dismisses.
 */
package com.velvafen.rental.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.velvafen.rental.R;

/**
 * GPS未开启的提示：“去设置”打开系统的位置设置
 */
public class GpsOpenDialog extends AlertDialog {

	/**
	 * Kept so the click handler can start the settings activity; it is the context passed to the
	 * constructor.
	 */
	private Context mContext;

	public GpsOpenDialog(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_vw_confirm);
		((TextView) findViewById(R.id.tv_vw_msg)).setText(R.string.vw_gps_not_open);
		TextView tvSure = (TextView) findViewById(R.id.tv_sure);
		tvSure.setText(R.string.vw_go_setting);
		tvSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		});
		findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
