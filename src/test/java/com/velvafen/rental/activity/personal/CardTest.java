/*
 * Covers the wallet's credit card paths against the in-process server: showing and unbinding the
 * bound card, binding through a number check and a details form, and binding through the bank list
 * with a texted code. Each flow opens a screen from the intent the previous screen started for a
 * result. It then hands the result back with receiveResult, so the wallet and the bank list see
 * the same result codes and RES_FLAG extras the app passes. Each outcome is also read back from
 * the server's credit_cards and bookings tables.
 */
package com.velvafen.rental.activity.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvafen.rental.R;
import com.velvafen.rental.RentalTestBase;
import com.velvafen.rental.activity.AgreementActivity;
import com.velvafen.rental.activity.WalletActivity;
import com.velvafen.rental.bean.BankBean;
import com.velvafen.rental.bean.LoginInfo;
import com.velvafen.rental.view.CVN2ProblemDialog;
import com.velvafen.rental.view.ValidDateProblemDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class CardTest extends RentalTestBase {

	@Test
	public void boundCardIsShownAndUnboundUnlessACardTripIsUnpaid() throws Exception {
		WalletActivity wallet = wallet();
		assertEquals("招商银行", text(wallet, R.id.tv_bind_credit_status));
		// The intent is kept so that the card screen's result can be returned to the wallet at the
		// end.
		ShadowActivity.IntentForResult toCard = nextForResult(wallet, R.id.rel_bind_card);
		CCardActivity card = open(CCardActivity.class, started(toCard.intent, CCardActivity.class));
		assertEquals("您的信用卡", text(card, R.id.tv_title));
		assertEquals("招商银行", text(card, R.id.tv_bank));
		// Only the last four digits show, and the rest is masked in groups of four.
		assertEquals("**** **** **** 7893", text(card, R.id.tv_bank_card));

		// a trip still to be paid by the card keeps it bound
		JSONObject trip = server.db.getJSONArray("bookings").getJSONObject(0);
		// With payment_type 2 on the first booking, the card stays bound: the screen stays open
		// and the server still holds one card.
		trip.put("payment_type", 2);
		confirmRemove(card);
		assertEquals("您有尚未完成的信用卡支付行程，暂不能解绑", toast());
		assertFalse(card.isFinishing());
		assertEquals(1, server.db.getJSONArray("credit_cards").length());

		// Set back to 1, the same confirmation unbinds the card: the server deletes it and
		// LoginInfo.isBindCCard drops to 0.
		trip.put("payment_type", 1);
		confirmRemove(card);
		assertEquals("恭喜你解绑成功", toast());
		assertTrue(card.isFinishing());
		assertEquals(0, server.db.getJSONArray("credit_cards").length());
		assertEquals(0, LoginInfo.isBindCCard);
		// what the payment-method screen reads to show the card anew
		assertEquals("CCARD", shadowOf(card).getResultIntent().getStringExtra("RES_FLAG"));
		// Once the card screen's result reaches the wallet, the wallet shows its not-bound text.
		shadowOf(wallet).receiveResult(toCard.intent, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
		settle();
		assertEquals("未绑定", text(wallet, R.id.tv_bind_credit_status));
	}

	@Test
	public void cardIsCheckedThenBoundWithItsDetails() throws Exception {
		// An empty credit_cards table starts the wallet with no card.
		server.db.put("credit_cards", new JSONArray());
		WalletActivity wallet = wallet();
		assertEquals("未绑定", text(wallet, R.id.tv_bind_credit_status));
		ShadowActivity.IntentForResult toBind = nextForResult(wallet, R.id.rel_bind_card);
		BindCreditActivity check = open(BindCreditActivity.class, started(toBind.intent, BindCreditActivity.class));

		// a wrong check digit: the server knows no such card
		type(check, R.id.et_card_number, "6225751234567890");
		click(check, R.id.btn_next);
		assertEquals("无法识别该银行卡号，请核对", toast());
		// A number the server doesn't recognise starts no next screen.
		assertNull(shadowOf(check).getNextStartedActivityForResult());

		type(check, R.id.et_card_number, "4367421234567896");
		ShadowActivity.IntentForResult toDetail = nextForResult(check, R.id.btn_next);
		// The detail screen gets the bank name and bank code 2 as extras, and the server later
		// stores that code as bank.
		assertEquals("建设银行", toDetail.intent.getStringExtra("name"));
		assertEquals(2, toDetail.intent.getIntExtra("code", 0));
		DetailCreditActivity detail = open(DetailCreditActivity.class, started(toDetail.intent, DetailCreditActivity.class));
		assertEquals("建设银行", text(detail, R.id.tv_bank_name));

		// Each help icon raises its own explanation dialog.
		click(detail, R.id.iv_003_valie_problem);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ValidDateProblemDialog);
		click(detail, R.id.iv_003_valie_problem1);
		assertTrue(ShadowDialog.getLatestDialog() instanceof CVN2ProblemDialog);

		type(detail, R.id.et_003_cc_user_name, "张三");
		type(detail, R.id.et_003_cc_user_id, "310101199001011234");
		type(detail, R.id.et_003_cvn2_no, "456");
		type(detail, R.id.et_003_yuliu_tel, TEL);
		pickDate(detail, R.id.et_003_valid_date);
		// The field shows month and two-digit year, 03/30, while the server stores 03/2030.
		assertEquals("03/30", text(detail, R.id.et_003_valid_date));
		click(detail, R.id.bind_credit_card);
		assertEquals("恭喜你，绑定成功", toast());
		JSONObject bound = server.db.getJSONArray("credit_cards").getJSONObject(0);
		assertEquals("4367421234567896", bound.getString("card_number"));
		assertEquals(2, bound.getInt("bank"));
		assertEquals("03/2030", bound.getString("expired_date"));

		// the result goes back through the check screen to the wallet, which shows the new bank
		shadowOf(check).receiveResult(toDetail.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		assertTrue(check.isFinishing());
		shadowOf(wallet).receiveResult(toBind.intent, shadowOf(check).getResultCode(), shadowOf(check).getResultIntent());
		settle();
		assertEquals("建设银行", text(wallet, R.id.tv_bind_credit_status));
	}

	@Test
	public void bankListBindsACardOnlyWithTheTextedCode() throws Exception {
		server.db.put("credit_cards", new JSONArray());
		wallet();
		PaymentBindActivity banks = open(PaymentBindActivity.class, new Intent());
		ViewGroup list = (ViewGroup) banks.findViewById(R.id.ll_011_banks);
		// The bank list has 8 rows; the row at index 1 carries bank type 2 in its BankBean, the
		// same bank as code 2 in the previous test.
		assertEquals(8, list.getChildCount());
		list.getChildAt(1).performClick();
		ShadowActivity.IntentForResult toInfo = shadowOf(banks).getNextStartedActivityForResult();
		assertEquals(2, ((BankBean) toInfo.intent.getSerializableExtra("TO_BIND_BANK")).type);
		CCardInfoActivity info = open(CCardInfoActivity.class, started(toInfo.intent, CCardInfoActivity.class));
		assertEquals("建设银行", text(info, R.id.tv_003_bank_name));
		// the agreement link opens the payment agreement
		Spanned needing = (Spanned) ((TextView) info.findViewById(R.id.tv_003_needing_4)).getText();
		// The second clickable span in the notice text starts AgreementActivity for a result, and
		// its protocal extra names the payment agreement.
		needing.getSpans(0, needing.length(), ClickableSpan.class)[1].onClick(null);
		assertEquals("支付协议", started(shadowOf(info).getNextStartedActivityForResult().intent, AgreementActivity.class).getStringExtra("protocal"));

		type(info, R.id.et_003_cc_no, "4367421234567896");
		type(info, R.id.et_003_cc_user_name, "张三");
		type(info, R.id.et_003_cc_user_id, "310101199001011234");
		type(info, R.id.et_003_cvn2_no, "456");
		type(info, R.id.et_003_yuliu_tel, TEL);
		pickDate(info, R.id.et_003_valid_date);
		// Asking for a code makes the server record an SMS for TEL, which lastSms reads back.
		click(info, R.id.btn_003_get_valid_code);
		String code = server.lastSms(TEL);

		// wrong(code) supplies a code other than the one sent, so the bind is refused and no card
		// is stored.
		type(info, R.id.et_003_valid_code, wrong(code));
		click(info, R.id.btn_003_bind_ccard);
		assertEquals("验证码错误", toast());
		assertEquals(0, server.db.getJSONArray("credit_cards").length());

		// With the code that was sent, the card is stored and the screen returns RES_FLAG
		// BIND_SUCESS. The bank list passes that flag on as its own result and finishes.
		type(info, R.id.et_003_valid_code, code);
		click(info, R.id.btn_003_bind_ccard);
		assertEquals("4367421234567896", server.db.getJSONArray("credit_cards").getJSONObject(0).getString("card_number"));
		assertEquals("BIND_SUCESS", shadowOf(info).getResultIntent().getStringExtra("RES_FLAG"));
		shadowOf(banks).receiveResult(toInfo.intent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
		assertTrue(banks.isFinishing());
		assertEquals("BIND_SUCESS", shadowOf(banks).getResultIntent().getStringExtra("RES_FLAG"));
	}

	/**
	 * Clicks remove and confirms the dialog; the result depends on the bookings' payment types at
	 * that moment.
	 */
	private void confirmRemove(CCardActivity card) {
		click(card, R.id.btn_remove_bind);
		sure(ShadowDialog.getLatestDialog());
	}

	private void pickDate(Activity screen, int field) {
		click(screen, field);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so this picks 1 March 2030.
		picker.updateDate(2030, 2, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}
}
