/*
 * Abstract confirm dialog for cancelling an order. onCreate sets the message and both button
 * labels, then hands the window to initSetting, where a subclass attaches the button listeners.
 */
package com.velvafen.rental.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.velvafen.rental.R;

/**
 * 确认取消订单的对话框。两个按钮（R.id.tv_sure、R.id.tv_cancel）由使用者在initSetting中设置监听
 */
public abstract class SureCancleOrderDialog extends AlertDialog {

	public SureCancleOrderDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_vw_confirm);
		((TextView) findViewById(R.id.tv_vw_msg)).setText(R.string.vw_sure_cancel_order);
		((TextView) findViewById(R.id.tv_sure)).setText(R.string.vw_cancel_order);
		((TextView) findViewById(R.id.tv_cancel)).setText(R.string.vw_not_cancel_order);
		// Called last in onCreate, after setContentView, so the buttons exist when the subclass
		// looks them up.
		initSetting(getWindow());
	}

	public abstract void initSetting(Window window);
}
