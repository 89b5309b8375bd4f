/*
 * Builds a text-input dialog whose title and delivery are the hooks getTitleRes and deliver, so a
 * subclass can reuse the layout for another kind of "other" text. Each button dismisses the dialog
 * first and then delivers exactly once, so the delegate hears back on every press.
 */
package com.velvafen.rental.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velvafen.rental.R;
import com.velvafen.rental.engine.Delegate;

/**
 * 输入“其他”账单异议。确定把输入的内容交给Delegate.doSureDisputeOther；取消交空串，撤销“其他”的选择
 */
public class BillDisputeOtherDialog extends AlertDialog {

	protected Delegate mDelegate;

	public BillDisputeOtherDialog(Context context) {
		super(context);
	}

	public void setDelegate(Delegate delegate) {
		mDelegate = delegate;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_vw_input_other);
		((TextView) findViewById(R.id.tv_vw_title)).setText(getTitleRes());
		final EditText etContent = (EditText) findViewById(R.id.et_vw_content);
		findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// Trimmed, so input of only spaces arrives as an empty string, just as a cancel
				// does.
				deliver(etContent.getText().toString().trim());
			}
		});
		findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				deliver("");
			}
		});
	}

	/**
	 * Overridable, so a subclass can change the title without changing onCreate.
	 */
	protected int getTitleRes() {
		return R.string.vw_other_dispute;
	}

	protected void deliver(String other) {
		// mDelegate must be set through setDelegate before either button is pressed.
		mDelegate.doSureDisputeOther(other);
	}
}
