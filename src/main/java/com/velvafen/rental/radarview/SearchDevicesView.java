/*
 * Draws a radar: three concentric circles and, while searching, a translucent sweep that turns by
 * DEGREE_STEP each frame. The animation drives itself: each onDraw in searching mode schedules the
 * next redraw after FRAME_DELAY, so setSearching(false) stops it at the next frame.
 */
package com.velvafen.rental.radarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.velvafen.rental.R;

/**
 * 派单时的雷达扫描动画：几圈同心圆，搜索中时一道扇形光束绕圆心旋转
 */
public class SearchDevicesView extends View {

	/** 每帧转过的角度 */
	private static final int DEGREE_STEP = 3;
	/**
	 * At 3 degrees every 30 ms, one full turn takes 120 frames, about 3.6 s.
	 */
	private static final long FRAME_DELAY = 30;

	private boolean isSearching = false;
	private int mDegree = 0;
	private Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mSweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SearchDevicesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCirclePaint.setStyle(Paint.Style.STROKE);
		mCirclePaint.setStrokeWidth(2);
		mCirclePaint.setColor(getResources().getColor(R.color.main_tone));
	}

	public void setSearching(boolean searching) {
		isSearching = searching;
		// Each start or stop begins the sweep again from angle 0.
		mDegree = 0;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Radius is half the shorter side, e.g. a 300x200 view gives rings of about 33, 67 and 100
		// px.
		float radius = Math.min(cx, cy);
		for (int i = 1; i <= 3; i++) {
			canvas.drawCircle(cx, cy, radius * i / 3, mCirclePaint);
		}
		if (isSearching) {
			int color = mCirclePaint.getColor();
			// The gradient fades from transparent to the ring colour at alpha 160, and the canvas
			// rotation turns that bright edge.
			mSweepPaint.setShader(new SweepGradient(cx, cy, Color.TRANSPARENT,
					Color.argb(160, Color.red(color), Color.green(color), Color.blue(color))));
			canvas.save();
			canvas.rotate(mDegree, cx, cy);
			canvas.drawCircle(cx, cy, radius, mSweepPaint);
			canvas.restore();
			mDegree = (mDegree + DEGREE_STEP) % 360;
			postInvalidateDelayed(FRAME_DELAY);
		}
	}
}
