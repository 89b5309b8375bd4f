/*
 * Shows the shared explain layout with the card expiry title and message; its single confirm
 * button only dismisses the dialog.
 */
package com.velvafen.rental.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velvafen.rental.R;

/**
 * 说明信用卡有效期在哪里、怎么填
 */
public class ValidDateProblemDialog extends AlertDialog {

	public ValidDateProblemDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Same layout as the CVN2 explanation; only the two text resources differ.
		setContentView(R.layout.dialog_vw_explain);
		((TextView) findViewById(R.id.tv_vw_title)).setText(R.string.vw_valid_date_title);
		((TextView) findViewById(R.id.tv_vw_msg)).setText(R.string.vw_valid_date_explain);
		findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
