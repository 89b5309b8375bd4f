/*
 * Lets the user pick one station location from a short list and hands it back to the calling
 * screen as an activity result. The SELECT_TYPE extra decides both the title and which entries
 * doGetAirports builds, while SET_FLAG is passed back unchanged under ADDR_FLAG. init wires the
 * views, then doGetAirports(false) shows the progress dialog and at once calls itself with true,
 * which hides the dialog, fills mListAirPorts and pushes it into the adapter. A tapped row goes
 * through ItemOnClick to doSetAddr, which sets the result and finishes; the back icon and back key
 * finish with a slide animation and set no result.
 */
package com.velvafen.rental.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.velvafen.rental.R;
import com.velvafen.rental.adapter.SelectAirportAdapter;
import com.velvafen.rental.app.YongdaApp;
import com.velvafen.rental.bean.AddressInfoBean;
import com.velvafen.rental.engine.Response;
import com.velvafen.rental.utils.Logs;
import com.velvafen.rental.view.RequestProcessDialog;
import com.umeng.analytics.MobclickAgent;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class SelectAirportActivity extends BaseActivity {

    /**
     * Assigned in init, which runs in onCreate, so it is set before onResume and onPause pass it
     * to the push and analytics SDKs.
     */
    private Context mContext;

    /**
     * Only "AIRPORT" and "TRAIN" are recognised; any other value, or a missing extra, leaves the
     * title untouched and the list empty.
     */
    private String mSelectFlag;
    /**
     * Not read anywhere else here; doSetAddr returns it to the caller as ADDR_FLAG.
     */
    private String mAddrFlag;

    /**
     * Stays null until the callback branch of doGetAirports runs, which is why ItemOnClick checks
     * for null.
     */
    private List<AddressInfoBean> mListAirPorts;

    private ImageView ivBack;
    private TextView tvTopTitle;
    private ListView lvAirports;
    private SelectAirportAdapter mSelectAirportAdapter;

    private RequestProcessDialog mProcessDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_airport);
        YongdaApp.mapActivitys.put("SelectAirportActivity", this);
        init();
    }

    @Override
    protected void onResume()
    {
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

    private void init() {
        mContext = this;
        mAddrFlag = getIntent().getStringExtra("SET_FLAG");
        mSelectFlag = getIntent().getStringExtra("SELECT_TYPE");
        ivBack = (ImageView) findViewById(R.id.img_left);
        ivBack.setOnClickListener(new ViewOnClick());
        //隐藏右部的图标
        findViewById(R.id.tv_right).setVisibility(View.GONE);
        tvTopTitle = (TextView) findViewById(R.id.tv_center);
        // Calling equals on the constant keeps this safe when getStringExtra returned null for a
        // missing extra.
        if ("AIRPORT".equals(mSelectFlag)) {
            tvTopTitle.setText(R.string.select_airport);
        } else if ("TRAIN".equals(mSelectFlag)) {
            tvTopTitle.setText(R.string.select_train_station);
        }
        mSelectAirportAdapter = new SelectAirportAdapter(mContext, R.layout.view_airport_item);
        lvAirports = (ListView) findViewById(R.id.lv_043_airport);
        lvAirports.setAdapter(mSelectAirportAdapter);
        lvAirports.setOnItemClickListener(new ItemOnClick());
        doGetAirports(false, "");
    }

    private void doSetAddr(AddressInfoBean addressInfo) {
        Intent data = new Intent();
        data.putExtra("RES_FLAG", "SELECT_ADDR");
        data.putExtra("ADDR_FLAG", mAddrFlag);
        data.putExtra("SETTED_ADDR", addressInfo);
        // The caller receives RES_FLAG "SELECT_ADDR", its own flag back, and the chosen bean under
        // SETTED_ADDR; finish() then closes the screen.
        setResult(RES_001, data);
        finish();
    }

    private void doBack() {
        finish();
        // Called after finish so the exit uses the left-to-right slide instead of the default
        // transition.
        overridePendingTransition(R.anim.trans_left_to_right_in, R.anim.trans_left_to_right_out);
    }

    @Override
    public void onBackPressed() {
        doBack();
    }

    /**
     * Two phases in one method: false shows the dialog and recurses with true, and true builds the
     * list; responseStr is not read in either branch.
     */
    private void doGetAirports(boolean isCallback, String responseStr) {
        if (isCallback) {
            hideProgressDialog();
            // 死数据
            mListAirPorts = new ArrayList<AddressInfoBean>();
            if ("AIRPORT".equals(mSelectFlag)) {
                AddressInfoBean bean = new AddressInfoBean();
                bean.address = "虹桥国际机场1号航站楼";
                bean.city = "上海市";
                bean.latitude = 31.200198;
                bean.longitude = 121.355573;
                AddressInfoBean bean1 = new AddressInfoBean();
                bean1.address = "虹桥国际机场2号航站楼";
                bean1.city = "上海市";
                bean1.latitude = 31.199797;
                bean1.longitude = 121.332383;
                AddressInfoBean bean2 = new AddressInfoBean();
                bean2.address = "浦东国际机场1号航站楼";
                bean2.city = "上海市";
                bean2.latitude = 31.156249;
                bean2.longitude = 121.809158;
                AddressInfoBean bean3 = new AddressInfoBean();
                bean3.address = "浦东国际机场2号航站楼";
                bean3.city = "上海市";
                bean3.latitude = 31.157385;
                bean3.longitude = 121.815352;
                mListAirPorts.add(bean);
                mListAirPorts.add(bean1);
                mListAirPorts.add(bean2);
                mListAirPorts.add(bean3);
            } else if ("TRAIN".equals(mSelectFlag)) {
                AddressInfoBean bean = new AddressInfoBean();
                bean.address = "虹桥火车站";
                bean.city = "上海市";
                bean.latitude = 31.200316;
                bean.longitude = 121.327907;
                mListAirPorts.add(bean);
            }
            // Setting the list and notifying are done under the adapter's lock so the two steps
            // happen together.
            synchronized (mSelectAirportAdapter) {
                mSelectAirportAdapter.setListAirports(mListAirPorts);
                mSelectAirportAdapter.notifyDataSetChanged();
            }
        } else {
            showProgressDialog();
            // This runs synchronously, so the dialog is shown and hidden within the same onCreate
            // pass.
            doGetAirports(true, "");
        }
    }

    @Override
    public void callback(Response response) {
        Logs.i("callback", "-----" + response.responseStr);
        // Only a non-200 code hides the dialog; a successful response is just logged.
        if (response.responseCode != HttpURLConnection.HTTP_OK) {
            hideProgressDialog();
        }
    }
    
    private void showProgressDialog() {
        // Created once and reused; it cannot be cancelled by back or outside taps, so only
        // hideProgressDialog closes it.
        if (mProcessDialog == null) {
            mProcessDialog = new RequestProcessDialog(mContext);
            mProcessDialog.setCancelable(false);
            mProcessDialog.setCanceledOnTouchOutside(false);
        }
        mProcessDialog.show();
    }
    
    private void hideProgressDialog() {
        // The isShowing check makes repeated hides harmless, including when the dialog was never
        // created.
        if (mProcessDialog != null && mProcessDialog.isShowing()) {
            mProcessDialog.dismiss();
        }
    }

    private class ViewOnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getId() == ivBack.getId()) {
                doBack();
            } 
        }

    }

    private class ItemOnClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The bounds check ignores clicks on positions outside the list, such as rows the
            // ListView adds beyond the adapter's data.
            if (mListAirPorts != null && position < mListAirPorts.size()) {
                doSetAddr(mListAirPorts.get(position));
            }
        }

    }
}
