// Stand-in for the SlidingMenu library: a small working replacement. A FrameLayout that, once attached
// to an activity, holds the activity's content with the menu behind it on the left; toggle() slides
// the content to the right (leaving behindOffset of it in view) to show the menu, and back to hide it.
// The menu moves behindScrollScale as far as the content and fades in by fadeDegree.
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int SLIDING_CONTENT = 1;

	private FrameLayout mBehind;
	private View mContent;
	/** Only left menus exist here. */
	private int mMode = LEFT;
	private float mBehindScrollScale;
	private float mFadeDegree;
	private boolean mShowing;

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mBehind.setVisibility(View.INVISIBLE);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
		mMode = mode;
	}

	public void setBehindScrollScale(float scale) {
		mBehindScrollScale = scale;
	}

	/** How much of the content stays in view when the menu shows, in pixels. */
	public void setBehindOffset(int offset) {
		((LayoutParams) mBehind.getLayoutParams()).rightMargin = offset;
		mBehind.requestLayout();
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	/** SLIDING_CONTENT: takes the activity's content view and puts itself in its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		// slideStyle is ignored here: the library's SLIDING_WINDOW, which moves the whole window's
		// content, gets the SLIDING_CONTENT behaviour instead.
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		mContent = contentParent.getChildAt(0);
		contentParent.removeView(mContent);
		addView(mContent);
		contentParent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View menu) {
		mBehind.removeAllViews();
		mBehind.addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Shows the menu if hidden, hides it if shown. */
	public void toggle(boolean animate) {
		mShowing = !mShowing;
		int width = mBehind.getWidth();
		if (mShowing) {
			// from where a closed menu sits
			mBehind.setTranslationX(-width * mBehindScrollScale);
			mBehind.setAlpha(1 - mFadeDegree);
			mBehind.setVisibility(View.VISIBLE);
		}
		long duration = animate ? 250 : 0;
		mBehind.animate().setDuration(duration)
				.translationX(mShowing ? 0 : -width * mBehindScrollScale)
				.alpha(mShowing ? 1 : 1 - mFadeDegree)
				.withEndAction(new Runnable() {
					@Override
					public void run() {
						mBehind.setVisibility(mShowing ? View.VISIBLE : View.INVISIBLE);
					}
				});
		if (mContent != null) {
			mContent.animate().setDuration(duration).translationX(mShowing ? width : 0);
		}
	}
}
