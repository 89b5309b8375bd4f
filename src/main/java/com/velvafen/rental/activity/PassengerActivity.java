/*
 * Lets the user set a rider's name and phone, then hands them back to the calling screen as a
 * result. The form is prefilled from intent extras and can be filled in three ways: by typing, by
 * picking a contact from the phone book, or by tapping a row of the rider history list. The
 * history request is sent when the screen is built, and callback parses the reply into
 * mListPassengers. initAdapter then shows either the list or an empty-history view. The confirm
 * button returns data only after checkPerInfo accepts the fields.
 */
package com.velvafen.rental.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.velvafen.rental.R;
import com.velvafen.rental.adapter.HistoryPassengerAdapter;
import com.velvafen.rental.app.YongdaApp;
import com.velvafen.rental.bean.LoginInfo;
import com.velvafen.rental.bean.PassengerBean;
import com.velvafen.rental.bean.PeoplePhone;
import com.velvafen.rental.engine.Response;
import com.velvafen.rental.utils.CommonUtils;
import com.velvafen.rental.utils.CustomToast;
import com.velvafen.rental.utils.JsonUtils;
import com.velvafen.rental.utils.YDUtils;
import com.velvafen.rental.view.RequestProcessDialog;
import com.umeng.analytics.MobclickAgent;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 更换乘车人
 */

public class PassengerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set in initview, which onCreate runs before onResume, so the push and analytics calls in
     * onResume and onPause always receive a non-null context.
     */
    private Context mContext;
    private TextView tv_center, tv_right;
    private ImageView img_left;

    private EditText tv_ccr, tv_ck_phone; // 乘车人，乘车人电话
    private TextView tv_info;
    private RelativeLayout dada_rl_check;// 选中乘车人
    private CustomToast toast;

    private LinearLayout dada_rl_txl; // 通讯录
    private ListView listview_hostory; // 乘车人历史列表
    private HistoryPassengerAdapter mHistoryPassengerAdapter;
    /**
     * Stays null until a successful history reply arrives, so the item click handler checks for
     * null; each reply replaces the list rather than adding to it.
     */
    private List<PassengerBean> mListPassengers; // 历史乘车人集合
    private LinearLayout lin_listview, lin_no_his;
    private int detail_type; // 1 家长 2 宝贝
    private RequestProcessDialog mProcessDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passenger);
        // The registry key is the same literal that onDestroy removes, so the two must change
        // together.
        YongdaApp.mapActivitys.put("PassengerActivity",
                PassengerActivity.this);
        initview();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        YongdaApp.mapActivitys.remove("PassengerActivity");
        finish();
    }

    private void initview() {
        Intent intent = this.getIntent();
        mContext = this;
        toast = new CustomToast(mContext);
        tv_ccr = (EditText) findViewById(R.id.tv_ccr);
        tv_ck_phone = (EditText) findViewById(R.id.tv_ck_phone);
        tv_info = (TextView) findViewById(R.id.tv_info);
        // Both extras default to 0, which falls through to the generic rider branch below, as does
        // any combination other than type 5 with detail_type 1 or 2.
        int type = intent.getIntExtra("type", 0);
        detail_type = intent.getIntExtra("detail_type", 0);
        String passengerName = intent.getStringExtra("per_name");
        if (type == 5 && detail_type == 1) { // 接送宝贝中选择的家长
            tv_ccr.setHint("请输入家长姓名");
            tv_ck_phone.setHint("请输入家长电话");
            tv_info.setText(this.getResources().getString(
                    R.string.jiazhang_smg_info));
            // When no name was passed, the name field gets a default text instead of staying
            // empty, so checkPerInfo accepts it without typing. The phone extra is set as is, and
            // a missing one leaves the field empty.
            if(TextUtils.isEmpty(passengerName)){
                tv_ccr.setText("本人乘车");
            }else {
                tv_ccr.setText(intent.getStringExtra("per_name"));
            }
            tv_ck_phone.setText(intent.getStringExtra("per_phone"));
        } else if (type == 5 && detail_type == 2) { // 接送宝贝填写小孩姓名
            tv_ccr.setHint("请输入孩子姓名");
            tv_ck_phone.setHint("请输入孩子电话(可选)");
            tv_info.setText(this.getResources().getString(R.string.baby_smg_info));
        } else {
            tv_ccr.setHint("请输入乘车人姓名");
            tv_ck_phone.setHint("请输入乘车人电话");
            tv_info.setText(this.getResources().getString(R.string.smg_info));
            if(TextUtils.isEmpty(passengerName)){
                tv_ccr.setText("本人乘车");
            }else {
                tv_ccr.setText(intent.getStringExtra("per_name"));
            }
            tv_ck_phone.setText(intent.getStringExtra("per_phone"));
        }
        listview_hostory = (ListView) findViewById(R.id.listview_hostory);
        dada_rl_txl = (LinearLayout) findViewById(R.id.dada_rl_txl);
        dada_rl_check = (RelativeLayout) findViewById(R.id.dada_rl_check);

        tv_center = (TextView) findViewById(R.id.tv_center);
        tv_right = (TextView) findViewById(R.id.tv_right);
        img_left = (ImageView) findViewById(R.id.img_left);
        tv_center.setText("更换乘车人");
        tv_right.setText(this.getResources().getString(R.string.sure));
        tv_right.setTextColor(this.getResources().getColor(
                R.color.right_tv_sure));
        lin_listview = (LinearLayout) findViewById(R.id.lin_listview);
        lin_no_his = (LinearLayout) findViewById(R.id.lin_no_his);
        dada_rl_check.setOnClickListener(this);
        dada_rl_txl.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        img_left.setOnClickListener(this);
        listview_hostory.setOnItemClickListener(new HistoryItemOnClick());

        // The history request is sent only after every view is bound, since the reply toggles
        // lin_listview and lin_no_his.
        initdata();
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(mContext);
        MobclickAgent.onResume(mContext);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(mContext);
        MobclickAgent.onPause(mContext);
    }

    public void onClick(View v) {
        // The keyboard is closed for every click, before the branch runs.
        closeKeyBoard();
        switch (v.getId()) {
            case R.id.dada_rl_txl:
                // Request code 1 is never checked on return; onActivityResult treats any returned
                // data as a picked contact.
                Intent intent = new Intent(Intent.ACTION_PICK,
                        ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, 1);
                break;

            case R.id.img_left:
                doBack();
                break;

            case R.id.tv_right:
                if (checkPerInfo()) {
                    // The fields are returned untrimmed under the keys "name" and "phone", even
                    // though checkPerInfo validates the trimmed phone.
                    Intent back = new Intent();
                    back.putExtra("name", tv_ccr.getText().toString());
                    back.putExtra("phone", tv_ck_phone.getText().toString());
                    setResult(RESULT_OK, back);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both requestCode and resultCode are ignored, so only the presence of data decides
        // whether a contact is read.
        if (data == null) { // 判断通讯录是否有联系人
            return;
        }
        // A contact with several numbers opens a chooser titled with the contact's name, and one
        // with exactly one number fills the fields directly. A contact with no numbers, or a null
        // result, leaves the form unchanged.
        final PeoplePhone person = CommonUtils.getphone(this, data.getData());
        if (person != null) {
            String[] ps = new String[person.phones.size()];
            if (person.phones.size() > 1) {
                for (int i = 0; i < person.phones.size(); i++) {
                    ps[i] = person.phones.get(i);
                }

                new AlertDialog.Builder(PassengerActivity.this)
                        .setTitle(person.personName)
                        .setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Any exception raised while closing the chooser through
                                        // the cancel button is only printed, and the form is left
                                        // untouched.
                                        try {
                                            dismissDialog(which);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                })
                        .setItems(ps,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        // which is the index of the tapped row, and the rows were
                                        // built from person.phones in the same order, so it
                                        // selects the matching number.
                                        tv_ccr.setText(person.personName);
                                        tv_ck_phone.setText(person.phones
                                                .get(which));
                                    }
                                }).create().show();
            } else if (person.phones.size() == 1) {
                tv_ccr.setText(person.personName);
                tv_ck_phone.setText(person.phones.get(0));
            }
        }
    }

    private class HistoryItemOnClick implements
            android.widget.AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The null check covers clicks before any reply has arrived, and the size check drops
            // positions past the end of the current list.
            if (mListPassengers != null && mListPassengers.size() > position) {
                PassengerBean pb = mListPassengers.get(position);
                tv_ccr.setText(pb.name);
                tv_ck_phone.setText(pb.tel);
            }
        }

    }

    private void initdata() {
        showProgressDialog();
        // The history is keyed by the logged-in passenger ID, and callback handles the reply by
        // its usage value.
        String[] params = {LoginInfo.passengerID};
        YDUtils.doGetHistoryPassenger(this, this, params);
    }

    @Override
    public void callback(Response response) {
        super.callback(response);
        // The progress dialog is hidden before any branching, so it closes on every reply,
        // including errors and replies with other usage values.
        hideProgressDialog();
        if (response.responseCode == HttpURLConnection.HTTP_OK) {
            if (response.usage == 18) { // 历史乘车人请求
                JsonUtils.parseResJson(response.responseStr, new JsonUtils.ParseListener() {
                    @Override
                    public void afterParse(int status, String msg, String strJsonData) {
                        // Only status 0 builds the list. Each array element becomes a
                        // PassengerBean, and a missing name or phone is read as an empty string.
                        // If parsing fails part way, the beans built so far are kept and still
                        // shown.
                        if(status == 0) {
                            mListPassengers = new ArrayList<PassengerBean>();
                            try {
                                JSONArray jaData = new JSONArray(strJsonData);
                                for (int idx = 0; idx < jaData.length(); idx++) {
                                    JSONObject joPassenger = jaData.getJSONObject(idx);
                                    PassengerBean passenger = new PassengerBean();
                                    passenger.name = joPassenger.optString("name", "");
                                    passenger.tel = joPassenger.optString("phone", "");
                                    mListPassengers.add(passenger);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            initAdapter();
                        }else{
                            // Any other status hides the list, shows the empty-history view and
                            // passes status and msg to toastMsgByStatus.
                            lin_listview.setVisibility(View.GONE);
                            lin_no_his.setVisibility(View.VISIBLE);
                            YDUtils.toastMsgByStatus(getApplicationContext(), status, msg);
                        }
                    }
                });
            }
        } else {
            // A non-200 HTTP code shows the empty-history view without any message.
            lin_listview.setVisibility(View.GONE);
            lin_no_his.setVisibility(View.VISIBLE);
        }
    }

    private void initAdapter() {

        // An empty list, for example from a reply whose data is "[]", shows the empty-history
        // view; otherwise the list becomes visible.
        if (mListPassengers.size() < 1) {
            lin_listview.setVisibility(View.GONE);
            lin_no_his.setVisibility(View.VISIBLE);
        } else {
            if(mListPassengers.size() > 0) {

                lin_listview.setVisibility(View.VISIBLE);
                lin_no_his.setVisibility(View.GONE);
            }

            // The adapter is created and attached once; later replies only swap its data and
            // refresh it.
            if (mHistoryPassengerAdapter == null) {
                mHistoryPassengerAdapter = new HistoryPassengerAdapter(this,
                        R.layout.activity_passenger_history_item);
                listview_hostory.setAdapter(mHistoryPassengerAdapter);
            }
            mHistoryPassengerAdapter.setListPassengers(mListPassengers);
            mHistoryPassengerAdapter.notifyDataSetChanged();
        }

    }

    private boolean checkPerInfo() {
        // Fields are checked in order: name, then whether a phone is present, then phone format,
        // and only the first failure is reported. For example, "13812345678" passes because it
        // starts with 1 and has 11 characters after trimming, while "23812345678" or "1381234567"
        // shows the format error.
        boolean flag = false;
        // The name is not trimmed, so a name made only of spaces passes.
        if (TextUtils.isEmpty(tv_ccr.getText())) {
            if (detail_type == 2) {
                toast
                        .showToast("请输入小孩姓名");
            } else {
                toast
                        .showToast("请输入乘客姓名");
            }
        } else if (TextUtils.isEmpty(tv_ck_phone.getText())) {
            // For detail_type 2 an empty phone is accepted, but a typed phone must still pass the
            // format check below.
            if (detail_type != 2) {
                toast.showToast("手机号码不能为空");
            } else {
                flag = true;
            }

        } else if (!tv_ck_phone.getText().toString().trim().startsWith("1")
                || !(tv_ck_phone.getText().toString().trim().length() == 11)) {
            toast.showToast("手机号码格式错误");

        } else {
            flag = true;
        }
        return flag;
    }

    private void showProgressDialog() {
        // The dialog is built once and reused. It cannot be cancelled by the back key or an
        // outside touch, so it stays until hideProgressDialog runs in callback.
        if (mProcessDialog == null) {
            mProcessDialog = new RequestProcessDialog(PassengerActivity.this);
            mProcessDialog.setCancelable(false);
            mProcessDialog.setCanceledOnTouchOutside(false);
        }
        mProcessDialog.show();
    }

    private void hideProgressDialog() {
        if (mProcessDialog != null && mProcessDialog.isShowing()) {
            mProcessDialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through doBack for the keyboard close and exit animation, and the
        // default key handling still runs afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void doBack() {
        closeKeyBoard();
        // overridePendingTransition is called right after finish so that closing uses the
        // left-to-right slide.
        finish();
        overridePendingTransition(R.anim.trans_left_to_right_in, R.anim.trans_left_to_right_out);
    }
}
