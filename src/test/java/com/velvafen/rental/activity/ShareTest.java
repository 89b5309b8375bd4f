/*
 * Covers the invite screen: the invite code, reward and invited friends it loads from the server,
 * the share link it stores with the master data, and the copy, WeChat and Weibo actions. Home is
 * opened first to store the master data, so the test can check that saving the share link keeps
 * the other entries. The Weibo test follows both the sign-in path and, with a stored token, the
 * post dialog; neither reaches a Weibo service here.
 */
package com.velvafen.rental.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.velvafen.rental.R;
import com.velvafen.rental.RentalTestBase;
import com.velvafen.rental.utils.PreferenceHelper;
import com.velvafen.rental.utils.PreferenceHelper.MasterDataIdx;
import com.velvafen.rental.view.ShareWeiboDialog;
import com.velvafen.third.xlwebo.XLAccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ShareTest extends RentalTestBase {

	@Test
	public void invitedFriendsCodeAndWeChat() throws Exception {
		loggedIn();
		open(HomeActivity.class, new Intent()); // fetches the master data
		DadaShareActivity share = open(DadaShareActivity.class, new Intent());
		assertEquals("ZS1001", text(share.getWindow().getDecorView(), R.id.share_code_txt));
		assertEquals("20", text(share.getWindow().getDecorView(), R.id.share_money_txt));
		assertEquals(View.GONE, share.findViewById(R.id.info_txt).getVisibility());
		ListView friends = (ListView) share.findViewById(R.id.share_listview);
		// The one friend is server passenger 1002, and the row shows that passenger's nick name
		// and the reward.
		assertEquals(1, friends.getAdapter().getCount());
		View row = friends.getAdapter().getView(0, null, friends);
		assertEquals("李四", text(row, R.id.nick_name_txt));
		assertEquals("20元抵用券", text(row, R.id.polite_status));
		// the share link is kept with the master data, the rest of which stays
		String[] master = PreferenceHelper.getMasterData(false, null);
		assertEquals("http://www.rideshare.example/invite?invite_code=ZS1001", master[MasterDataIdx.APP_SHARE_LINK]);
		assertEquals("4000000000", master[MasterDataIdx.PHONE]);

		share.findViewById(R.id.click_copy_txt).performClick();
		ClipboardManager cm = (ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("ZS1001", cm.getText().toString());
		share.findViewById(R.id.weixin_txt).performClick();
		// Both WeChat buttons end in the same toast, because no WeChat client is installed under
		// the test.
		assertEquals("您还未安装微信客户端", toast());
		share.findViewById(R.id.friend_txt).performClick();
		assertEquals("您还未安装微信客户端", toast());

		// back on the screen, a reload that finds no friends any more empties the list
		server.passenger("1002").put("invited_by", "");
		// onResume is called directly to repeat the reload; clearing invited_by on passenger 1002
		// removed the only friend, so the count drops to 0.
		share.onResume();
		settle();
		assertEquals(0, friends.getCount());
	}

	@Test
	public void weiboSignInAndPostingReachNoService() {
		loggedIn();
		DadaShareActivity share = open(DadaShareActivity.class, new Intent());
		share.findViewById(R.id.weibo_txt).performClick();
		// With no token stored, the click tries to sign in, and that fails with the auth exception
		// toast.
		assertEquals("Auth exception : Weibo service not reachable", toast());

		// signed in before: the token kept opens the post dialog
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setToken("t");
		token.setUid("u");
		// A token that expires 3600000 ms (one hour) ahead counts as signed in, so the next click
		// opens a ShareWeiboDialog.
		token.setExpiresTime(System.currentTimeMillis() + 3600000);
		XLAccessTokenKeeper.writeAccessToken(share, token);
		share.findViewById(R.id.weibo_txt).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ShareWeiboDialog);
		// The post text is the share_desc string followed directly by the stored share link.
		assertEquals(share.getString(R.string.share_desc) + "http://www.rideshare.example/invite?invite_code=ZS1001",
				text(dialog.getWindow().getDecorView(), R.id.tv_v43_desc));
		dialog.findViewById(R.id.btn_v43_share).performClick();
		// Posting fails with the unreachable message, and the dialog closes.
		assertEquals("Weibo service not reachable", toast());
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());

		// a percent sign in the link is shown as it is
		String[] master = PreferenceHelper.getMasterData(false, null);
		master[MasterDataIdx.APP_SHARE_LINK] = "http://www.rideshare.example/invite?name=%E5%BC%A0";
		// Writing the array back with getMasterData(true, ...) replaces the stored link, and the
		// dialog must show the percent-encoded text unchanged.
		PreferenceHelper.getMasterData(true, master);
		share.findViewById(R.id.weibo_txt).performClick();
		assertEquals(share.getString(R.string.share_desc) + master[MasterDataIdx.APP_SHARE_LINK],
				text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_v43_desc));
	}

	@Test
	public void loggedOutGetsNoInviteData() {
		DadaShareActivity share = open(DadaShareActivity.class, new Intent());
		// When logged out, the invite request fails with this toast, the code stays empty and the
		// info text shows.
		assertEquals("连接超时，请求失败...", toast());
		assertEquals("", text(share.getWindow().getDecorView(), R.id.share_code_txt));
		assertEquals(View.VISIBLE, share.findViewById(R.id.info_txt).getVisibility());
	}
}
