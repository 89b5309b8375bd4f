/*
 * Hosts two swipeable pages of MessageFragment, one for order messages and one for system
 * messages, under a pair of text tabs. The page order in `list` (ORDER first, SYSTEM second) is
 * what ties a tab to a pager index: clicking a tab jumps the pager to index 0 or 1 and restyles
 * the tabs. Swiping is tracked by the page-change listener, which stores the selected index in
 * mCurrIndex and restyles the tabs from it while scrolling. Leaving the screen returns a result
 * that identifies this activity to its caller.
 */
package com.velvafen.rental.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvafen.rental.R;
import com.velvafen.rental.activity.BaseActivity;
import com.velvafen.rental.app.YongdaApp;
import com.velvafen.rental.fragment.MessageFragment;
import com.velvafen.rental.utils.PreferenceHelper;

import java.util.ArrayList;

/**
 * 
 * 功能说明:消息栏下单次推送和系统推送
 * 
 */

public class MessageActivity extends BaseActivity {

  /**
   * Kind codes passed to MessageFragment.newInstance to choose which message category a page
   * shows.
   */
  public interface MsgKind {
    public static final int ORDER = 1;
    public static final int SYSTEM = 2;
  }

  private ImageView ivBack;
  private TextView tvOrderInfo;
  private TextView tvSystemInfo;
  private ViewPager viewPager;

  /**
   * Holds the fragments in page order; MyAdapter serves them straight from here, so index 0 is
   * orders and 1 is system.
   */
  ArrayList<Fragment> list = new ArrayList<Fragment>();

  /**
   * Index of the last selected page; set in onPageSelected and read in onPageScrolled to pick the
   * highlighted tab.
   */
  private int mCurrIndex = 0;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_message);
    YongdaApp.mapActivitys.put("MessageActivity", this);
    initView();
  }

  private void initView() {
    // The current time is handed to PreferenceHelper with the flag true on every open of this
    // screen, before any views are set up.
    PreferenceHelper.getMsgRefreshTime(true, System.currentTimeMillis());
    ivBack = (ImageView) findViewById(R.id.imageView_back);
    ivBack.setOnClickListener(new ViewItemClick());
    tvOrderInfo = (TextView) findViewById(R.id.tv_order_info);
    tvOrderInfo.setOnClickListener(new ViewItemClick());
    tvSystemInfo = (TextView) findViewById(R.id.tv_system_info);
    tvSystemInfo.setOnClickListener(new ViewItemClick());

    viewPager = (ViewPager) findViewById(R.id.vp_ar);

    list.add(MessageFragment.newInstance(MsgKind.ORDER));
    list.add(MessageFragment.newInstance(MsgKind.SYSTEM));

    MyAdapter adapter = new MyAdapter(getSupportFragmentManager());
    viewPager.setAdapter(adapter);
    viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    adapter.notifyDataSetChanged();
  }

  /**
   * menu must be non-null. "order" highlights only the order tab and "system" only the system tab;
   * any other value leaves both tabs in the off style.
   */
  public void setMenuStatus(String menu) {
    if (menu.equals("order")) {
      tvOrderInfo.setBackgroundResource(R.drawable.menu_on);
      tvOrderInfo.setTextColor(getResources().getColor(R.color.main_tone));
    } else {
      tvOrderInfo.setBackgroundResource(R.drawable.menu_off);
      tvOrderInfo.setTextColor(getResources().getColor(R.color.dark_black));
    }
    if (menu.equals("system")) {
      tvSystemInfo.setBackgroundResource(R.drawable.menu_on);
      tvSystemInfo.setTextColor(getResources().getColor(R.color.main_tone));
    } else {
      tvSystemInfo.setBackgroundResource(R.drawable.menu_off);
      tvSystemInfo.setTextColor(getResources().getColor(R.color.dark_black));
    }
  }

  private class ViewItemClick implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      if (v.getId() == ivBack.getId()) {
        doBack();
      } else if (v.getId() == tvOrderInfo.getId()) {
        // Pager indexes here must match the order the fragments were added in initView.
        viewPager.setCurrentItem(0);
        setMenuStatus("order");
      } else if (v.getId() == tvSystemInfo.getId()) {
        viewPager.setCurrentItem(1);
        setMenuStatus("system");
      }
    }
  }

  private void doBack() {
    Intent intent = new Intent();
    // The "fromWhere" extra lets the caller tell that the result came from this screen.
    intent.putExtra("fromWhere", "from_message_activity");
    this.setResult(RES_001, intent);
    // The transition is set before finish(), and it slides right-to-left.
    overridePendingTransition(R.anim.trans_right_to_left_in, R.anim.trans_right_to_left_out);
    finish();
  }

  private class MyAdapter extends FragmentPagerAdapter {

    public MyAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int index) {
      // Fragments are created once in initView and returned by index, so the adapter never builds
      // new ones.
      return list.get(index);
    }

    @Override
    public int getCount() {
      return list != null ? list.size() : 0;
    }
  }

  private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      // Tab styling follows mCurrIndex rather than the scroll position, so it changes only after
      // onPageSelected has updated the index.
      if (mCurrIndex == 0) {
        setMenuStatus("order");
      } else if (mCurrIndex == 1) {
        setMenuStatus("system");
      }
    }

    @Override
    public void onPageSelected(int position) {
      mCurrIndex = position;
    }
  }
}
