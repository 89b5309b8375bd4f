/*
 * A TimePickerDialog that only forwards its constructor arguments, theme and 24-hour flag
 * included, to the platform dialog.
 */
package com.velvafen.rental.view;

import android.app.TimePickerDialog;
import android.content.Context;

/**
 * 时间选择对话框
 */
public class MyTimePicker extends TimePickerDialog {

	public MyTimePicker(Context context, int theme, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
		super(context, theme, listener, hourOfDay, minute, is24HourView);
	}
}
