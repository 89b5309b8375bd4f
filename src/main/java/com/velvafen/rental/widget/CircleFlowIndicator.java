/*
 * Draws one dot per count the ViewFlow reports and highlights the dot for its current position.
 * The ViewFlow links itself in through setViewFlow and invalidates this view after each reload.
 */
package com.velvafen.rental.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 轮播的圆点指示器：ViewFlow每页一个圆点，当前页的圆点为白色实心
 */
public class CircleFlowIndicator extends View {

	private ViewFlow mViewFlow;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	void setViewFlow(ViewFlow viewFlow) {
		mViewFlow = viewFlow;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Dots have a 4 dp radius and a 16 dp pitch, so 3 dots measure 48 dp wide and 16 dp high.
		float radius = getResources().getDisplayMetrics().density * 4;
		int count = mViewFlow == null ? 0 : mViewFlow.getViewsCount();
		setMeasuredDimension(resolveSize((int) (count * radius * 4), widthMeasureSpec),
				resolveSize((int) (radius * 4), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mViewFlow == null || mViewFlow.getViewsCount() == 0) {
			return;
		}
		int count = mViewFlow.getViewsCount();
		float radius = getResources().getDisplayMetrics().density * 4;
		float space = radius * 4;
		// 圆点整体居中
		float left = (getWidth() - space * count) / 2 + space / 2;
		float centerY = getHeight() / 2f;
		// The position is taken modulo the dot count, so with 3 dots position 4 lights dot 1.
		int current = mViewFlow.mCurrentPosition % count;
		for (int i = 0; i < count; i++) {
			// 0x80FFFFFF is white at half alpha.
			mPaint.setColor(i == current ? Color.WHITE : 0x80FFFFFF);
			canvas.drawCircle(left + i * space, centerY, radius, mPaint);
		}
	}
}
