/*
 * Shows a one-button explanation dialog: onCreate fills the shared explain layout's title and
 * message with the CVN2 texts, and the confirm button only dismisses it.
 */
package com.velvafen.rental.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velvafen.rental.R;

/**
 * 说明信用卡CVN2码在哪里
 */
public class CVN2ProblemDialog extends AlertDialog {

	public CVN2ProblemDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, or they find no views.
		setContentView(R.layout.dialog_vw_explain);
		((TextView) findViewById(R.id.tv_vw_title)).setText(R.string.vw_cvn2_title);
		((TextView) findViewById(R.id.tv_vw_msg)).setText(R.string.vw_cvn2_explain);
		findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
