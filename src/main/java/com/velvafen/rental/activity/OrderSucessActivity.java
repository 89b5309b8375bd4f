/*
 * Shows the driver assigned to a booking and lets the passenger call that driver or cancel the
 * booking. The booking arrives as a serialized BookingInfoBean under bundle d_bundle, key info,
 * and is loaded before any view is filled. Cancelling takes two requests: a check (reply usage 13)
 * and then the cancel itself (usage 10). Each reply is routed back through callback into the same
 * method with isCallback true. The activity is the click listener for its own views and for the
 * confirmation dialog's buttons.
 */
package com.velvafen.rental.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.velvafen.rental.R;
import com.velvafen.rental.app.YongdaApp;
import com.velvafen.rental.bean.BookingInfoBean;
import com.velvafen.rental.bean.LoginInfo;
import com.velvafen.rental.engine.Response;
import com.velvafen.rental.utils.CommonUtils;
import com.velvafen.rental.utils.CustomToast;
import com.velvafen.rental.utils.ImageUtils;
import com.velvafen.rental.utils.JsonUtils;
import com.velvafen.rental.utils.Logs;
import com.velvafen.rental.utils.YDUtils;
import com.velvafen.rental.view.CallPhoneDialog;
import com.velvafen.rental.view.CancelHasFeeDialog;
import com.velvafen.rental.view.RequestProcessDialog;
import com.velvafen.rental.view.SureCancleOrderDialog;
import com.velvafen.rental.view.XCRoundImageView;

import java.net.HttpURLConnection;

/**
 * 订单派车成功
 *
 */
public class OrderSucessActivity extends BaseActivity implements View.OnClickListener {
	private TextView dada_driver_name_tv;// 司机名字
	private TextView dada_carNo_tv;// 车牌号
	private TextView dada_cartype_tv;// 车型
	private ImageView dada_call_driver_img;// 叫司机
	private RatingBar dada_driver_pf_rb;// 司机评价
	private XCRoundImageView dada_driverphoto_img;// 司机头像
	private Context mContext;
	private RequestProcessDialog mProcessDialog;
	/**
	 * Set once in initview, then read by both cancel requests and by the phone dialer.
	 */
	private BookingInfoBean mbookinginfo;
	/**
	 * Confirmation dialog built in initdialog; its sure and cancel buttons report back to onClick.
	 */
	private SureCancleOrderDialog dialog;
	private TextView tv_center, tv_right, tv_sure, tv_cancle;
	private ImageView img_left;
	private CustomToast toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dada_ordersucess_layout);
		// Registered in the application's activity map under the fixed key OrderSucessActivity.
		YongdaApp.mapActivitys.put("OrderSucessActivity", this);
		initview();
		// Runs after initview; the dialog is needed only once the cancel-order text is clicked.
		initdialog();
	}

	/** 初始化 */
	private void initview() {
		mContext = this;
		toast = new CustomToast(mContext);
		// initdriver, called a few lines later, reads this object, so it has to be loaded first.
		mbookinginfo = (BookingInfoBean) getIntent().getBundleExtra("d_bundle").getSerializable("info");
		dada_driver_name_tv = (TextView) findViewById(R.id.dada_driver_name_tv);
		dada_cartype_tv = (TextView) findViewById(R.id.dada_cartype_tv);
		dada_carNo_tv = (TextView) findViewById(R.id.dada_carNo_tv);
		tv_center = (TextView) findViewById(R.id.tv_center);
		tv_right = (TextView) findViewById(R.id.tv_right);
		// 初始化界面
		tv_center.setText("派单成功");
		tv_right.setText("取消订单");
		dada_driver_pf_rb = (RatingBar) findViewById(R.id.dada_driver_pf_rb);
		dada_driverphoto_img = (XCRoundImageView) findViewById(R.id.dada_driverphoto_img);
		initdriver();
		dada_call_driver_img = (ImageView) findViewById(R.id.dada_call_driver_img);
		img_left = (ImageView) findViewById(R.id.img_left);

		dada_call_driver_img.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		img_left.setOnClickListener(this);
	}

	private void initdriver() {
		// The photo loads asynchronously under the DRIVER_PHOTO key and the failure callback does
		// nothing, so the view keeps its layout image; the text fields below are filled right
		// away.
		ImageUtils.getLocalImgPath(mbookinginfo.driverPhoto, "DRIVER_PHOTO", new ImageUtils.SyncImgListener() {
			@Override
			public void syncFail() {
			}

			@Override
			public void afterSync(String localImgPath) {

				dada_driverphoto_img.setImageURI(Uri.parse(localImgPath));
			}
		});
		dada_driver_name_tv.setText(mbookinginfo.driverName);
		dada_cartype_tv.setText(mbookinginfo.driverVehicleType);
		dada_carNo_tv.setText(mbookinginfo.driverLicenceNumber);
		System.out.println("mbookinginfo.driverLevel==" + mbookinginfo.driverLevel);
		// Levels at or below 1 show one star, e.g. level 0 shows 1 and level 4 shows 4.
		if (mbookinginfo.driverLevel <= 1) {
			dada_driver_pf_rb.setRating(1);
		} else {
			dada_driver_pf_rb.setRating(mbookinginfo.driverLevel);
		}

	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// tv_cancel and tv_sure live in the confirmation dialog's window and are wired to this
		// listener in initdialog.
		case R.id.tv_cancel:
			/** 取消 */
			dialog.dismiss();
			break;
		// The check request is sent before the dialog closes.
		case R.id.tv_sure:
			/** 确定 */
			doCheckBookingCancel(false, "");
			dialog.dismiss();
			break;
		case R.id.img_left:// 返回
			doback();
			break;
		case R.id.tv_right:// 取消订单
			dialog.show();
			break;
		case R.id.dada_call_driver_img:
			// Only opens a confirmation dialog; the dial itself happens in doCallPhone.
			PassagerCallPhone("Driver");

			break;

		default:
			break;
		}
	}

	/**
	 * 请求校验预约订单是否可以取消
	 * 
	 * @param isCallback
	 *            : 是否是回调函数，true：回调，false：请求
	 * @param responseStr
	 *            : 服务器返回的json串
	 */
	public void doCheckBookingCancel(boolean isCallback, final String responseStr) {
		if (isCallback) {
			hideProgressDialog();
			JsonUtils.parseResJson(responseStr, new JsonUtils.ParseListener() {
				@Override
				public void afterParse(int status, String msg, String strJsonData) {
					// 用status信息来判断数据是否成功返回
					if (status == 0) {
						// 可以取消订单
						doCancelOrder(false, "");
					} else if (status == 2) {
						// 根据msg的提示显示取消订单费用
						CancelHasFeeDialog cod = new CancelHasFeeDialog(OrderSucessActivity.this);
						// Status 2 shows the server message as the fee prompt in a dialog that
						// back and outside touches cannot cancel, with this activity as its
						// delegate.
						cod.setCancelable(false);
						cod.setCanceledOnTouchOutside(false);
						cod.setDelegate(OrderSucessActivity.this);
						cod.setCheckResMessage(msg);
						cod.show();
					} else {
						YDUtils.toastMsgByStatus(OrderSucessActivity.this, status, msg);
					}
				}
			});
		} else {
			// 判断订单信息是否有效
			if (mbookinginfo.bookingID > 0) {
				// A bookingID of zero or less sends nothing and shows no progress dialog.
				String[] params = new String[] { LoginInfo.passengerID, String.valueOf(mbookinginfo.bookingID) };
				YDUtils.doCheckBookingCancel(this, this, params);
				showProgressDialog();
			}
		}

	}

	/**
	 * 打电话
	 * 
	 */
	private void PassagerCallPhone(String stitle) {
		CallPhoneDialog phoneDialog = new CallPhoneDialog(this);
		phoneDialog.setCancelable(false);
		// An outside touch dismisses this dialog, while the back key does not.
		phoneDialog.setCanceledOnTouchOutside(true);
		phoneDialog.setDelegate(this);
		phoneDialog.setType(stitle);
		phoneDialog.show();
	}

	/**
	 * 点击确定拨打电话后执行
	 * 
	 * 说明：直接拨打
	 * 
	 */
	@Override
	public void doCallPhone(String type) {
		// Dials the booking's driverPhone, then lets the base class handle the same type.
		CommonUtils.dialPhone(this, mbookinginfo.driverPhone);
		super.doCallPhone(type);
	}

	@Override
	public void doCancelOrder(boolean isCallback, final String responseStr) {
		if (isCallback) {
			hideProgressDialog();
			JsonUtils.parseResJson(responseStr, new JsonUtils.ParseListener() {
				@Override
				public void afterParse(int status, String msg, String strJsonData) {
					// Status 0 toasts and closes the screen; status 2 only shows the server
					// message and stays open.
					if (status == 0) {

						toast.showToast("取消预约成功");
						finish();
						overridePendingTransition(R.anim.trans_right_to_left_in,
								R.anim.trans_right_to_left_out);
					} else if (status == 2) {
						toast.showToast(msg);

					} else {
						YDUtils.toastMsgByStatus(mContext, status, msg);
					}
				}
			});
		} else {
			// 判断订单信息是否有效
			if (mbookinginfo.bookingID > 0) {
				String[] params = new String[] { LoginInfo.passengerID, String.valueOf(mbookinginfo.bookingID) };
				YDUtils.doCancelOrder(mContext, this, params);
				showProgressDialog();
			}
		}

	}

	private void initdialog() {
		// The anonymous subclass finds the dialog's buttons in its window through initSetting and
		// routes their clicks to this activity's onClick.
		dialog = new SureCancleOrderDialog(this) {
			@Override
			public void initSetting(Window window) {
				tv_sure = (TextView) window.findViewById(R.id.tv_sure);
				tv_cancle = (TextView) window.findViewById(R.id.tv_cancel);
				tv_sure.setOnClickListener(OrderSucessActivity.this);
				tv_cancle.setOnClickListener(OrderSucessActivity.this);
			}
		};

	}

	@Override
	public void callback(Response response) {
		Logs.i("callback", response.responseCode + "-----" + response.responseStr);
		// Usage 13 is the cancel check and usage 10 the cancel itself; a non-200 reply hides the
		// dialog and shows the failure toast only for the check.
		if (response.responseCode == HttpURLConnection.HTTP_OK) {
			if (response.usage == 13) {
				doCheckBookingCancel(true, response.responseStr);
			} else if (response.usage == 10) {
				doCancelOrder(true, response.responseStr);
			}
		} else {
			hideProgressDialog();
			if (response.usage == 13) {
				toast.showToast(getResources().getString(R.string.request_failure));
			}

		}
	}

	/**
	 * 显示请求加载进度对话框
	 */
	private void showProgressDialog() {
		// Built once and reused; back and outside touches cannot dismiss it.
		if (mProcessDialog == null) {
			mProcessDialog = new RequestProcessDialog(this);
			mProcessDialog.setCancelable(false);
			mProcessDialog.setCanceledOnTouchOutside(false);
		}
		mProcessDialog.show();
	}

	/**
	 * 取消请求加载进度对话框
	 */
	private void hideProgressDialog() {
		if (mProcessDialog != null && mProcessDialog.isShowing()) {
			mProcessDialog.dismiss();
		}
	}

	/**
	 * Finishes without the slide animation used after a successful cancel.
	 */
	private void doback() {
		// 返回
		finish();
	}
}
