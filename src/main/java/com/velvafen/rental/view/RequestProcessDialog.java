package com.velvafen.rental.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.velvafen.rental.R;

/**
 * Modal "please wait" dialog shown while a request is running: a spinning ProgressBar and a
 * short text.
 */
public class RequestProcessDialog extends Dialog {

	public RequestProcessDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_request_process);
	}
}
