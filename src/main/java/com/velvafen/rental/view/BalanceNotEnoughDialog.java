/*
 * Builds its content in onCreate from the shared confirm layout, showing the low-balance text and
 * relabelling the sure button for charging. The cancel button only closes the dialog. The delegate
 * must be set with setmDelegate before the user taps the charge button.
 */
package com.velvafen.rental.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velvafen.rental.R;
import com.velvafen.rental.engine.Delegate;

/**
 * 叫车时余额不足的提示。“去充值”交给Delegate.doOnLessBalance处理
 */
public class BalanceNotEnoughDialog extends AlertDialog {

	/** doOnLessBalance的参数：选择了去充值 */
	private static final int LESS_BALANCE_CHARGE = 1;

	private Delegate mDelegate;

	public BalanceNotEnoughDialog(Context context) {
		super(context);
	}

	public void setmDelegate(Delegate mDelegate) {
		this.mDelegate = mDelegate;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_vw_confirm);
		((TextView) findViewById(R.id.tv_vw_msg)).setText(R.string.vw_balance_not_enough);
		TextView tvSure = (TextView) findViewById(R.id.tv_sure);
		tvSure.setText(R.string.vw_go_charge);
		tvSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed first, so whatever the delegate opens next doesn't
				// appear under it.
				dismiss();
				// The delegate must be set by now, or this line fails with a NullPointerException.
				mDelegate.doOnLessBalance(LESS_BALANCE_CHARGE);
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
