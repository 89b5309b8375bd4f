/*
 * Adds pull-to-refresh to a ListView. A header with a tip line and a last-update line sits above
 * the rows, hidden by a negative top padding equal to its height. onTouchEvent moves the header
 * with a downward drag begun at the top and steps through the states via setState. A release past
 * the header height enters refreshing and calls the OnRefreshListener, and the caller must then
 * call onRefreshComplete to hide the header. When scrolling comes to rest on the last row, the
 * delegate's doLoadMore is called.
 */
package com.velvafen.rental.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velvafen.rental.R;
import com.velvafen.rental.engine.Delegate;
import com.velvafen.rental.utils.PreferenceHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新的ListView：在列表顶部下拉超过表头高度后松手即刷新，表头显示上次更新时间；
 * 滚到列表底部时通过Delegate.doLoadMore加载更多
 */
public class MyListView extends ListView {

	/** 挂在“当前行程”页：表头显示当前行程列表的上次更新时间 */
	private static final int ATTACHED_CURRENT_ROUTES = 2;

	/**
	 * Pull states. setState maps DONE to a hidden header and REFRESHING to a fully shown one,
	 * while the two pulling states keep the padding set by the drag.
	 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	private LinearLayout mHeader;
	private TextView tvTips;
	private TextView tvLastUpdate;
	private int mHeaderHeight;

	private int mState = DONE;
	private boolean isRecording = false;
	private float mStartY;
	private int mAttachedView;

	private OnRefreshListener mRefreshListener;
	private Delegate mDelegate;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeader = new LinearLayout(context);
		mHeader.setOrientation(LinearLayout.VERTICAL);
		mHeader.setGravity(Gravity.CENTER);
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		tvTips = new TextView(context);
		tvTips.setText(R.string.vw_pull_to_refresh);
		tvTips.setPadding(0, padding, 0, 0);
		tvLastUpdate = new TextView(context);
		tvLastUpdate.setTextSize(12);
		tvLastUpdate.setPadding(0, 0, 0, padding);
		mHeader.addView(tvTips);
		mHeader.addView(tvLastUpdate);
		// Measuring with unspecified specs (0) gives the header its natural height, which is
		// needed before it can be hidden.
		mHeader.measure(0, 0);
		// 表头平时藏在列表顶部之上
		mHeaderHeight = mHeader.getMeasuredHeight();
		mHeader.setPadding(0, -mHeaderHeight, 0, 0);
		// The header is added as not selectable, so taps on it are not treated as item clicks.
		addHeaderView(mHeader, null, false);

		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires each time scrolling comes to rest while the last position is visible; that
				// position count includes the header.
				if (scrollState == SCROLL_STATE_IDLE && mDelegate != null
						&& getLastVisiblePosition() == getCount() - 1) {
					mDelegate.doLoadMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	public void setDelegate(Delegate delegate) {
		mDelegate = delegate;
	}

	public void setAttachedView(int attachedView) {
		mAttachedView = attachedView;
		updateLastUpdateTime();
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	/**
	 * 表头显示所挂页面保存的上次更新时间
	 */
	public void updateLastUpdateTime() {
		long time = 0;
		if (mAttachedView == ATTACHED_CURRENT_ROUTES) {
			time = PreferenceHelper.getCurrentRoutesLastUpdateTime(false, 0);
		}
		if (time > 0) {
			String strTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
			tvLastUpdate.setText(getResources().getString(R.string.vw_last_update, strTime));
		} else {
			tvLastUpdate.setText("");
		}
	}

	/**
	 * 刷新完成：收起表头
	 */
	public void onRefreshComplete() {
		// Calling this is the only way out of REFRESHING: onTouchEvent never leaves that state on
		// its own.
		setState(DONE);
		updateLastUpdateTime();
	}

	private void setState(int state) {
		mState = state;
		int top = mHeader.getPaddingTop();
		switch (state) {
		case DONE:
			top = -mHeaderHeight;
			tvTips.setText(R.string.vw_pull_to_refresh);
			break;
		case PULL_TO_REFRESH:
			tvTips.setText(R.string.vw_pull_to_refresh);
			break;
		case RELEASE_TO_REFRESH:
			tvTips.setText(R.string.vw_release_to_refresh);
			break;
		case REFRESHING:
			top = 0;
			tvTips.setText(R.string.vw_refreshing);
			break;
		}
		mHeader.setPadding(0, top, 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (getFirstVisiblePosition() == 0) {
				isRecording = true;
				mStartY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!isRecording && getFirstVisiblePosition() == 0) {
				isRecording = true;
				mStartY = ev.getY();
			}
			if (isRecording && mState != REFRESHING) {
				// 拉动距离按一半计算，拉起来有阻力感
				int distance = (int) (ev.getY() - mStartY) / 2;
				if (distance > 0) {
					mHeader.setPadding(0, distance - mHeaderHeight, 0, 0);
					setState(distance >= mHeaderHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
					setSelection(0);
					// Returning true without calling the superclass keeps the rows from scrolling
					// while the header is pulled, and setSelection(0) holds the top in place.
					return true;
				} else if (mState != DONE) {
					setState(DONE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Up and cancel both end recording. A pull short of the header height snaps back
			// without refreshing.
			isRecording = false;
			if (mState == RELEASE_TO_REFRESH) {
				setState(REFRESHING);
				if (mRefreshListener != null) {
					mRefreshListener.onRefresh();
				}
			} else if (mState == PULL_TO_REFRESH) {
				setState(DONE);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
