/*
 * Exercises the message centre, the paged personal message list and the promotion screens against
 * the seeded tables in server.db. Each test calls loggedIn(), opens screens through open(), and
 * calls settle() or awaitUntil() before asserting on work that goes to the server. A child
 * screen's result reaches HomeActivity only when the test hands it over with receiveResult, so
 * each red-dot check comes after that call. The private helpers reduce a ListView's adapter to its
 * MsgBean titles, or an ImageView to its bitmap width.
 */
package com.velvafen.rental.activity.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.velvafen.rental.R;
import com.velvafen.rental.RentalTestBase;
import com.velvafen.rental.activity.HomeActivity;
import com.velvafen.rental.bean.ActiveBean;
import com.velvafen.rental.bean.LoginInfo;
import com.velvafen.rental.bean.MsgBean;
import com.velvafen.rental.fragment.MessageFragment;
import com.velvafen.rental.utils.CommonUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Messages (the centre's two tabs, the paged list) and promotions through the stand-in server. */
public class MessageTest extends RentalTestBase {

	@Test
	public void messageCentreShowsBothTabsAndClearsTheHomeDot() {
		loggedIn();
		HomeActivity home = open(HomeActivity.class, new Intent());
		// The unread-message dot starts visible because the seed holds unread messages for the
		// logged-in passenger.
		View dot = home.findViewById(R.id.img_dada_message_dot);
		assertEquals(View.VISIBLE, dot.getVisibility());
		home.findViewById(R.id.ll_message).performClick();
		// The click only records the intent; opening that same intent gives the centre the extras
		// home put on it.
		Intent intent = shadowOf(home).getNextStartedActivity();
		MessageActivity centre = open(MessageActivity.class, intent);
		// The seed gives the logged-in passenger one message on the first tab and two on the
		// second.
		assertEquals(Arrays.asList("订单完成"), titles(tab(centre, 0)));
		assertEquals(Arrays.asList("系统公告", "账户提醒"), titles(tab(centre, 1)));

		centre.findViewById(R.id.imageView_back).performClick();
		// Back only sets a result; home hides the dot once it gets that result through
		// receiveResult with the intent it started.
		shadowOf(home).receiveResult(intent, shadowOf(centre).getResultCode(), shadowOf(centre).getResultIntent());
		settle();
		assertEquals(View.INVISIBLE, dot.getVisibility());
	}

	@Test
	public void aTabWithNoMessagesSaysSo() throws Exception {
		loggedIn();
		// Changing passengerID after loggedIn makes the centre load for passenger 1002, whose
		// first tab is empty in the seed.
		LoginInfo.passengerID = "1002";
		MessageActivity centre = open(MessageActivity.class, new Intent());
		View page = centre.list.get(0).getView();
		assertEquals(0, titles(tab(centre, 0)).size());
		// An empty tab shows the linearLayout_route panel, which holds the no-message text.
		assertEquals(View.VISIBLE, page.findViewById(R.id.linearLayout_route).getVisibility());
		assertEquals(centre.getString(R.string.you_have_no_msg), text(page, R.id.tv_no_msg));

		// it can still be pulled down, and a refresh that brings a message allows pulling up again
		PullToRefreshListView pull = (PullToRefreshListView) page.findViewById(R.id.fragment_listView);
		// With no rows, only pulling down is allowed; pulling up to load more stays off.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, pull.getMode());
		// The message is added straight to the server's table, so the next refresh for 1002
		// returns it.
		server.db.getJSONArray("messages").put(new JSONObject().put("message_id", "3998").put("passenger_id", "1002").put("kind", 0)
				.put("title", "新消息").put("content", "").put("sent_time", 1735000000000L));
		((MessageFragment) centre.list.get(0)).onPullDownToRefresh(pull);
		// The fragment's listener is called directly rather than through a gesture; settle() lets
		// the response arrive.
		settle();
		assertEquals(Arrays.asList("新消息"), titles(tab(centre, 0)));
		// Once the list has a row, the mode widens to BOTH, so pulling up works again.
		assertEquals(PullToRefreshBase.Mode.BOTH, pull.getMode());
	}

	@Test
	public void myMessagesComeByPages() throws Exception {
		loggedIn();
		JSONArray all = server.db.getJSONArray("messages");
		// Ten more messages for this passenger, with sent_time falling as i grows, so 提醒0 is the
		// newest and 提醒9 the oldest.
		for (int i = 0; i < 10; i++) {
			all.put(new JSONObject().put("message_id", "39" + i).put("passenger_id", ID).put("kind", 1)
					.put("title", "提醒" + i).put("content", "").put("sent_time", 1735000000000L - i));
		}
		// This message belongs to passenger 1002 and must never appear in this passenger's list.
		all.put(new JSONObject().put("message_id", "3999").put("passenger_id", "1002").put("kind", 1).put("title", "别人的"));
		MyMsgActivity mine = open(MyMsgActivity.class, new Intent());
		ListView list = ((PullToRefreshListView) mine.findViewById(R.id.listView_info)).getRefreshableView();
		List<String> first = titles(list);
		assertEquals(Arrays.asList("系统公告", "账户提醒", "订单完成", "提醒0"), first.subList(0, 4));
		// The first page holds 10 rows: the 3 seeded messages plus 提醒0 to 提醒6. That leaves 提醒7 to
		// 提醒9 for the next page.
		assertEquals(10, first.size());

		mine.onPullUpToRefresh(null);
		settle();
		// The second page appends the remaining three, 10 + 3 = 13, and the oldest, 提醒9, ends up
		// last.
		assertEquals(13, titles(list).size());
		assertEquals("提醒9", titles(list).get(12));
		mine.onPullUpToRefresh(null);
		settle();
		// A third pull finds nothing more: it shows the no-more-messages toast and leaves the list
		// as it was.
		assertEquals("没有更多消息了", ShadowToast.getTextOfLatestToast());
		assertEquals(13, titles(list).size());
		mine.onPullDownToRefresh(null);
		settle();
		// Pulling down reloads page one and replaces the rows instead of appending, so the list
		// matches the first load again.
		assertEquals(first, titles(list));

		// a pull that fails lets go of the list
		PullToRefreshListView pull = (PullToRefreshListView) mine.findViewById(R.id.listView_info);
		// With server.down, requests fail. setRefreshing(false) puts the list into its refreshing
		// state without scrolling, so the assert shows that the failure path ends it.
		server.down = true;
		pull.setRefreshing(false);
		mine.onPullUpToRefresh(pull);
		settle();
		assertFalse(pull.isRefreshing());
	}

	@Test
	public void promotionOpensWithItsPictureAndClearsTheHomeDot() throws Exception {
		loggedIn();
		HomeActivity home = open(HomeActivity.class, new Intent());
		View dot = home.findViewById(R.id.img_dada_exercise_dot);
		assertEquals(View.VISIBLE, dot.getVisibility());
		home.findViewById(R.id.ll_exercise).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		ActiveActivity acts = open(ActiveActivity.class, intent);
		ListView list = (ListView) acts.findViewById(R.id.lv_039_acts);
		// The seed holds two promotions.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("机场接送优惠", ((ActiveBean) list.getAdapter().getItem(0)).title);
		list.performItemClick(null, 0, 0);
		ActiveInfoActivity info = open(ActiveInfoActivity.class, shadowOf(acts).getNextStartedActivity());
		assertEquals("机场接送优惠", text(info, R.id.tv_040_title));
		assertEquals("接送机订单9折。", text(info, R.id.tv_040_content));
		// The expected date goes through the same CommonUtils format as the screen, so the check
		// does not depend on the time zone.
		assertEquals(CommonUtils.getFormatDate("yyyy-MM-dd HH:mm:ss", new Date(1735800000000L)), text(info, R.id.tv_040_c_date));
		awaitPicture((ImageView) info.findViewById(R.id.iv_040_cover));

		acts.onBackPressed();
		// As with the message centre, home hides the promotion dot only once it receives the list
		// screen's result.
		shadowOf(home).receiveResult(intent, shadowOf(acts).getResultCode(), shadowOf(acts).getResultIntent());
		settle();
		assertEquals(View.INVISIBLE, dot.getVisibility());

		// a pushed promotion opens by its message id
		info = open(ActiveInfoActivity.class, new Intent().putExtra("message_id", "4001"));
		// Opened with only a message_id, the info screen fetches that promotion from the server by
		// id.
		assertEquals("新用户专享", text(info, R.id.tv_040_title));
		assertEquals("首单立减20元。", text(info, R.id.tv_040_content));
		awaitPicture((ImageView) info.findViewById(R.id.iv_040_cover));

		// Replacing the activities table with an empty array makes a freshly opened list show no
		// rows.
		server.db.put("activities", new JSONArray());
		acts = open(ActiveActivity.class, new Intent());
		assertEquals(0, ((ListView) acts.findViewById(R.id.lv_039_acts)).getAdapter().getCount());
	}

	/** Waits for the seed's 16x16 picture, fetched from showPicture, in place of the 48x48 default. */
	private void awaitPicture(ImageView view) {
		awaitUntil(() -> width(view) == 16);
		// The check runs again so the test fails here if the wait ends without the 16-pixel
		// picture.
		assertEquals(16, width(view));
	}

	private static int width(ImageView view) {
		// Any drawable that is missing or not a bitmap gives -1, which can never match 16.
		return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : -1;
	}

	private static ListView tab(MessageActivity centre, int page) {
		// centre.list holds one fragment per tab. The rows sit in the ListView inside each
		// fragment's PullToRefreshListView.
		return ((PullToRefreshListView) centre.list.get(page).getView().findViewById(R.id.fragment_listView)).getRefreshableView();
	}

	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		Adapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			// Adapter items that are not MsgBean are skipped, so only message titles are compared.
			if (a.getItem(i) instanceof MsgBean) {
				titles.add(((MsgBean) a.getItem(i)).title);
			}
		}
		return titles;
	}
}
