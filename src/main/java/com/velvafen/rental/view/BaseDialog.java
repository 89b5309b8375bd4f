/*
 * Sizes and places a themed dialog window when it is built. The width, height and gravity go into
 * the window's layout params, so callers pass pixel sizes or constants such as MATCH_PARENT.
 */
package com.velvafen.rental.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

/**
 * 对话框基类：以给定的主题和布局创建，并设置窗口的宽、高和位置
 */
public class BaseDialog extends Dialog {

	public BaseDialog(Context context, int width, int height, int layout, int style, int gravity) {
		super(context, style);
		setContentView(layout);
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = width;
		params.height = height;
		params.gravity = gravity;
		window.setAttributes(params);
	}
}
