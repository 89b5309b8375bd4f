/*
 * Confirm dialog for removing the bound credit card. The confirm button is relabelled as remove
 * binding; it dismisses the dialog and asks the delegate to unbind, while cancel only dismisses.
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
 * 解除信用卡绑定的确认。确定后由Delegate.doRemoveBindCC发出解绑请求
 */
public class RemoveCCBindDialog extends AlertDialog {

	/**
	 * Must be set through setDelegate before the confirm button is tapped, since the click handler
	 * calls it directly.
	 */
	private Delegate mDelegate;

	public RemoveCCBindDialog(Context context) {
		super(context);
	}

	public void setDelegate(Delegate delegate) {
		mDelegate = delegate;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_vw_confirm);
		((TextView) findViewById(R.id.tv_vw_msg)).setText(R.string.vw_sure_remove_bind);
		TextView tvSure = (TextView) findViewById(R.id.tv_sure);
		tvSure.setText(R.string.vw_remove_bind);
		tvSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissed first, so the dialog is gone before the unbind request starts.
				dismiss();
				// false：不是回调，发出解绑请求
				mDelegate.doRemoveBindCC(false, "");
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
