/*
 * A DatePickerDialog that only forwards its constructor arguments, including the theme, to the
 * platform dialog.
 */
package com.velvafen.rental.view;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * 日期选择对话框
 */
public class MyDatePicker extends DatePickerDialog {

	public MyDatePicker(Context context, int theme, OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
		super(context, theme, listener, year, monthOfYear, dayOfMonth);
	}
}
