/*
 * Shows and edits the logged-in passenger's profile (nickname, sex, six ride-preference toggles
 * and a photo), seeded from the static LoginInfo fields when the activity is created. Sex and
 * toggle choices are held locally in mSex, mHobbies and the row view tags until Save sends them
 * through YDUtils.doUpdateProfile. The network reply arrives in callback, which routes it by usage
 * code to the matching handler. The photo flow chains activity results: camera or gallery, then a
 * square crop, then the cropped bitmap is written to the passenger photo path and uploaded.
 * LoginInfo is updated only after the server answers with status 0.
 */
package com.velvafen.rental.activity.personal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.velvafen.rental.R;
import com.velvafen.rental.activity.BaseActivity;
import com.velvafen.rental.app.YongdaApp;
import com.velvafen.rental.bean.LoginInfo;
import com.velvafen.rental.engine.Response;
import com.velvafen.rental.utils.CommonUtils;
import com.velvafen.rental.utils.CustomToast;
import com.velvafen.rental.utils.FileUtils;
import com.velvafen.rental.utils.ImageUtils;
import com.velvafen.rental.utils.JsonUtils;
import com.velvafen.rental.utils.Logs;
import com.velvafen.rental.utils.PreferenceHelper;
import com.velvafen.rental.utils.YDUtils;
import com.velvafen.rental.view.CameraDialog;
import com.velvafen.rental.view.RequestProcessDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

import org.apache.http.util.TextUtils;
import org.json.JSONObject;

public class PersonalInfoActivity extends BaseActivity
{
	/**
	 * Set to this in init and used for dialogs, toasts and the push and analytics lifecycle calls
	 * in onResume and onPause.
	 */
	private Context mContext;
	
	private ImageView ivBack, ivPhoto, imageMale, imageFemale;
	private ImageView imageMusic,imageLowSpeed,imageFrontSeat,imageNoChat,imageNoAirCondition,imageNoPerfume;
	private TextView tvSave, tvTel;
	private RelativeLayout rlTel, rlPwd, relMusic, relLowSpeed, relFrontSeat, relNoChat, relNoAirCondition, relNoPerfume;
	private EditText etName;
	
	private RequestProcessDialog mProcessDialog;
	private CustomToast toast;
	/**
	 * 0 selects the male images and 1 the female ones; doSetSex stores any other value without
	 * changing either image, and that value is still sent on save.
	 */
	private int mSex = 0;
	/**
	 * Position i names the toggle whose state lives in mHobbies[i] and in the i-th comma field of
	 * LoginInfo.hobbies, so this order must match both.
	 */
	private final String[] hobbieFlag = new String[]{"MUSIC", "LOW_SPEED", "FRONT_SEAT", "NO_CHAT", "NO_AIR_CONDITION", "NO_PERFUME"};
	/**
	 * "1" means on and "0" off; joined with commas for the save request, e.g. music and no-chat on
	 * gives "1,0,0,1,0,0".
	 */
	private String[] mHobbies = new String[]{"0", "0", "0", "0", "0", "0"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info);
		
		YongdaApp.mapActivitys.put("PersonalInfoActivity", this);
		
		// init looks up views, so it must run after setContentView has inflated the layout.
		init();
	}
	
	private void init()
	{
		mContext = this;
		
		toast = new CustomToast(this);
		
		ivBack = (ImageView) findViewById(R.id.iv_013_back);
		// Every clickable view gets its own ViewOnClick instance, which dispatches on the clicked
		// view's id.
		ivBack.setOnClickListener(new ViewOnClick());
		
		tvSave = (TextView) findViewById(R.id.tv_save);
		tvSave.setOnClickListener(new ViewOnClick());
		
		ivPhoto = (ImageView) findViewById(R.id.iv_photo);
		ivPhoto.setOnClickListener(new ViewOnClick());

		etName = (EditText) findViewById(R.id.et_name);
		// The name field reacts to touch rather than click so focus is granted on finger-up; any
		// click handled by ViewOnClick takes the focus away again.
		etName.setOnTouchListener(new EtNameOnTouch());

		tvTel = (TextView) findViewById(R.id.tv_phonenumber);
		rlTel = (RelativeLayout) findViewById(R.id.rl_013_tel);
		rlTel.setOnClickListener(new ViewOnClick());

		rlPwd = (RelativeLayout) findViewById(R.id.rl_013_pwd);
		rlPwd.setOnClickListener(new ViewOnClick());
		
		relMusic = (RelativeLayout) findViewById(R.id.rel_iv_013_music);
		relMusic.setOnClickListener(new ViewOnClick());
		relLowSpeed = (RelativeLayout) findViewById(R.id.rel_iv_013_low_speed);
		relLowSpeed.setOnClickListener(new ViewOnClick());
		relFrontSeat = (RelativeLayout) findViewById(R.id.rel_iv_013_front_seat);
		relFrontSeat.setOnClickListener(new ViewOnClick());
		relNoChat = (RelativeLayout) findViewById(R.id.rel_iv_013_not_chat);
		relNoChat.setOnClickListener(new ViewOnClick());
		relNoAirCondition = (RelativeLayout) findViewById(R.id.rel_iv_013_air_conditioning);
		relNoAirCondition.setOnClickListener(new ViewOnClick());
		relNoPerfume = (RelativeLayout) findViewById(R.id.rel_iv_013_no_perfume);
		relNoPerfume.setOnClickListener(new ViewOnClick());
		
		// These images only display toggle state; taps land on the enclosing rel rows registered
		// above.
		imageMusic = (ImageView) findViewById(R.id.imageView_music);
		imageLowSpeed = (ImageView) findViewById(R.id.imageView_low_speed);
		imageFrontSeat = (ImageView) findViewById(R.id.imageView_seat_front);
		imageNoChat = (ImageView) findViewById(R.id.imageView_no_chat);
		imageNoAirCondition = (ImageView) findViewById(R.id.imageView_no_aircondition);
		imageNoPerfume = (ImageView) findViewById(R.id.imageView_no_perfume);
		
		imageMale = (ImageView) findViewById(R.id.imageView_male);
		imageMale.setOnClickListener(new ViewOnClick());
		imageFemale = (ImageView) findViewById(R.id.imageView_female);
		imageFemale.setOnClickListener(new ViewOnClick());
		
		// Runs last because filling in the profile writes to every view found above.
		doSetPersonalInfo();
	}
	
	private void doSetPersonalInfo()
	{
		tvTel.setText(LoginInfo.tel);
		
		// An empty nickname leaves the field with whatever text the layout gives it.
		if(!TextUtils.isEmpty(LoginInfo.nickName))
		{
			etName.setText(LoginInfo.nickName);
		}
		
		doSetSex(LoginInfo.sex);
		
		doSetHobbies(LoginInfo.hobbies);
		
		initPhoto();
	}
	
	/**
	 * With a picture URL, ImageUtils resolves it to a local file and shows it in afterSync, while
	 * syncFail leaves the current image. Without a URL a default picture is chosen: sex 1 gives
	 * the girl image and any other value the other one.
	 */
	private void initPhoto()
	{
		if(!TextUtils.isEmpty(LoginInfo.picUrl))
		{
			ImageUtils.getLocalImgPath(LoginInfo.picUrl, "PASSENGER_PHOTO", new ImageUtils.SyncImgListener()
			{
				@Override
				public void syncFail()
				{
				}
				
				@Override
				public void afterSync(String localImgPath)
				{
					ivPhoto.setImageURI(Uri.parse(localImgPath));
				}
			});
		}
		else
		{
			if(LoginInfo.sex == 1)
			{
				ivPhoto.setImageResource(R.drawable.dada_main_girl_img);
			}
			else
			{
				ivPhoto.setImageResource(R.drawable.dada_main_per_img);
			}
		}
	}
	
	@Override
	protected void onResume()
	{
		// Runs on every resume, so the picture reloads after the camera, crop, phone and password
		// screens; on first start it runs twice, since init also calls it.
		initPhoto();
		
		super.onResume();

		JPushInterface.onResume(mContext);
		MobclickAgent.onResume(mContext);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		
		JPushInterface.onPause(mContext);
		MobclickAgent.onPause(mContext);
	}
	
	/**
	 * Parses the stored comma string: "1,0,1" copies three slots and shows music and front seat
	 * on, low speed off; the last three slots stay "0" and their images keep the layout default. A
	 * string CommonUtils.isEmpty rejects changes nothing.
	 */
	private void doSetHobbies(String strHobbies)
	{
		if(!CommonUtils.isEmpty(strHobbies))
		{
			String[] hobbieArr = strHobbies.split(",");
			if(hobbieArr != null && hobbieArr.length > 0)
			{
				// The parsed entries are copied into the six fixed slots that later toggles write;
				// slots past a shorter stored string keep "0".
				System.arraycopy(hobbieArr, 0, mHobbies, 0, Math.min(hobbieArr.length, mHobbies.length));
				for(int idx = 0; idx < hobbieArr.length; idx++)
				{
					// Each entry is passed as a non-empty value, so doSetHobbie takes its load
					// branch and stores the entry as the row's tag.
					doSetHobbie(hobbieFlag[idx], hobbieArr[idx]);
				}
			}
		}
	}
	
	/**
	 * Works in two modes. A non-empty value is loaded: it becomes the row's tag and is shown, with
	 * only "1" counting as on. An empty value toggles: the row's tag (null read as "0") is flipped
	 * and written back to both the tag and the matching mHobbies slot. An unknown flag does
	 * nothing.
	 */
	private void doSetHobbie(final String hobbieFlag, final String hobbie)
	{
		boolean isHobbie= false;
		if("MUSIC".equals(hobbieFlag))
		{
			if(!CommonUtils.isEmpty(hobbie))
			{
				relMusic.setTag(hobbie);
				isHobbie = checkHobbie(hobbie);
			}
			else
			{
				Object objFlag = relMusic.getTag();
				if(objFlag == null)
				{
					objFlag = "0";
				}
				// Toggle example: tag "1" makes checkHobbie true, so isHobbie is false, the slot
				// becomes "0" and the row shows hobby_off.
				isHobbie = !checkHobbie((String)objFlag)? true : false;
				mHobbies[0] = getHobbie(isHobbie);
				relMusic.setTag(mHobbies[0]);
			}
			if(isHobbie)
			{
				imageMusic.setImageResource(R.drawable.hobby_on);
			}
			else
			{
				imageMusic.setImageResource(R.drawable.hobby_off);
			}
		}
		else if("LOW_SPEED".equals(hobbieFlag))
		{
			if(!CommonUtils.isEmpty(hobbie))
			{
				relLowSpeed.setTag(hobbie);
				isHobbie = checkHobbie(hobbie);
			}
			else
			{
				Object objFlag = relLowSpeed.getTag();
				if(objFlag == null)
				{
					objFlag = "0";
				}
				isHobbie = !checkHobbie((String)objFlag)? true : false;
				mHobbies[1] = getHobbie(isHobbie);
				relLowSpeed.setTag(mHobbies[1]);
			}
			if(isHobbie)
			{
				imageLowSpeed.setImageResource(R.drawable.hobby_on);
			}
			else
			{
				imageLowSpeed.setImageResource(R.drawable.hobby_off);
			}
		}
		else if("FRONT_SEAT".equals(hobbieFlag))
		{
			if(!CommonUtils.isEmpty(hobbie))
			{
				relFrontSeat.setTag(hobbie);
				isHobbie = checkHobbie(hobbie);
			}
			else
			{
				Object objFlag = relFrontSeat.getTag();
				if(objFlag == null)
				{
					objFlag = "0";
				}
				isHobbie = !checkHobbie((String)objFlag)? true : false;
				mHobbies[2] = getHobbie(isHobbie);
				relFrontSeat.setTag(mHobbies[2]);
			}
			if(isHobbie)
			{
				imageFrontSeat.setImageResource(R.drawable.hobby_on);
			}
			else
			{
				imageFrontSeat.setImageResource(R.drawable.hobby_off);
			}
		}
		else if("NO_CHAT".equals(hobbieFlag))
		{
			if(!CommonUtils.isEmpty(hobbie))
			{
				relNoChat.setTag(hobbie);
				isHobbie = checkHobbie(hobbie);
			}
			else
			{
				Object objFlag = relNoChat.getTag();
				if(objFlag == null)
				{
					objFlag = "0";
				}
				isHobbie = !checkHobbie((String)objFlag)? true : false;
				mHobbies[3] = getHobbie(isHobbie);
				relNoChat.setTag(mHobbies[3]);
			}
			if(isHobbie)
			{
				imageNoChat.setImageResource(R.drawable.hobby_on);
			}
			else
			{
				imageNoChat.setImageResource(R.drawable.hobby_off);
			}
		}
		else if("NO_AIR_CONDITION".equals(hobbieFlag))
		{
			if(!CommonUtils.isEmpty(hobbie))
			{
				relNoAirCondition.setTag(hobbie);
				isHobbie = checkHobbie(hobbie);
			}
			else
			{
				Object objFlag = relNoAirCondition.getTag();
				if(objFlag == null)
				{
					objFlag = "0";
				}
				isHobbie = !checkHobbie((String)objFlag)? true : false;
				mHobbies[4] = getHobbie(isHobbie);
				relNoAirCondition.setTag(mHobbies[4]);
			}
			if(isHobbie)
			{
				imageNoAirCondition.setImageResource(R.drawable.hobby_on);
			}
			else
			{
				imageNoAirCondition.setImageResource(R.drawable.hobby_off);
			}
		}
		else if("NO_PERFUME".equals(hobbieFlag))
		{
			if(!CommonUtils.isEmpty(hobbie))
			{
				relNoPerfume.setTag(hobbie);
				isHobbie = checkHobbie(hobbie);
			}
			else
			{
				Object objFlag = relNoPerfume.getTag();
				if(objFlag == null)
				{
					objFlag = "0";
				}
				isHobbie = !checkHobbie((String)objFlag)? true : false;
				mHobbies[5] = getHobbie(isHobbie);
				relNoPerfume.setTag(mHobbies[5]);
			}
			if(isHobbie)
			{
				imageNoPerfume.setImageResource(R.drawable.hobby_on);
			}
			else
			{
				imageNoPerfume.setImageResource(R.drawable.hobby_off);
			}
		}
	}
	
	/**
	 * Inverse of checkHobbie: true gives "1" and false gives "0".
	 */
	private String getHobbie(boolean isHobbie)
	{
		String hobbie = "0";
		if(isHobbie)
		{
			hobbie = "1";
		}
		return hobbie;
	}
	
	/**
	 * Only the exact string "1" counts as on; "0", null and any other text give false.
	 */
	private boolean checkHobbie(String hobbie)
	{
		boolean isHobbie = false;
		if("1".equals(hobbie))
		{
			isHobbie = true;
		}
		return isHobbie;
	}
	
	@SuppressLint("ClickableViewAccessibility")
	private void doSetSex(int sex)
	{
		mSex = sex;
		if(mSex == 0)
		{
			imageMale.setBackgroundResource(R.drawable.male_on);
			imageFemale.setBackgroundResource(R.drawable.female_off);
		}
		else if(mSex == 1)
		{
			imageMale.setBackgroundResource(R.drawable.male_off);
			imageFemale.setBackgroundResource(R.drawable.female_on);
		}
	}
	
	/**
	 * True hands focus to the name field through CommonUtils.setFocus; false removes it, which
	 * happens before every click action and before saving.
	 */
	private void updatePassengerName(boolean isFocused)
	{
		if(isFocused)
		{
			CommonUtils.setFocus(mContext, etName);
		}
		else
		{
			CommonUtils.setFocusUnEnable(etName);
		}
	}
	
	/**
	 * Offers camera or gallery; only the camera branch checks for an SD card, since it must write
	 * the capture to the photo path. Both choices return to onActivityResult.
	 */
	private void doUploadPic()
	{
		CameraDialog dialog = new CameraDialog(mContext);
		dialog.show();
		dialog.setCameraListener(new CameraDialog.CameraListener()
		{
			@Override
			public void onCamera()
			{
				if(CommonUtils.isSDCardActive(mContext))
				{
					Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes the full image to the passenger photo path. The REQ_TAKE_PHOTO
					// result then reads it back from that same path, because this intent returns
					// no data.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file://" + FileUtils.getPassengerPhotoPath()));
					
					startActivityForResult(intent, REQ_TAKE_PHOTO);
				}
				else
				{
					toast.showToast(mContext.getResources().getString(R.string.no_sd_card));
				}
			}
		});
		dialog.setPhotoListener(new CameraDialog.PhotoListener()
		{
			@Override
			public void onPhoto()
			{
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				
				startActivityForResult(intent, REQ_GALLERY);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only completed photo results go to doUpdatePhoto, so a cancelled camera capture starts no
		// crop of the file at the photo path.
		if((requestCode == REQ_TAKE_PHOTO || requestCode == REQ_GALLERY || requestCode == REQ_CUT) && resultCode == RESULT_OK)
		{
			doUpdatePhoto(requestCode, data);
		}
		
		// The phone and password screens share REQ_001, so a RES_001 return from either re-reads
		// the stored login and shows its first element as the phone number.
		if(resultCode == RES_001 && requestCode == REQ_001)
		{
			String[] telPwd = PreferenceHelper.getLoginInfo(false, "", "");
			tvTel.setText(telPwd[0]);
		}
	}
	
	/**
	 * The camera result carries no data and is read back from the photo path, whereas gallery and
	 * crop results need the returned intent, so a null intent there is ignored.
	 */
	private void doUpdatePhoto(int reqCode, Intent data)
	{
		if(reqCode == REQ_TAKE_PHOTO)
		{
			// 从相机返回的数据
			doStartPhotoZoom(Uri.parse("file://" + FileUtils.getPassengerPhotoPath()), 150);
		}
		else if(reqCode == REQ_GALLERY)
		{
			// 从相册返回的数据
			if(data != null)
			{
				doStartPhotoZoom(data.getData(), 150);
			}
		}
		else if(reqCode == REQ_CUT)
		{
			// 从剪切图片返回的数据
			if(data != null)
			{
				doStorePicToLocal(data);
			}
		}
	}
	
	/**
	 * Asks the system crop action for a size by size square, e.g. 150 by 150 here, with the bitmap
	 * returned inline in the result extras ("return-data"), which doStorePicToLocal reads under
	 * "data".
	 */
	private void doStartPhotoZoom(Uri uri, int size)
	{
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		
		// outputX outputY 是剪裁图片的宽高
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", true);
		
		startActivityForResult(intent, REQ_CUT);
	}
	
	/**
	 * Writes the cropped bitmap as JPEG at quality 100 over the same path the camera used. Write
	 * errors are only printed, and the stream is flushed and closed in finally whether or not
	 * compress succeeded.
	 */
	private void doStorePicToLocal(Intent data)
	{
		Bundle bundle = data.getExtras();
		if(bundle != null)
		{
			Bitmap photo = (Bitmap) bundle.getParcelable("data");
			
			FileOutputStream fileOutputStream = null;
			boolean isStored = false;
			try
			{
				fileOutputStream = new FileOutputStream(FileUtils.getPassengerPhotoPath());
				isStored = photo.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				try
				{
					if(fileOutputStream != null)
					{
						fileOutputStream.flush();
						fileOutputStream.close();
					}
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
			
			// The upload starts only when the bitmap was written, so a stale or missing file is
			// never sent.
			if(isStored)
			{
				doUploadPic(false, "");
			}
		}
	}

	/**
	 * Two phases. With isCallback false it sends the passenger ID and photo path and shows a
	 * blocking dialog. callback then calls it with true and the response body: the dialog is
	 * hidden and, on status 0, the new picture URL is stored and the image re-synced. Any other
	 * status is shown through YDUtils.toastMsgByStatus.
	 */
	private void doUploadPic(boolean isCallback, String responseStr)
	{
		if(isCallback)
		{
			hideProgressDialog();
			JsonUtils.parseResJson(responseStr, new JsonUtils.ParseListener()
			{
				
				@Override
				public void afterParse(int status, String msg, String strJsonData)
				{
					if(status == 0)
					{
						toast.showToast("头像上传成功");
						try
						{
							JSONObject json = new JSONObject(strJsonData);
							// A reply without "picture" leaves picUrl empty, so initPhoto later
							// falls back to the default image.
							LoginInfo.picUrl = json.optString("picture", "");
							
							ImageUtils.getLocalImgPath(LoginInfo.picUrl, "PASSENGER_PHOTO", new ImageUtils.SyncImgListener()
							{
								@Override
								public void syncFail()
								{
								}
								
								@Override
								public void afterSync(String localImgPath)
								{
									ivPhoto.setImageURI(Uri.parse(localImgPath));
								}
							});
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
					else
					{
						YDUtils.toastMsgByStatus(mContext, status, msg);
					}
				}
			});
		}
		else
		{
			String[] params = new String[]{LoginInfo.passengerID, FileUtils.getPassengerPhotoPath()};
			YDUtils.doUploadPicture(mContext, this, params);
			showProgressDialog();
		}
	}
	
	/**
	 * Same two-phase pattern as the photo upload. The sending phase refuses a trimmed-empty name
	 * and sends name, sex, the joined hobbies and the passenger ID in that order. On status 0 the
	 * reply phase copies the screen values into LoginInfo, returns RES_001 and finishes.
	 */
	private void doUpdateProfile(boolean isCallback, String responseStr)
	{
		if(isCallback)
		{
			hideProgressDialog();
			JsonUtils.parseResJson(responseStr, new JsonUtils.ParseListener()
			{
				
				@Override
				public void afterParse(int status, String msg, String strJsonData)
				{
					if(status == 0)
					{
						// The phone number is taken from the screen, which may already show a
						// number refreshed by a REQ_001 result.
						LoginInfo.tel = tvTel.getText().toString().trim();
						LoginInfo.nickName = etName.getText().toString().trim();
						LoginInfo.sex = mSex;
						LoginInfo.hobbies = CommonUtils.getStrFromArray(mHobbies, ",");
						
						toast.showToast("个人信息保存成功");
						
						Intent data = new Intent();
						data.putExtra("fromWhere", "from_personal_activity");
						// The result must be set before finish for the caller to receive it.
						setResult(RES_001, data);
						
						finish();
					}
					else
					{
						YDUtils.toastMsgByStatus(mContext, status, msg);
					}
				}
			});
		}
		else
		{
			updatePassengerName(false);
			
			String name = etName.getText().toString().trim();
			if(TextUtils.isEmpty(name))
			{
				toast.showToast("请输入您的姓名方便司机联系");
			}
			else
			{
				String[] params = new String[] {name, String.valueOf(mSex), CommonUtils.getStrFromArray(mHobbies, ","), LoginInfo.passengerID};
				YDUtils.doUpdateProfile(mContext, this, params);
				showProgressDialog();
			}
		}
	}
	
	/**
	 * Only HTTP 200 replies are parsed: usage 4 goes to the profile handler and 97 to the photo
	 * handler. On any other code the dialog is hidden, but only a failed profile save shows a
	 * message.
	 */
	@Override
	public void callback(Response response)
	{
		Logs.i("callback", "-----" + response.responseStr);
		if(response.responseCode == HttpURLConnection.HTTP_OK)
		{
			if(response.usage == 4)
			{
				doUpdateProfile(true, response.responseStr);
			}
			else if(response.usage == 97)
			{
				doUploadPic(true, response.responseStr);
			}
		}
		else
		{
			hideProgressDialog();
			if(response.usage == 4)
			{
				toast.showToast(mContext.getResources().getString(R.string.request_failure));
			}
		}
	}
	
	/**
	 * The new number comes back through onActivityResult under REQ_001.
	 */
	private void doUpdateTel()
	{
		Intent updateTelIntent = new Intent(mContext, UpdateTelActivity.class);
		startActivityForResult(updateTelIntent, REQ_001);
		overridePendingTransition(R.anim.trans_right_to_left_in, R.anim.trans_right_to_left_out);
	}
	
	/**
	 * Passes the current phone as the "phone" extra and reuses REQ_001, so a RES_001 return also
	 * refreshes the displayed number.
	 */
	private void doUpdatePwd()
	{
		Intent resetPwdIntent = new Intent(mContext, UpdatePwdActivity.class);
		resetPwdIntent.putExtra("phone", LoginInfo.tel);
		startActivityForResult(resetPwdIntent, REQ_001);
		overridePendingTransition(R.anim.trans_right_to_left_in, R.anim.trans_right_to_left_out);
	}
	
	/**
	 * Created once and reused; it cannot be cancelled, so the user waits until callback hides it.
	 */
	private void showProgressDialog()
	{
		if(mProcessDialog == null)
		{
			mProcessDialog = new RequestProcessDialog(mContext);
			mProcessDialog.setCancelable(false);
			mProcessDialog.setCanceledOnTouchOutside(false);
		}
		mProcessDialog.show();
	}
	
	/**
	 * Does nothing when the dialog was never created or is already hidden.
	 */
	private void hideProgressDialog()
	{
		if(mProcessDialog != null && mProcessDialog.isShowing())
		{
			mProcessDialog.dismiss();
		}
	}
	
	/**
	 * finish comes first and then overridePendingTransition, so the left-to-right exit animation
	 * replaces the default. No result is set, so the caller receives no RES_001.
	 */
	private void doBack()
	{
		finish();
		overridePendingTransition(R.anim.trans_left_to_right_in, R.anim.trans_left_to_right_out);
	}
	
	/**
	 * Routes Back through doBack so it uses the same exit animation.
	 */
	@Override
	public void onBackPressed()
	{
		doBack();
	}
	
	/**
	 * Each click first closes the keyboard and drops focus from the name field, then dispatches on
	 * the view id. Hobby rows pass an empty value so doSetHobbie toggles them.
	 */
	private class ViewOnClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			closeKeyBoard();
			updatePassengerName(false);
			if(v.getId() == ivBack.getId())
			{
				doBack();
			}
			else if(v.getId() == tvSave.getId())
			{
				doUpdateProfile(false, "");
			}
			else if(rlTel.getId() == v.getId())
			{
				doUpdateTel();
			}
			else if(rlPwd.getId() == v.getId())
			{
				doUpdatePwd();
			}
			else if(v.getId() == imageMale.getId())
			{
				doSetSex(0);
			}
			else if(v.getId() == imageFemale.getId())
			{
				doSetSex(1);
			}
			else if(v.getId() == relMusic.getId())
			{
				doSetHobbie(hobbieFlag[0], "");
			}
			else if(v.getId() == relLowSpeed.getId())
			{
				doSetHobbie(hobbieFlag[1], "");
			}
			else if(v.getId() == relFrontSeat.getId())
			{
				doSetHobbie(hobbieFlag[2], "");
			}
			else if(v.getId() == relNoChat.getId())
			{
				doSetHobbie(hobbieFlag[3], "");
			}
			else if(v.getId() == relNoAirCondition.getId())
			{
				doSetHobbie(hobbieFlag[4], "");
			}
			else if(v.getId() == relNoPerfume.getId())
			{
				doSetHobbie(hobbieFlag[5], "");
			}
			else if(ivPhoto.getId() == v.getId())
			{
				doUploadPic();
			}
		}
	}
	
	/**
	 * On finger-up the name field gains focus. Returning false leaves the event unconsumed, so the
	 * EditText still does its own touch handling.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private class EtNameOnTouch implements View.OnTouchListener
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			switch(event.getAction())
			{
				case MotionEvent.ACTION_UP:
					updatePassengerName(true);
					break;
				default:
					break;
			}
			return false;
		}
	}
}
