/*
 * Reuses the parent input dialog, supplying only a complaint title resource and a deliver hook
 * that passes the entered text to the delegate's doSureComplainOther.
 */
package com.velvafen.rental.view;

import android.content.Context;

import com.velvafen.rental.R;

/**
 * 输入“其他”投诉原因。确定把输入的内容交给Delegate.doSureComplainOther；取消交空串，撤销“其他”的选择
 */
public class ComplainOtherDialog extends BillDisputeOtherDialog {

	public ComplainOtherDialog(Context context) {
		super(context);
	}

	@Override
	protected int getTitleRes() {
		return R.string.vw_other_complain;
	}

	@Override
	protected void deliver(String other) {
		mDelegate.doSureComplainOther(other);
	}
}
