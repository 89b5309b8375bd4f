/*
 * Measures a ListView at its full content height so it can sit inside a scrolling parent.
 */
package com.velvafen.rental.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在ScrollView里的ListView：按全部列表项的高度测量，不再自己滚动
 */
public class DadaListView extends ListView {

	public DadaListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 fits within the size bits of a MeasureSpec, and AT_MOST with that
		// size lets every row be measured.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
