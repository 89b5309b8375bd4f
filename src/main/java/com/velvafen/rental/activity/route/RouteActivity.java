/*
 * Shows two RouteFragment pages, made with arguments 1 and 2, in a ViewPager under two tab labels,
 * the first for the current trip and the second for history. Tapping a label moves the pager and
 * restyles the labels through setMenuStatus. Swiping records the chosen page in mCurrIndex, and
 * the next scroll callback restyles the labels from that index.
 */
package com.velvafen.rental.activity.route;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.velvafen.rental.R;
import com.velvafen.rental.activity.BaseActivity;
import com.velvafen.rental.app.YongdaApp;
import com.velvafen.rental.fragment.RouteFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 当前行程以及历史行程
 */
public class RouteActivity extends BaseActivity {
	private ImageView ivBack;
	Context mContext;
	private ViewPager viewPager;
	MyAdapter adapter;
	ArrayList<Fragment> list = new ArrayList<Fragment>();
	private TextView tvCurrentRoute;
	private TextView tvHistroyRoute;
	/**
	 * Index of the last selected page, 0 for current and 1 for history; written by onPageSelected
	 * and read by onPageScrolled.
	 */
	private int mCurrIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route);
		YongdaApp.mapActivitys.put("RouteActivity", RouteActivity.this);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(mContext);
		MobclickAgent.onResume(mContext);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(mContext);
		MobclickAgent.onPause(mContext);
	}

	private void initView() {
		mContext = this;
		ivBack = (ImageView) findViewById(R.id.imageView_back);
		ivBack.setOnClickListener(new ViewItemClick());
		viewPager = (ViewPager) findViewById(R.id.vp_ar);
		// Insertion order fixes the page indices: the click handler below uses 0 for this page and
		// 1 for the next.
		list.add(RouteFragment.newInstance(1));
		list.add(RouteFragment.newInstance(2));
		tvCurrentRoute = (TextView) findViewById(R.id.tv_current_route);
		tvCurrentRoute.setOnClickListener(new ViewItemClick());
		tvHistroyRoute = (TextView) findViewById(R.id.tv_histroy_route);
		tvHistroyRoute.setOnClickListener(new ViewItemClick());
		// The adapter reads the list built above, so the fragments must be added before the pager
		// is given the adapter.
		adapter = new MyAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		adapter.notifyDataSetChanged();
	}

	private void doBack() {
		RouteActivity.this.finish();
		RouteActivity.this.overridePendingTransition(
				R.anim.trans_right_to_left_in, R.anim.trans_right_to_left_out);
	}

	/**
	 * Exactly one label is highlighted for "current" or "histroy"; any other value leaves both
	 * labels off. Callers must use the same spelling.
	 */
	public void setMenuStatus(String menuType) {
		if ("current".equals(menuType)) {
			tvCurrentRoute.setBackgroundResource(R.drawable.menu_on);
			tvCurrentRoute.setTextColor(mContext.getResources().getColor(
					R.color.main_tone));
		} else {
			tvCurrentRoute.setBackgroundResource(R.drawable.menu_off);
			tvCurrentRoute.setTextColor(mContext.getResources().getColor(
					R.color.dark_black));
		}
		if ("histroy".equals(menuType)) {
			tvHistroyRoute.setBackgroundResource(R.drawable.menu_on);
			tvHistroyRoute.setTextColor(mContext.getResources().getColor(
					R.color.main_tone));
		} else {
			tvHistroyRoute.setBackgroundResource(R.drawable.menu_off);
			tvHistroyRoute.setTextColor(mContext.getResources().getColor(
					R.color.dark_black));
		}
	}

	@Override
	public void onBackPressed() {
		doBack();
		super.onBackPressed();
	}

	private class ViewItemClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.getId() == ivBack.getId()) {
				doBack();
			} else if (v.getId() == tvCurrentRoute.getId()) {
				// The pager moves to the page and the labels are restyled at once, without waiting
				// for the page callbacks.
				viewPager.setCurrentItem(0);
				setMenuStatus("current");
			} else if (v.getId() == tvHistroyRoute.getId()) {
				viewPager.setCurrentItem(1);
				setMenuStatus("histroy");
			}
		}

	}

	private class MyAdapter extends FragmentPagerAdapter {

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int index) {
			// Returns the instances kept in list rather than new ones, so each page keeps one
			// fragment object.
			return list.get(index);
		}

		@Override
		public int getCount() {
			return list.size();
		}

	}

	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Restyles on every scroll frame from the last selected index, not from position, so
			// during a swipe the highlight switches only after onPageSelected has changed
			// mCurrIndex.
			if (mCurrIndex == 0) {
				setMenuStatus("current");
			} else if (mCurrIndex == 1) {
				setMenuStatus("histroy");
			}
		}

		@Override
		public void onPageSelected(int position) {
			mCurrIndex = position;
		}

	}
}
