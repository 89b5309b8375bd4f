/*
 * Drives the account screens through real clicks against the test server. Each test then checks
 * the toasts, the activities started, the static LoginInfo fields, the saved preferences and the
 * server's own rows. Test codes and passwords are read back with server.lastSms, so a flow can
 * continue with the exact value the server texted. Results between screens are handed back by hand
 * with receiveResult.
 */
package com.velvafen.rental.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import cn.jpush.android.api.JPushInterface;

import com.velvafen.rental.R;
import com.velvafen.rental.RentalTestBase;
import com.velvafen.rental.activity.personal.MoreActivity;
import com.velvafen.rental.activity.personal.PersonalInfoActivity;
import com.velvafen.rental.activity.personal.UpdatePwdActivity;
import com.velvafen.rental.bean.LoginInfo;
import com.velvafen.rental.stubserver.StubServer;
import com.velvafen.rental.utils.MD5;
import com.velvafen.rental.utils.PreferenceHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Log in, register, forgotten password, change password: screens through the stand-in server. */
public class AccountTest extends RentalTestBase {

	@Test
	public void loginGetsTheProfileSetsTheAliasAndOpensTheAskedScreen() {
		// The "CarImmediately" target and its extras decide where login goes next: they are
		// expected on the started booking screen.
		LoginActivity login = open(LoginActivity.class, new Intent().putExtra("activity_Type", "CarImmediately")
				.putExtra("type", 3).putExtra("item_type", 4));
		type(login, R.id.et_phone, TEL);
		// The login button stays disabled until both the phone and the password are filled in.
		assertFalse(login.findViewById(R.id.btn_login).isEnabled());
		type(login, R.id.et_password, PWD);
		click(login, R.id.btn_login);

		assertTrue(LoginInfo.isLoginSuccess);
		assertEquals(ID, LoginInfo.passengerID);
		assertEquals("张三", LoginInfo.nickName); // from getProfile
		// The push alias is built from the passenger id and the phone, e.g.
		// "Passenger_1001_13800000001" for the seed passenger.
		assertEquals("Passenger_1001_" + TEL, JPushInterface.getAlias());
		// The saved login keeps the phone and the MD5 of the password, not the password itself.
		assertArrayEquals(new String[] { TEL, MD5.encryptMD5(PWD) }, PreferenceHelper.getLoginInfo(false, "", ""));
		Intent next = started(login, TheCarImmediatelyActivity.class);
		assertEquals(3, next.getIntExtra("type", -1));
		assertEquals(4, next.getIntExtra("item_type", -1));
		// A successful login finishes the login screen, so the back button does not return to it.
		assertTrue(login.isFinishing());
	}

	@Test
	public void loginRefusesAMalformedPhoneAndAWrongPassword() {
		LoginActivity login = open(LoginActivity.class, new Intent().putExtra("activity_Type", "Home"));
		// Ten digits starting with 2 fail the local phone check, which has its own toast.
		assertEquals(str(R.string.tel_format_err), login(login, "2380000000", PWD));
		// A well-formed phone with the wrong password gets the server's message as the toast.
		assertEquals("密码错误", login(login, TEL, "654321"));
		assertFalse(LoginInfo.isLoginSuccess);
		// Neither failure starts a screen or closes this one.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}

	@Test
	public void registerTextsAPasswordThatLogsIn() {
		LoginActivity login = open(LoginActivity.class, new Intent().putExtra("activity_Type", "Home"));
		click(login, R.id.tv_rigster_new);
		RegisterActivity reg = open(RegisterActivity.class, started(login, RegisterActivity.class));
		assertEquals(str(R.string.register), text(reg, R.id.tv_register));
		String tel = "13900000009";
		// Seven digits are too short and give the other phone-format message.
		type(reg, R.id.et_phoneNumber, "1390000");
		click(reg, R.id.btn_send_code);
		assertEquals(str(R.string.tel_format_err1), toast());
		type(reg, R.id.et_phoneNumber, tel);
		click(reg, R.id.btn_send_code);
		assertEquals("验证码发送成功", toast());
		// lastSms returns the code the server just texted to this number.
		String code = server.lastSms(tel);
		click(reg, R.id.btn_send_code); // no resend during the countdown
		assertEquals(code, server.lastSms(tel));

		// wrong gives a six-digit code that differs from the real one, so the server must reject
		// it.
		type(reg, R.id.et_validate_code, wrong(code));
		click(reg, R.id.btn_commit);
		assertEquals("验证码错误", toast());
		// A rejected code must not create the passenger row.
		assertNull(StubServer.find(server.db.optJSONArray("passengers"), "phone", tel));
		type(reg, R.id.et_validate_code, code);
		click(reg, R.id.btn_commit);
		assertEquals(str(R.string.register_message_toast), toast());
		assertTrue(reg.isFinishing());

		// the texted password logs in, then home
		LoginActivity again = open(LoginActivity.class, started(reg, LoginActivity.class));
		// After a registration, the server's last text to the number is the new password, so it is
		// used to log in.
		login(again, tel, server.lastSms(tel));
		assertEquals(StubServer.find(server.db.optJSONArray("passengers"), "phone", tel).optString("id"), LoginInfo.passengerID);
		// The login was opened for "Home", so the home screen follows.
		started(again, HomeActivity.class);
	}

	@Test
	public void registrationAgreementOpensTheServersPage() {
		// Opening home loads the master data, which holds the agreement URL that the page below
		// loads.
		open(HomeActivity.class, new Intent()); // fetches the master data
		MoreActivity more = open(MoreActivity.class, new Intent());
		click(more, R.id.imageView_use_protocal);
		// The agreement link sits in a dialog that the previous click opens.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_register_protocal).performClick();
		AgreementActivity page = open(AgreementActivity.class, started(more, AgreementActivity.class));
		assertEquals(str(R.string.dada_zhecu_xieyi), text(page, R.id.tv_title));
		// The WebView must load the server's url_register_protocal value.
		assertEquals(server.db.optJSONObject("master_data").optString("url_register_protocal"),
				shadowOf((WebView) page.findViewById(R.id.wv_046_agreement)).getLastLoadedUrl());
	}

	@Test
	public void forgottenPasswordFromLoginTextsANewOne() {
		LoginActivity login = open(LoginActivity.class, new Intent().putExtra("activity_Type", "Home"));
		click(login, R.id.forget_password);
		RegisterActivity reg = open(RegisterActivity.class, started(login, RegisterActivity.class));
		// The same register screen serves the forgotten-password flow, told apart here by its
		// title.
		assertEquals(str(R.string.get_password), text(reg, R.id.tv_register));
		type(reg, R.id.et_phoneNumber, TEL);
		click(reg, R.id.btn_send_code);
		type(reg, R.id.et_validate_code, server.lastSms(TEL));
		click(reg, R.id.btn_commit);
		assertEquals(str(R.string.get_message_toast), toast());

		LoginActivity again = open(LoginActivity.class, started(reg, LoginActivity.class));
		// The server has replaced the password, so the seed password now fails.
		assertEquals("密码错误", login(again, TEL, PWD));
		// The newest text holds the new password.
		login(again, TEL, server.lastSms(TEL));
		assertTrue(LoginInfo.isLoginSuccess);
	}

	@Test
	public void resetThroughTheCodeScreenChangesThePassword() {
		InputTelActivity input = open(InputTelActivity.class, new Intent().putExtra("REQ_FLAG", "FORGET_PWD"));
		type(input, R.id.et_031_tel, TEL);
		click(input, R.id.tv_031_next_step);
		FillVerificationCodeActivity fill = open(FillVerificationCodeActivity.class,
				started(input, FillVerificationCodeActivity.class));
		// Arriving on the code screen has already texted a code.
		String code = server.lastSms(TEL);
		click(fill, R.id.btn_027_resent_code); // no resend during the countdown
		assertEquals(code, server.lastSms(TEL));
		type(fill, R.id.et_027_verification_code, wrong(code));
		click(fill, R.id.tv_027_next_step);
		assertEquals("验证码错误", toast());
		// A wrong code keeps the user on the code screen.
		assertNull(shadowOf(fill).getNextStartedActivity());
		type(fill, R.id.et_027_verification_code, code);
		click(fill, R.id.tv_027_next_step);

		Intent resetIntent = started(fill, ResetPwdActivity.class);
		ResetPwdActivity reset = open(ResetPwdActivity.class, resetIntent);
		type(reset, R.id.et_028_new_pwd, "newpass1");
		// A mismatched second entry must be refused on the screen.
		type(reset, R.id.et_028_new_pwd_again, "newpass2");
		click(reset, R.id.tv_028_confirmation);
		assertEquals(str(R.string.pwd_compare_err), toast());
		type(reset, R.id.et_028_new_pwd_again, "newpass1");
		click(reset, R.id.tv_028_confirmation);
		assertEquals(str(R.string.pwd_update_success), toast());
		// RES_001 is the result that tells the code screen to close.
		assertEquals(reset.RES_001, shadowOf(reset).getResultCode());
		// The result is delivered by hand; the code screen finishes on receiving it.
		shadowOf(fill).receiveResult(resetIntent, reset.RES_001, shadowOf(reset).getResultIntent());
		assertTrue(fill.isFinishing());

		LoginActivity login = open(LoginActivity.class, new Intent().putExtra("activity_Type", "Home"));
		// The old password must no longer work after the reset.
		assertEquals("密码错误", login(login, TEL, PWD));
		login(login, TEL, "newpass1");
		assertTrue(LoginInfo.isLoginSuccess);
	}

	@Test
	public void changePasswordNeedsTheOldOne() throws Exception {
		loggedIn();
		PersonalInfoActivity personal = open(PersonalInfoActivity.class, new Intent());
		click(personal, R.id.rl_013_pwd);
		Intent upIntent = started(personal, UpdatePwdActivity.class);
		UpdatePwdActivity up = open(UpdatePwdActivity.class, upIntent);
		// The live server row, so later reads see the server's updates to it.
		JSONObject me = server.passenger(ID);

		type(up, R.id.et_old_pwd, "111111");
		type(up, R.id.et_new_pwd, "abc789");
		type(up, R.id.et_new_pwd_again, "abc789");
		click(up, R.id.tv_update_pwd_confirm);
		assertEquals("原密码错误", toast());
		// A wrong old password leaves the stored MD5 unchanged and the screen open.
		assertEquals(MD5.encryptMD5(PWD), me.getString("password"));
		assertFalse(up.isFinishing());

		type(up, R.id.et_old_pwd, PWD);
		click(up, R.id.tv_update_pwd_confirm);
		assertEquals(str(R.string.pwd_update_success), toast());
		assertEquals(MD5.encryptMD5("abc789"), me.getString("password"));
		// The saved login is updated to the new password's MD5 as well.
		assertArrayEquals(new String[] { TEL, MD5.encryptMD5("abc789") }, PreferenceHelper.getLoginInfo(false, "", ""));
		assertTrue(up.isFinishing());
		// On the result, the personal screen refreshes and shows the phone again.
		shadowOf(personal).receiveResult(upIntent, up.RES_001, null);
		assertEquals(TEL, text(personal, R.id.tv_phonenumber));
	}
}
