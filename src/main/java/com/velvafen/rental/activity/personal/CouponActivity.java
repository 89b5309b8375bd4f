/*
 * Shows the passenger's coupon list, lets them add a coupon by code and, when opened from booking,
 * lets them pick one and return it to the caller. init reads the intent extras, wires the views
 * and sends the list request. Replies arrive later in callback, which routes them by usage code
 * back into doGetCouponList or doAddCoupon with isCallback true, so each of those methods both
 * sends its request and handles its reply. mSelectedCoupon is shared by the item click handler,
 * the adapter and doUseCoupons; its isPlanToUse flag tells whether it is really chosen.
 */
package com.velvafen.rental.activity.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.velvafen.rental.R;
import com.velvafen.rental.activity.BaseActivity;
import com.velvafen.rental.activity.DadaShareActivity;
import com.velvafen.rental.adapter.CouponAdapter;
import com.velvafen.rental.app.YongdaApp;
import com.velvafen.rental.bean.CouponBean;
import com.velvafen.rental.bean.LoginInfo;
import com.velvafen.rental.engine.Response;
import com.velvafen.rental.utils.CommonUtils;
import com.velvafen.rental.utils.CustomToast;
import com.velvafen.rental.utils.JsonUtils;
import com.velvafen.rental.utils.Logs;
import com.velvafen.rental.utils.YDUtils;
import com.velvafen.rental.view.RequestProcessDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouponActivity extends BaseActivity {

    // context
    private Context mContext;
    // 自定义Toast
    private CustomToast toast;

    // 请求标识标记(HOME_BOOKING/PERSONAL_CENTER)
    private String mReqFlag = "";

    private ImageView ivBack; // 返回
    private TextView tvSure; // 确认
    /**
     * Read from the "tag" extra and sent as the third parameter of the coupon list request; it may
     * be null if the caller set no such extra.
     */
    private String tag;

    private EditText etCouponCode; // 优惠券码
    private Button btnAddCoupon; // 添加优惠券

    private CouponAdapter mCouponAdapter; // 优惠券使用Adapter
    private ListView lvCoupon; // 优惠券listview
    // 优惠券列表数据源
    private List<CouponBean> mListCoupons;

    // 选中的优惠券
    private CouponBean mSelectedCoupon;

    // 进度条
    private RequestProcessDialog mProcessDialog;

    // 无优惠券时显示的界面
    private LinearLayout mllHaveNoRoute;

    private LinearLayout llShareDa; // 分享达达

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        YongdaApp.mapActivitys.put("CouponActivity", this);
        init();
    }

    /**
     * 初始化
     */
    private void init() {

        mContext = this;
        toast = new CustomToast(this);

        // If REQ_FLAG is missing or has any other value, neither branch below matches, so the
        // confirm view stays visible but has no click listener.
        mReqFlag = getIntent().getStringExtra("REQ_FLAG");
        tag = getIntent().getStringExtra("tag");
        Serializable serialObj = getIntent()
                .getSerializableExtra("SELETED_COUPON");
        // A coupon handed in by the caller is marked as planned to use up front, so confirming
        // without touching the list returns it unchanged.
        if (serialObj != null) {
            mSelectedCoupon = (CouponBean) serialObj;
            mSelectedCoupon.isPlanToUse = true;
        }

        ivBack = (ImageView) findViewById(R.id.iv_005_back);
        ivBack.setOnClickListener(new ViewOnClick());
        tvSure = (TextView) findViewById(R.id.tv_005_sure);
        if ("HOME_BOOKING".equals(mReqFlag)) {
            tvSure.setOnClickListener(new ViewOnClick());
        } else if ("PERSONAL_CENTER".equals(mReqFlag)) {
            // INVISIBLE rather than GONE keeps the confirm view's space in the layout.
            tvSure.setVisibility(View.INVISIBLE);
        }

        etCouponCode = (EditText) findViewById(R.id.et_005_coupon_code);
        btnAddCoupon = (Button) findViewById(R.id.btn_005_add);
        btnAddCoupon.setOnClickListener(new ViewOnClick());

        mllHaveNoRoute = (LinearLayout) findViewById(R.id.ll_have_no_route);

        llShareDa = (LinearLayout) findViewById(R.id.ll_share_dada);
        llShareDa.setOnClickListener(new ViewOnClick());

        // 优惠券
        mCouponAdapter = new CouponAdapter(mContext,
                R.layout.activity_coupon_item);
        lvCoupon = (ListView) findViewById(R.id.lv_005_coupon);
        lvCoupon.setAdapter(mCouponAdapter);

        // 首页进入,可选择优惠券
        if ("HOME_BOOKING".equals(mReqFlag)) {
            // Without this listener, rows can't be clicked to select a coupon, so only booking
            // mode can change the selection.
            lvCoupon.setOnItemClickListener(new CouponItemClick());
        }

        // 获取优惠券列表
        doGetCouponList(false, "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The push and analytics SDKs are paired with onPause below, so each resume is matched by
        // a pause.
        JPushInterface.onResume(mContext);
        MobclickAgent.onResume(mContext);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(mContext);
        MobclickAgent.onPause(mContext);
    }

    /**
     * 返回
     */
    private void doBack() {
        this.finish();
        // Slide animation for leaving; it is the reverse of the one used when opening the share
        // screen.
        overridePendingTransition(R.anim.trans_left_to_right_in,
                R.anim.trans_left_to_right_out);
    }

    /**
     * 分享达达
     */
    public void shareDaDa() {
        Intent intent = new Intent(this, DadaShareActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.trans_right_to_left_in,
                R.anim.trans_right_to_left_out);
    }

    /**
     * 返回键响应
     */
    @Override
    public void onBackPressed() {
        doBack();
    }

    /**
     * 确认使用优惠券
     */
    private void doUseCoupons() {

        // 未选中优惠券
        if (mSelectedCoupon == null || !mSelectedCoupon.isPlanToUse) {
            // A coupon that was toggled off is cleared, so the result carries null and the caller
            // gets no coupon.
            mSelectedCoupon = null;
        }

        // 返回
        Intent data = new Intent();
        data.putExtra("RES_FLAG", "SELECT_COUPON");
        data.putExtra("SELECTED_COUPON", mSelectedCoupon);
        // The result carries the flag and the coupon, which may be null. Leaving by back press
        // goes through doBack instead and sets no result.
        setResult(RES_001, data);

        this.finish();
    }

    /**
     * 获取优惠券列表
     */
    private void doGetCouponList(boolean isCallback, String responseStr) {

        // Reply branch: the dialog opened by the request branch is closed first.
        if (isCallback) {
            // 关闭进度框
            hideProgressDialog();

            // 解析
            JsonUtils.parseResJson(responseStr, new JsonUtils.ParseListener() {

                @Override
                public void afterParse(int status, String msg, String strJsonData) {

                    if (status == 0) {

                        // Each reply builds a fresh list that replaces the old one, so coupons
                        // added earlier are dropped unless the server returns them.
                        mListCoupons = new ArrayList<CouponBean>();

                        try {
                            // If strJsonData is not a JSON array, the list stays empty and the
                            // empty view is shown. If an element is not an object, the coupons
                            // parsed before it are kept.
                            JSONArray jaData = new JSONArray(strJsonData);
                            for (int idx = 0; idx < jaData.length(); idx++) {
                                JSONObject joCoupon = jaData.getJSONObject(idx);

                                CouponBean coupon = new CouponBean();
                                // The opt readers never throw on missing keys; absent fields
                                // become "" or 0.
                                coupon.serialNumber = joCoupon.optString(
                                        "serial_number", "");
                                coupon.title = joCoupon.optString("title", "");
                                coupon.price = joCoupon.optDouble("price", 0);
                                coupon.status = joCoupon.optString("status", "");
                                coupon.type = joCoupon.optInt("type", 0);
                                coupon.validEndDate = joCoupon.optLong(
                                        "valid_end_date", 0);
                                coupon.validStartDate = joCoupon.optLong(
                                        "valid_start_date", 0);
                                coupon.isExpired = joCoupon.optString(
                                        "is_expired", "");

                                mListCoupons.add(coupon);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        showNoCoupon();// 是否显示没有优惠券时显示的界面

                        synchronized (mCouponAdapter) {
                            mCouponAdapter.setListCoupons(mListCoupons);
                            // The current selection is passed with the new list, because the
                            // parsed beans are new objects and differ from the one held in
                            // mSelectedCoupon.
                            mCouponAdapter.setSelectedCoupon(mSelectedCoupon);
                            mCouponAdapter.notifyDataSetChanged();
                        }

                    } else {
                        // A non-zero status shows a message chosen from the status and msg; the
                        // list and adapter are left as they were.
                        YDUtils.toastMsgByStatus(mContext, status, msg);
                    }
                }
            });

        } else {
            // 请求参数
            String[] params = new String[]{LoginInfo.tel,
                    LoginInfo.passengerID, tag};
            // Parameter order is phone, passenger ID, tag. The reply returns through callback with
            // usage 7.
            YDUtils.doCouponList(mContext, this, params);

            // 打开进度框
            showProgressDialog();
        }
    }

    /**
     * 当没有优惠券的时候显示“无优惠券”的图片
     */
    protected void showNoCoupon() {
        // A null list and an empty list are both treated as no coupons, so the empty view replaces
        // the list view.
        if (mListCoupons != null && mListCoupons.size() > 0) {
            mllHaveNoRoute.setVisibility(View.GONE);
            lvCoupon.setVisibility(View.VISIBLE);
        } else {
            lvCoupon.setVisibility(View.GONE);
            mllHaveNoRoute.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 添加优惠券
     */
    private void doAddCoupon(boolean isCallback, String responseStr) {

        if (isCallback) {

            // 关闭进度框
            hideProgressDialog();

            // 解析
            JsonUtils.parseResJson(responseStr, new JsonUtils.ParseListener() {

                @Override
                public void afterParse(int status, String msg, String strJsonData) {
                    if (status == 0) {
                        toast.showToast("添加成功");
                        // On success the view switches to the list directly rather than through
                        // showNoCoupon.
                        mllHaveNoRoute.setVisibility(View.GONE);
                        lvCoupon.setVisibility(View.VISIBLE);
                        if (mListCoupons == null) {
                            mListCoupons = new ArrayList<CouponBean>();
                        }
                        try {
                            JSONObject joCoupon = new JSONObject(strJsonData);
                            CouponBean coupon = new CouponBean();
                            coupon.serialNumber = joCoupon.optString(
                                    "serial_number", "");
                            coupon.title = joCoupon.optString("title", "");
                            coupon.price = joCoupon.optDouble("price", 0);
                            coupon.status = joCoupon.optString("status", "");
                            coupon.type = joCoupon.optInt("type", 0);
                            coupon.validEndDate = joCoupon.optLong(
                                    "valid_end_date", 0);
                            coupon.validStartDate = joCoupon.optLong(
                                    "valid_start_date", 0);
                            coupon.isExpired = joCoupon.optString("is_expired",
                                    "");
                            // The new coupon is inserted at index 0, so it appears first. The
                            // input is cleared only after parsing succeeds, so a failed parse
                            // leaves the code in the field.
                            mListCoupons.add(0, coupon);
                            etCouponCode.setText("");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        synchronized (mCouponAdapter) {
                            mCouponAdapter.setListCoupons(mListCoupons);
                            mCouponAdapter.notifyDataSetChanged();
                        }
                    } else {
                        YDUtils.toastMsgByStatus(mContext, status, msg);
                    }
                }
            });

        } else {

            // 优惠券编码
            String couponSerialNumber = etCouponCode.getText().toString();
            // An empty code stops here, before any request is sent or dialog is shown.
            if (CommonUtils.isEmpty(couponSerialNumber)) {
                toast.showToast(mContext.getResources().getString(
                        R.string.plea_input_coupon_code));
                return;
            }

            // 请求参数
            String[] params = new String[]{LoginInfo.passengerID,
                    etCouponCode.getText().toString()};
            // Parameters are passenger ID and coupon code. The reply comes back through callback
            // with usage 8.
            YDUtils.doAddCoupon(mContext, this, params);

            // 打开进度框
            showProgressDialog();
        }
    }

    /**
     * 请求回调
     */
    @Override
    public void callback(Response response) {
        Logs.i("callback", "-----" + response.responseStr);
        // Any non-200 reply only closes the dialog and shows no message. A 200 reply with another
        // usage code leaves the dialog open.
        if (response.responseCode == HttpURLConnection.HTTP_OK) {
            // 7: 优惠券列表, 8: 添加优惠券
            if (response.usage == 7) {
                doGetCouponList(true, response.responseStr);
            } else if (response.usage == 8) {
                doAddCoupon(true, response.responseStr);
            }
        } else {
            hideProgressDialog();
        }
    }

    /**
     * 显示请求进度框
     */
    private void showProgressDialog() {
        // The dialog is created once and reused. It can't be cancelled, so the user waits for the
        // reply before touching the screen again.
        if (mProcessDialog == null) {
            mProcessDialog = new RequestProcessDialog(mContext);
            mProcessDialog.setCancelable(false);
            mProcessDialog.setCanceledOnTouchOutside(false);
        }
        mProcessDialog.show();
    }

    /**
     * 隐藏请求进度框
     */
    private void hideProgressDialog() {
        // This check makes hiding harmless when the dialog was never created or is already closed.
        if (mProcessDialog != null && mProcessDialog.isShowing()) {
            mProcessDialog.dismiss();
        }
    }

    /**
     * 界面点击事件
     */
    private class ViewOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The keyboard is closed on every click before the action runs.
            closeKeyBoard();

            if (v.getId() == ivBack.getId()) { // 返回
                doBack();
            } else if (v.getId() == tvSure.getId()) { // 确认
                // tvSure has this listener only in booking mode, so this branch runs only there.
                doUseCoupons();
            } else if (v.getId() == btnAddCoupon.getId()) { // 添加优惠券
                doAddCoupon(false, "");
            } else if (v.getId() == llShareDa.getId()) {
                shareDaDa();
            }
        }
    }

    /**
     * listview点击
     */
    private class CouponItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            CouponBean coupon = mCouponAdapter.getItem(position);
            // Rows without a serial number are ignored, since the serial number is what identifies
            // the selected coupon below.
            if (coupon == null || CommonUtils.isEmpty(coupon.serialNumber)) {
                return;
            }

            // 已失效的优惠券
            if (!"1".equals(coupon.isExpired)
                    && !CommonUtils.isEmpty(coupon.isExpired)) {
                return;
            }

            // Matching by serial number, not by reference, is needed because beans rebuilt from a
            // reply are new objects. Clicking the selected coupon again flips isPlanToUse, so a
            // second click deselects it and doUseCoupons then returns null.
            if (mSelectedCoupon != null
                    && coupon.serialNumber.equals(mSelectedCoupon.serialNumber)) {
                mSelectedCoupon.isPlanToUse = !mSelectedCoupon.isPlanToUse;
            } else {
                // Picking a different coupon replaces the selection. The previous bean keeps its
                // own flag but is no longer referenced here.
                mSelectedCoupon = coupon;
                mSelectedCoupon.isPlanToUse = true;
            }

            synchronized (mCouponAdapter) {
                // The adapter gets the same object this handler toggles, so it can show whether
                // that coupon is chosen.
                mCouponAdapter.setSelectedCoupon(mSelectedCoupon);
                mCouponAdapter.notifyDataSetChanged();
            }
        }
    }

}
