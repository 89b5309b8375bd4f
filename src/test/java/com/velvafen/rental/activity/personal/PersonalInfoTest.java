/*
 * Checks the personal-info screen: editing and saving the profile, taking and uploading a photo,
 * changing the phone number, and removing a favourite driver. Each test changes screens through
 * click and type, then checks the shown text or toast, the passenger record that
 * server.passenger(ID) returns, and the static fields of LoginInfo. Results are handed back to the
 * calling screen with receiveResult, which is what refreshes that screen's text. The photo and
 * phone tests also read files, the server's pictures table, the last SMS code and the push alias
 * to follow the data end to end.
 */
package com.velvafen.rental.activity.personal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;

import com.velvafen.rental.R;
import com.velvafen.rental.RentalTestBase;
import com.velvafen.rental.activity.HomeActivity;
import com.velvafen.rental.activity.LoginActivity;
import com.velvafen.rental.bean.LoginInfo;
import com.velvafen.rental.utils.FileUtils;
import com.velvafen.rental.utils.MD5;
import com.velvafen.rental.utils.PreferenceHelper;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Personal info (profile, photo), phone number and favourite drivers through the stand-in server. */
public class PersonalInfoTest extends RentalTestBase {

	@Test
	public void profileFromLoginIsEditedSavedAndShownAtHome() throws Exception {
		// Logging in through the login screen with activity_Type "Home" means the profile comes
		// from the login response, not from loggedIn().
		LoginActivity login = open(LoginActivity.class, new Intent().putExtra("activity_Type", "Home"));
		login(login, TEL, PWD);
		HomeActivity home = open(HomeActivity.class, started(login, HomeActivity.class));
		click(home, R.id.ll_left_menu_person);
		Intent infoIntent = started(home, PersonalInfoActivity.class);
		PersonalInfoActivity info = open(PersonalInfoActivity.class, infoIntent);
		assertEquals("张三", text(info, R.id.et_name));
		assertEquals(TEL, text(info, R.id.tv_phonenumber));

		// A name of just a space is refused: a toast appears, the server keeps the old name, and
		// the screen stays open.
		type(info, R.id.et_name, " ");
		click(info, R.id.tv_save);
		assertEquals("请输入您的姓名方便司机联系", toast());
		assertEquals("张三", server.passenger(ID).getString("nickname"));
		assertFalse(info.isFinishing());

		type(info, R.id.et_name, "张先生");
		click(info, R.id.imageView_female);
		// The saved hobbies are six comma-separated flags. Music is on in the seed and gets turned
		// off, while no-perfume gets turned on, so only the last flag ends up set.
		click(info, R.id.rel_iv_013_music); // on in the seed: off now
		click(info, R.id.rel_iv_013_no_perfume);
		click(info, R.id.tv_save);
		assertEquals("个人信息保存成功", toast());
		JSONObject me = server.passenger(ID);
		assertEquals("张先生", me.getString("nickname"));
		// Tapping female stores gender 1.
		assertEquals(1, me.getInt("gender"));
		assertEquals("0,0,0,0,0,1", me.getString("hobbies"));
		assertEquals("0,0,0,0,0,1", LoginInfo.hobbies);
		assertTrue(info.isFinishing());
		// Handing the result to home is what updates the left-menu name.
		shadowOf(home).receiveResult(infoIntent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
		assertEquals("张先生", text(home, R.id.left_menu_person_name_txt));
	}

	@Test
	public void aShorterStoredHobbyStringLeavesTheLaterRowsToToggle() throws Exception {
		loggedIn();
		LoginInfo.nickName = "张三";
		// Only two flags are stored. The missing ones count as off and are filled with 0 on save,
		// so toggling the sixth gives "1,0,0,0,0,1".
		LoginInfo.hobbies = "1,0";
		PersonalInfoActivity info = open(PersonalInfoActivity.class, new Intent());
		click(info, R.id.rel_iv_013_no_perfume);
		click(info, R.id.tv_save);
		assertEquals("1,0,0,0,0,1", server.passenger(ID).getString("hobbies"));
	}

	@Test
	public void cameraPhotoIsCutUploadedAndShown() throws Exception {
		// The photo path is only used with external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		loggedIn();
		PersonalInfoActivity info = open(PersonalInfoActivity.class, new Intent());
		ImageView photo = (ImageView) info.findViewById(R.id.iv_photo);
		Drawable before = photo.getDrawable();
		click(info, R.id.iv_photo);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_vw_camera).performClick();
		Intent camera = shadowOf(info).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		String path = FileUtils.getPassengerPhotoPath();
		// The camera is told to write to the passenger photo path as a file URI, and the crop
		// intent reads the same file.
		assertEquals(Uri.parse("file://" + path), camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(info).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(Uri.parse("file://" + path), crop.getData());
		// A 150x150 bitmap is returned as the crop result's "data" extra. The activity saves it to
		// the path and uploads it.
		Bitmap cut = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cut));
		settle();
		assertEquals("头像上传成功", toast());

		// The bytes saved locally must equal the Base64 content that the server stored under the
		// picture name now on the passenger record.
		byte[] sent = Files.readAllBytes(new File(path).toPath());
		JSONObject me = server.passenger(ID);
		String name = me.getString("picture");
		assertArrayEquals(sent, Base64.getDecoder().decode(server.db.getJSONObject("pictures").getString(name)));
		assertEquals(server.pictureUrl(name), LoginInfo.picUrl);
		// the picture is fetched back from showPicture and shown
		awaitUntil(() -> photo.getDrawable() != before);
		assertNotSame(before, photo.getDrawable());
		// The picture fetched back is cached in the PASSENGER_PHOTO folder, named by the
		// URL-encoded picUrl.
		File local = new File(FileUtils.getStorePathbyType("PASSENGER_PHOTO") + "/" + URLEncoder.encode(LoginInfo.picUrl, "UTF-8"));
		assertArrayEquals(sent, Files.readAllBytes(local.toPath()));
	}

	@Test
	public void newPhoneNumberNeedsItsCodeThenLogsIn() throws Exception {
		loggedIn();
		// The old number and the hash of PWD are saved as the remembered login before the number
		// changes.
		PreferenceHelper.getLoginInfo(true, TEL, MD5.encryptMD5(PWD));
		PersonalInfoActivity info = open(PersonalInfoActivity.class, new Intent());
		click(info, R.id.rl_013_tel);
		Intent telIntent = started(info, UpdateTelActivity.class);
		UpdateTelActivity tel = open(UpdateTelActivity.class, telIntent);
		String newTel = "13900000077";
		type(tel, R.id.et_037_input_tel, newTel);
		click(tel, R.id.btn_037_resent_valid_code);
		assertEquals("验证码发送成功", toast());
		// lastSms reads the code the server sent to the new number.
		String code = server.lastSms(newTel);

		// wrong(code) gives a code that differs from the real one, so the number must stay
		// unchanged.
		type(tel, R.id.et_input_valid_coded, wrong(code));
		click(tel, R.id.btn_037_sure);
		assertEquals("验证码错误", toast());
		assertEquals(TEL, server.passenger(ID).getString("phone"));

		type(tel, R.id.et_input_valid_coded, code);
		click(tel, R.id.btn_037_sure);
		assertEquals("恭喜你，手机号码修改成功", toast());
		assertEquals(newTel, server.passenger(ID).getString("phone"));
		assertEquals(newTel, LoginInfo.tel);
		// The push alias is rebuilt from the passenger id and the new number.
		assertEquals("Passenger_" + ID + "_" + newTel, JPushInterface.getAlias());
		assertTrue(tel.isFinishing());
		// The info screen refreshes the shown number only when it receives RES_001 with the result
		// intent.
		shadowOf(info).receiveResult(telIntent, tel.RES_001, shadowOf(tel).getResultIntent());
		assertEquals(newTel, text(info, R.id.tv_phonenumber));

		LoginInfo.reset(null);
		LoginActivity login = open(LoginActivity.class, new Intent().putExtra("activity_Type", "Home"));
		// After LoginInfo is cleared, the old number counts as unregistered; the login helper
		// returns the text compared here.
		assertEquals("该手机号未注册", login(login, TEL, PWD));
		// Only the phone is retyped, so the password field still holds PWD from the failed
		// attempt.
		type(login, R.id.et_phone, newTel);
		click(login, R.id.btn_login);
		assertEquals(ID, LoginInfo.passengerID);
		assertEquals(newTel, LoginInfo.tel);
	}

	@Test
	public void favouriteDriverIsListedAndRemoved() throws Exception {
		loggedIn();
		DriverFavActivity fav = open(DriverFavActivity.class, new Intent());
		ListView list = (ListView) fav.findViewById(R.id.lv_006_favor_drivers);
		// populateItems lays out the child rows so that getChildAt and the text helper below can
		// read them.
		shadowOf(list).populateItems();
		assertEquals(1, list.getChildCount());
		assertEquals("王师傅", text(list, 0, R.id.tv_driver_name));
		assertEquals("别克GL8", text(list, 0, R.id.tv_driver_vehicle_model));

		// Deleting empties the passenger's favor_drivers on the server and removes the row from
		// the adapter.
		list.getChildAt(0).findViewById(R.id.tv_driver_del).performClick();
		settle();
		assertEquals(0, server.passenger(ID).getJSONArray("favor_drivers").length());
		assertEquals(0, list.getAdapter().getCount());

		// an empty list comes back empty
		fav = open(DriverFavActivity.class, new Intent());
		// Reopening with nothing saved shows an empty list.
		assertEquals(0, ((ListView) fav.findViewById(R.id.lv_006_favor_drivers)).getAdapter().getCount());
	}

	private static String text(ListView list, int row, int id) {
		// Reads from a laid-out child row, so it works only after populateItems.
		return text(list.getChildAt(row), id);
	}
}
