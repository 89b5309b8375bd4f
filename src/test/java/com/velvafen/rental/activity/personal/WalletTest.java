/*
 * Covers the wallet and the screens it leads to: account summary, coupons, Alipay recharge,
 * prepaid cards, the company account, invoices and their records. Most tests open a screen, follow
 * a click with next, nextForResult or started to the screen it launches, act there, then hand the
 * result back with receiveResult and settle() so the first screen reloads. Between steps,
 * server.passenger(ID) and server.db are edited directly, which shows that a reloaded screen reads
 * fresh values from the server. The last test and pay cover failures and the payment SDK's own
 * thread.
 */
package com.velvafen.rental.activity.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.velvafen.rental.R;
import com.velvafen.rental.RentalTestBase;
import com.velvafen.rental.activity.DadaShareActivity;
import com.velvafen.rental.activity.WalletActivity;
import com.velvafen.rental.activity.route.RouteDetailActivity;
import com.velvafen.rental.bean.CouponBean;
import com.velvafen.rental.bean.LoginInfo;
import com.velvafen.rental.bean.RouteBean;
import com.velvafen.rental.engine.Response;
import com.velvafen.rental.stubserver.StubServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class WalletTest extends RentalTestBase {

	@Test
	public void walletShowsTheAccountAndAddsACouponCode() throws Exception {
		WalletActivity wallet = wallet();
		assertEquals("200", text(wallet, R.id.tv_balance));
		// The label joins fixed text with the invoiceable amount from the server, 500.0 in the
		// seed.
		assertEquals("可开票金额：500.0元", text(wallet, R.id.tv_invoice_money));
		assertEquals("招商银行", text(wallet, R.id.tv_bind_credit_status));
		assertEquals(View.VISIBLE, wallet.findViewById(R.id.rl_company_acc).getVisibility());
		// The loading dialog is dismissed once the account data has arrived.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		next(wallet, R.id.rl_company_acc, CompanyAccActivity.class);
		next(wallet, R.id.ll_share_dada, DadaShareActivity.class);

		// the coupon page lists all the passenger's coupons, used and expired ones too
		click(wallet, R.id.tv_coupon);
		// The coupon view is page 1 of the ViewPager.
		assertEquals(1, ((ViewPager) wallet.findViewById(R.id.vp_ar)).getCurrentItem());
		ListView coupons = (ListView) wallet.findViewById(R.id.lv_coupon);
		// The wallet lists all 4 seeded coupons, including used and expired ones.
		assertEquals(4, coupons.getAdapter().getCount());
		click(wallet, R.id.btn_add);
		assertEquals("请输入优惠码", toast());
		// The code is typed in lower case, yet the server marks the upper-case "DADA2025" record
		// as used by this passenger.
		type(wallet, R.id.et_coupon_code, "dada2025");
		click(wallet, R.id.btn_add);
		assertEquals("添加成功", toast());
		// The new coupon comes first, the count grows from 4 to 5, and the input is cleared.
		assertEquals(5, coupons.getAdapter().getCount());
		assertEquals("新年乘车券", ((CouponBean) coupons.getAdapter().getItem(0)).title);
		assertEquals("", text(wallet, R.id.et_coupon_code));
		assertEquals(ID, StubServer.find(server.db.getJSONArray("coupon_codes"), "code", "DADA2025").getString("used_by"));
	}

	@Test
	public void alipayRechargeSucceedsOnlyWhenPaid() throws Exception {
		loggedIn();
		BalanceActivity balance = open(BalanceActivity.class, new Intent());
		assertEquals("￥200", text(balance, R.id.tv_035_balance_amount));
		ShadowActivity.IntentForResult toPay = nextForResult(balance, R.id.rl_035_alipay_recharge);
		// The recharge request is started for a result and carries the ALIPAY type as an extra.
		assertEquals("ALIPAY", toPay.intent.getStringExtra("RECHARGE_TYPE"));
		RechargeActivity recharge = open(RechargeActivity.class, started(toPay.intent, RechargeActivity.class));
		click(recharge, R.id.btn_recharge_pay);
		assertEquals("请输入充值金额", toast());

		type(recharge, R.id.et_recharge_amount, "100");
		// With no result queued, PayTask reports an unfinished payment and the screen stays open.
		pay(recharge);
		assertEquals("支付未完成", toast());
		assertFalse(recharge.isFinishing());

		// The queued status 9000 is taken as paid, so the next payment succeeds.
		PayTask.setNextResultForTest("resultStatus={9000};memo={};result={}");
		pay(recharge);
		assertEquals("充值成功", toast());
		assertTrue(recharge.isFinishing());
		assertEquals("RECHARGE_SUCESS", shadowOf(recharge).getResultIntent().getStringExtra("RES_FLAG"));
		// Alipay's notice credits the server; the balance screen then reads it again
		server.passenger(ID).put("balance", 300.0);
		// Raising the balance on the server to 300, then handing back the result, shows that the
		// balance screen reloads it.
		shadowOf(balance).receiveResult(toPay.intent, shadowOf(recharge).getResultCode(), shadowOf(recharge).getResultIntent());
		settle();
		assertEquals("￥300", text(balance, R.id.tv_035_balance_amount));
	}

	@Test
	public void chargeOpensThePrepaidCardPageAndRefreshesTheWallet() throws Exception {
		WalletActivity wallet = wallet();
		ShadowActivity.IntentForResult toCharge = nextForResult(wallet, R.id.rel_charge);
		ChargeActivity charge = open(ChargeActivity.class, started(toCharge.intent, ChargeActivity.class));
		assertEquals("200", text(charge, R.id.tv_balance));
		next(charge, R.id.rel_alipay_charge, RechargeActivity.class);
		// The charge page offers two routes: the Alipay row opens RechargeActivity and the
		// prepaid-card row opens RechagePrefActivity.
		RechagePrefActivity card = open(RechagePrefActivity.class, next(charge, R.id.rel_yucca, RechagePrefActivity.class));
		// The prepaid page loads a URL carrying the passenger id as a query parameter.
		assertEquals("http://www.rideshare.example/recharge?passenger_id=" + ID,
				shadowOf((WebView) card.findViewById(R.id.wv_054_recharge)).getLastLoadedUrl());
		card.onBackPressed();
		// Back from the card page returns the PREPAID_CARD flag.
		assertEquals("PREPAID_CARD", shadowOf(card).getResultIntent().getStringExtra("RES_FLAG"));

		server.passenger(ID).put("balance", 250.0);
		// After the first recharge record's amount changes to 550, the invoiceable amount shows
		// 550.0 once the wallet reloads.
		server.db.getJSONArray("recharges").getJSONObject(0).put("amount", 550.0);
		click(charge, R.id.imageView_back);
		shadowOf(wallet).receiveResult(toCharge.intent, shadowOf(charge).getResultCode(), shadowOf(charge).getResultIntent());
		settle();
		assertEquals("250", text(wallet, R.id.tv_balance));
		assertEquals("可开票金额：550.0元", text(wallet, R.id.tv_invoice_money));
	}

	@Test
	public void couponsForABookingRefuseBadCodesAndReturnTheChosenOne() throws Exception {
		loggedIn();
		// With REQ_FLAG HOME_BOOKING, the screen lists only coupons usable now: 2 of the
		// passenger's 4.
		CouponActivity screen = open(CouponActivity.class, new Intent().putExtra("REQ_FLAG", "HOME_BOOKING"));
		ListView list = (ListView) screen.findViewById(R.id.lv_005_coupon);
		// only coupons usable now: not used, not expired
		assertEquals(2, list.getAdapter().getCount());
		// An unknown code and an already used one are both refused, and the list stays at 2.
		type(screen, R.id.et_005_coupon_code, "NOPE");
		click(screen, R.id.btn_005_add);
		assertEquals("优惠码无效", toast());
		type(screen, R.id.et_005_coupon_code, "WELCOME10");
		click(screen, R.id.btn_005_add);
		assertEquals("优惠码已被使用", toast());
		assertEquals(2, list.getAdapter().getCount());

		type(screen, R.id.et_005_coupon_code, "DADA2025");
		click(screen, R.id.btn_005_add);
		// The valid code adds a third coupon. The row chosen next comes back as SELECTED_COUPON
		// with serial number 8001.
		assertEquals(3, list.getAdapter().getCount());
		list.performItemClick(null, 1, 0);
		click(screen, R.id.tv_005_sure);
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals("SELECT_COUPON", result.getStringExtra("RES_FLAG"));
		assertEquals("8001", ((CouponBean) result.getSerializableExtra("SELECTED_COUPON")).serialNumber);
	}

	@Test
	public void companyAccountShowsItsPaidTripsByPages() throws Exception {
		loggedIn();
		CompanyAccActivity company = open(CompanyAccActivity.class, new Intent());
		assertEquals("沪上科技有限公司", text(company, R.id.tv_048_company_name));
		assertEquals("舒适型,商务型", text(company, R.id.tv_048_booking_power));
		assertEquals("￥5000.0", text(company, R.id.tv_048_rest_limit_amount));
		CompanyAccPaidOrdersActivity trips = open(CompanyAccPaidOrdersActivity.class,
				next(company, R.id.rl_048_paid_orders, CompanyAccPaidOrdersActivity.class));
		ListView list = ((PullToRefreshListView) trips.findViewById(R.id.listView_info)).getRefreshableView();
		// The pull-to-refresh list wraps its adapter in a HeaderViewListAdapter, so rows are
		// counted on the wrapped adapter.
		assertEquals(2, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
		trips.onPullUpToRefresh(null);
		settle();
		assertEquals("没有更多信息了", toast());
		assertEquals(2, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
		list.performItemClick(null, 1, 0);
		Intent detail = started(shadowOf(trips).getNextStartedActivityForResult().intent, RouteDetailActivity.class);
		// The detail screen is started with type 3 and the chosen trip, route 5008.
		assertEquals(3, detail.getIntExtra("type", 0));
		assertEquals(5008, ((RouteBean) detail.getSerializableExtra("ROUTE")).routeId);

		// the failure toasts of the account request: refused, and the service not reached
		LoginInfo.passengerID = "1002";
		// Passenger 1002 has no company account, so the server's refusal message is shown as the
		// toast.
		company = open(CompanyAccActivity.class, new Intent());
		assertEquals("未绑定企业账户", toast());
		Response unreachable = new Response();
		unreachable.usage = 48;
		// callback receives a Response whose only set field is usage, 48. With no response code,
		// it shows the request-failed toast.
		company.callback(unreachable);
		assertEquals("请求失败，请稍后再试", toast());

		// a pull that fails, is refused or can't be sent lets go of the list
		PullToRefreshListView pull = (PullToRefreshListView) trips.findViewById(R.id.listView_info);
		// Usage 49 goes to the trips screen: first with no response code, then with code 200 and
		// status 1. Both must end the refreshing state.
		unreachable.usage = 49;
		pull.setRefreshing(false);
		trips.callback(unreachable);
		assertFalse(pull.isRefreshing());
		unreachable.responseCode = 200;
		unreachable.responseStr = "{\"status\":1,\"msg\":\"未绑定企业账户\"}";
		pull.setRefreshing(false);
		trips.callback(unreachable);
		assertFalse(pull.isRefreshing());
		// With no active network, a pull down ends the refresh without sending a request.
		shadowOf((ConnectivityManager) trips.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		pull.setRefreshing(false);
		trips.onPullDownToRefresh(pull);
		assertFalse(pull.isRefreshing());
	}

	@Test
	public void invoiceLowersTheAmountLeftAndShowsInTheRecords() throws Exception {
		WalletActivity wallet = wallet();
		ShadowActivity.IntentForResult toInvoice = nextForResult(wallet, R.id.rel_invoice);
		InvoiceActivity invoice = open(InvoiceActivity.class, started(toInvoice.intent, InvoiceActivity.class));
		assertEquals("500.0元", text(invoice, R.id.tv_invoice_money));
		// 600 exceeds the 500 available and is refused.
		type(invoice, R.id.et_invoice_money1, "600");
		click(invoice, R.id.btn_invoice);
		assertEquals("超出可开票金额", toast());
		type(invoice, R.id.et_invoice_money1, "300");
		type(invoice, R.id.et_mail_people, "张三");
		type(invoice, R.id.et_address, "上海市徐汇区");
		click(invoice, R.id.btn_invoice);
		assertEquals("请输入发票抬头", toast());
		// A missing title is refused before anything is sent, so the invoices table keeps its
		// single seeded record.
		assertEquals(1, server.db.getJSONArray("invoices").length());

		type(invoice, R.id.et_customer_title, "张三");
		click(invoice, R.id.btn_invoice);
		assertEquals("提交成功", toast());
		assertTrue(invoice.isFinishing());
		shadowOf(wallet).receiveResult(toInvoice.intent, shadowOf(invoice).getResultCode(), shadowOf(invoice).getResultIntent());
		settle();
		// 500 − 300 leaves 200 to invoice after the wallet reloads.
		assertEquals("可开票金额：200.0元", text(wallet, R.id.tv_invoice_money));

		invoice = open(InvoiceActivity.class, next(wallet, R.id.rel_invoice, InvoiceActivity.class));
		assertEquals("200.0元", text(invoice, R.id.tv_invoice_money));
		InvoiceRecordActivity records = open(InvoiceRecordActivity.class, next(invoice, R.id.tv_invoice_record, InvoiceRecordActivity.class));
		ListView list = (ListView) records.findViewById(R.id.lv_038_records);
		// The seeded record plus the new one make 2 rows, with the new 300.0 invoice first.
		assertEquals(2, list.getAdapter().getCount());
		View newest = list.getAdapter().getView(0, null, list);
		assertEquals("张三", text(newest, R.id.tv_invoice_title));
		assertEquals("￥300.0", text(newest, R.id.tv_amount));
	}

	@Test
	public void balanceAndInvoiceScreensLetGoOfTheirDialogWhenTheServiceFails() throws Exception {
		loggedIn();
		// With the server down, each screen must close its dialog and show the request-failed
		// toast.
		server.down = true;
		open(BalanceActivity.class, new Intent());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("请求失败，请稍后再试", toast());
		open(InvoiceRecordActivity.class, new Intent());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The Invoice_Money extra supplies the 500 available without going through the wallet.
		InvoiceActivity invoice = open(InvoiceActivity.class, new Intent().putExtra("Invoice_Money", 500.0));
		type(invoice, R.id.et_invoice_money1, "300");
		type(invoice, R.id.et_customer_title, "张三");
		type(invoice, R.id.et_mail_people, "张三");
		type(invoice, R.id.et_address, "上海市徐汇区");
		// Clearing the toasts means the earlier failure toast cannot satisfy the check that
		// follows.
		ShadowToast.reset();
		click(invoice, R.id.btn_invoice);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("请求失败，请稍后再试", toast());
	}

	private void pay(RechargeActivity recharge) {
		// The toast count is taken before the click, and the wait lasts until a new toast appears,
		// because the payment result arrives from another thread.
		int toasts = ShadowToast.shownToastCount();
		click(recharge, R.id.btn_recharge_pay);
		// Alipay is called on a thread of its own, which posts the result back
		awaitUntil(() -> ShadowToast.shownToastCount() != toasts);
	}

}
