/*
 * Draws a vertical wheel of adapter items that the user drags or flings to pick one. Drags and
 * flings both feed doScroll, which adds pixels to scrollingOffset and moves currentItem one step
 * each time the offset passes an item height. A fling runs through the Scroller and reaches
 * doScroll from computeScroll. When the finger lifts with no scroller running, or when a fling
 * ends, justify snaps the offset to an item. currentItem changes only in setCurrentItem, which
 * notifies the listeners.
 */
package com.velvafen.rental.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：显示适配器中的若干项，上下拖动或快速滑动选择，松手后对齐到最近的一项
 */
public class WheelView extends View {
	/** 可见的项数 */
	private static final int VISIBLE_ITEMS = 5;

	/** 文字大小（像素），由使用者按屏幕密度设置 */
	public int TEXT_SIZE = 24;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private boolean isCyclic = false;
	private String label;

	/** 当前项相对于中心的偏移（像素），向下为正 */
	private int scrollingOffset = 0;
	/**
	 * The last Scroller Y already passed to doScroll, so computeScroll applies only the new part.
	 * It is reset to 0 before each fling or justify scroll.
	 */
	private int lastScrollY;
	private Scroller scroller;
	private GestureDetector gestureDetector;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				// The fling starts at 0 with no limits in Y, so doScroll and its clamp at the ends
				// decide where the wheel stops.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
				invalidate();
				return true;
			}
		});
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public String getCurrentItemStr() {
		return adapter.getItem(currentItem);
	}

	public int getItemCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	/**
	 * 选中某项；循环模式下越界的序号会绕回，非循环模式下越界则忽略。选中项改变时通知监听器
	 */
	public void setCurrentItem(int index) {
		int count = getItemCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			// Wraps any negative or large index: with 10 items, -1 becomes 9 and 23 becomes 3.
			index = (index % count + count) % count;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getItemHeight() {
		return TEXT_SIZE * 2;
	}

	/**
	 * 按像素滚动：每滚过一项的高度，当前项就移动一项
	 */
	private void doScroll(int delta) {
		int count = getItemCount();
		if (count == 0) {
			return;
		}
		int itemHeight = getItemHeight();
		scrollingOffset += delta;
		// With 48 px rows, item 5 and an offset that reaches 100, steps is 2 because integer
		// division truncates toward zero. pos is then 3 and the leftover offset is 4, so a
		// downward drag moves to lower indexes.
		int steps = scrollingOffset / itemHeight;
		int pos = currentItem - steps;
		if (isCyclic) {
			pos = (pos % count + count) % count;
		} else if (pos < 0) {
			// When the wheel is not cyclic and goes past the top, only currentItem steps are
			// taken, so the leftover offset stays positive and is then capped.
			steps = currentItem;
			pos = 0;
		} else if (pos >= count) {
			// Past the bottom, steps becomes just negative enough to land on the last item, and
			// the negative leftover is capped below.
			steps = currentItem - count + 1;
			pos = count - 1;
		}
		int offset = scrollingOffset;
		setCurrentItem(pos);
		scrollingOffset = offset - steps * itemHeight;
		// 到了两端时最多多拉出一项的高度
		if (scrollingOffset > itemHeight) {
			scrollingOffset = itemHeight;
		} else if (scrollingOffset < -itemHeight) {
			scrollingOffset = -itemHeight;
		}
		invalidate();
	}

	/**
	 * 对齐到最近的一项
	 */
	private void justify() {
		int itemHeight = getItemHeight();
		int move = -scrollingOffset;
		// At a non-cyclic end pulled outward, the wheel always springs back to offset 0, since
		// there is no neighbour to move to.
		boolean atTop = !isCyclic && currentItem == 0 && scrollingOffset > 0;
		boolean atBottom = !isCyclic && currentItem == getItemCount() - 1 && scrollingOffset < 0;
		if (!atTop && !atBottom) {
			// Past half a row the wheel finishes the step. With 48 px rows, an offset of 30 moves
			// 18 more, so doScroll reaches 48 and steps one item, while an offset of 20 moves back
			// by 20.
			if (scrollingOffset > itemHeight / 2) {
				move = itemHeight - scrollingOffset;
			} else if (scrollingOffset < -itemHeight / 2) {
				move = -itemHeight - scrollingOffset;
			}
		}
		if (move != 0) {
			lastScrollY = 0;
			// A 300 ms snap that computeScroll feeds to doScroll like a fling. When it ends,
			// justify runs again and finds nothing to move.
			scroller.startScroll(0, 0, 0, move, 300);
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			doScroll(y - lastScrollY);
			lastScrollY = y;
			if (scroller.isFinished()) {
				justify();
			}
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return true;
		}
		gestureDetector.onTouchEvent(event);
		// When a fling is running, snapping is left to computeScroll, so it happens only after the
		// fling stops.
		if (event.getAction() == MotionEvent.ACTION_UP && scroller.isFinished()) {
			justify();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		paint.setTextSize(TEXT_SIZE);
		int maxLength = adapter == null ? 2 : adapter.getMaximumLength();
		float width = paint.measureText("0") * (maxLength + 2);
		if (label != null) {
			width += paint.measureText(label);
		}
		setMeasuredDimension(resolveSize((int) width, widthMeasureSpec),
				resolveSize(getItemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getItemCount();
		if (count == 0) {
			return;
		}
		int itemHeight = getItemHeight();
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		paint.setTextSize(TEXT_SIZE);
		paint.setTextAlign(Paint.Align.CENTER);

		// 中心选中区的上下两条线
		paint.setColor(Color.LTGRAY);
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);

		float baseline = (paint.descent() + paint.ascent()) / 2;
		// Draws one extra row on each side (three, with five visible items) so a row sliding in
		// from an edge is drawn before it is fully inside.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (isCyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			float y = centerY + i * itemHeight + scrollingOffset;
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			canvas.drawText(adapter.getItem(index), centerX, y - baseline, paint);
		}

		if (label != null) {
			paint.setColor(Color.BLACK);
			paint.setTextAlign(Paint.Align.LEFT);
			float textWidth = paint.measureText(adapter.getItem(currentItem));
			canvas.drawText(label, centerX + textWidth / 2 + TEXT_SIZE / 4f, centerY - baseline, paint);
		}
	}
}
