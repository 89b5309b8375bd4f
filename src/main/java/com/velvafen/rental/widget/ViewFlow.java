/*
 * Pages horizontally through adapter views laid side by side, each one view width wide. loadViews
 * builds the window of loaded pages around mCurrentPosition and scrolls to the current one. A
 * swipe or the auto-flow timer calls snapToScreen to animate the scroll. When the animation ends,
 * computeScroll makes the target the new current position and reloads the window. The timer
 * reposts itself on a Handler until the view is detached.
 */
package com.velvafen.rental.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向翻页的轮播控件：按适配器逐页显示，可左右滑动，也可按时间间隔自动翻到下一页。
 * 当前页两侧各保留mSideBuffer页；指示器画出的圆点个数也取mSideBuffer（首页设为图片张数）。
 */
public class ViewFlow extends AdapterView<Adapter> {

	/**
	 * Horizontal speed, in pixels per second, above which a release turns to the neighbouring page
	 * instead of the nearest one.
	 */
	private static final int SNAP_VELOCITY = 1000;

	private Adapter mAdapter;
	private int mSideBuffer = 2;
	/** 当前页在适配器中的位置 */
	int mCurrentPosition = 0;
	/** 已加载的各页，从适配器位置mFirstPosition开始 */
	private List<View> mLoadedViews = new ArrayList<View>();
	/**
	 * Adapter position of the first loaded view; a loaded index is always position minus
	 * mFirstPosition.
	 */
	private int mFirstPosition = 0;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private float mLastMotionX;
	/**
	 * mIsBeingDragged makes onInterceptTouchEvent take the gesture from the children, and
	 * mIsTouching pauses the timer while a finger is down.
	 */
	private boolean mIsBeingDragged = false;
	private boolean mIsTouching = false;
	/** 滚动结束时要切换到的已加载页下标，-1表示没有 */
	private int mNextScreen = -1;

	private CircleFlowIndicator mIndicator;

	private long mTimeSpan = 3000;
	private Handler mHandler = new Handler();
	private Runnable mAutoFlow = new Runnable() {
		@Override
		public void run() {
			// 手指按住时不翻页
			if (!mIsTouching && mAdapter != null && mCurrentPosition + 1 < mAdapter.getCount()) {
				// The target is the loaded index one past the current page. The check above stops
				// the timer at the last adapter item, so it does not wrap.
				snapToScreen(mCurrentPosition - mFirstPosition + 1);
			}
			mHandler.postDelayed(this, mTimeSpan);
		}
	};

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setmSideBuffer(int sideBuffer) {
		mSideBuffer = sideBuffer;
		loadViews();
	}

	/** 指示器的圆点个数 */
	int getViewsCount() {
		return mSideBuffer;
	}

	public void setFlowIndicator(CircleFlowIndicator indicator) {
		mIndicator = indicator;
		mIndicator.setViewFlow(this);
	}

	public void setTimeSpan(long timeSpan) {
		mTimeSpan = timeSpan;
	}

	public void startAutoFlowTimer() {
		mHandler.removeCallbacks(mAutoFlow);
		mHandler.postDelayed(mAutoFlow, mTimeSpan);
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		mCurrentPosition = 0;
		loadViews();
	}

	@Override
	public View getSelectedView() {
		int index = mCurrentPosition - mFirstPosition;
		return index < mLoadedViews.size() ? mLoadedViews.get(index) : null;
	}

	@Override
	public void setSelection(int position) {
		mScroller.forceFinished(true);
		mNextScreen = -1;
		mCurrentPosition = position;
		loadViews();
	}

	/**
	 * 重新加载当前页及两侧的页，并滚到当前页
	 */
	private void loadViews() {
		removeAllViewsInLayout();
		mLoadedViews.clear();
		if (mAdapter != null && mAdapter.getCount() > 0) {
			// With 10 items, mSideBuffer 2 and position 5, pages 3 to 7 are loaded and the current
			// one is at index 2; at position 0 only pages 0 to 2 are loaded.
			mFirstPosition = Math.max(0, mCurrentPosition - mSideBuffer);
			int last = (int) Math.min((long) mAdapter.getCount() - 1, (long) mCurrentPosition + mSideBuffer);
			for (int pos = mFirstPosition; pos <= last; pos++) {
				View child = mAdapter.getView(pos, null, this);
				LayoutParams params = child.getLayoutParams();
				if (params == null) {
					params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(child, -1, params, true);
				mLoadedViews.add(child);
			}
		}
		requestLayout();
		// getWidth() is 0 before the first layout, so onLayout repeats this scroll once the width
		// is known.
		scrollTo((mCurrentPosition - mFirstPosition) * getWidth(), 0);
		if (mIndicator != null) {
			mIndicator.invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, heightMeasureSpec);
			height = Math.max(height, child.getMeasuredHeight());
		}
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Page i is placed i widths to the right, so scrolling by whole widths shows exactly
			// one page.
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		if (mScroller.isFinished()) {
			scrollTo((mCurrentPosition - mFirstPosition) * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mLastMotionX = ev.getX();
			// A down that arrives while a scroll is running is taken at once, so the user can
			// catch a moving page.
			mIsBeingDragged = !mScroller.isFinished();
			mIsTouching = true;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE
				&& Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
			mIsBeingDragged = true;
		} else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			mIsTouching = false;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			mLastMotionX = x;
			mIsTouching = true;
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaX = (int) (mLastMotionX - x);
			mLastMotionX = x;
			int maxScroll = (mLoadedViews.size() - 1) * getWidth();
			// The drag is clamped to the first and last loaded pages. deltaX is positive when the
			// finger moves left, which scrolls towards later pages.
			scrollTo(Math.max(0, Math.min(maxScroll, getScrollX() + deltaX)), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocityX = mVelocityTracker.getXVelocity();
			// Picks the nearest page by centre: with a 400 px width and scrollX 620, (620 + 200) /
			// 400 gives 2. Math.max guards against a zero width.
			int screen = (getScrollX() + getWidth() / 2) / Math.max(1, getWidth());
			int current = mCurrentPosition - mFirstPosition;
			// A positive X velocity, a swipe to the right, goes back one page and a negative one
			// goes forward, each only if that neighbour is loaded.
			if (velocityX > SNAP_VELOCITY && current > 0) {
				screen = current - 1;
			} else if (velocityX < -SNAP_VELOCITY && current < mLoadedViews.size() - 1) {
				screen = current + 1;
			}
			snapToScreen(screen);
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mIsBeingDragged = false;
			mIsTouching = false;
			break;
		}
		return true;
	}

	/**
	 * 滚到已加载的第screen页，滚完后以它为当前页重新加载两侧
	 */
	private void snapToScreen(int screen) {
		if (screen < 0 || screen >= mLoadedViews.size()) {
			return;
		}
		mNextScreen = screen;
		int delta = screen * getWidth() - getScrollX();
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		} else if (mNextScreen != -1) {
			// The current position changes and the window reloads around it only after the
			// animation ends.
			mCurrentPosition = mFirstPosition + mNextScreen;
			mNextScreen = -1;
			loadViews();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the auto-flow timer so it no longer runs once the view leaves the window.
		mHandler.removeCallbacks(mAutoFlow);
	}
}
