/*
 * Shows the signed-in passenger's invoice records in a list, or an empty-state panel when there
 * are none. init binds the views and adapter, then calls doGetReceiptRecords(false, "") to send
 * the request with this activity as the receiver and show a blocking progress dialog. The network
 * layer answers through callback(Response), which passes a successful invoice response back into
 * doGetReceiptRecords(true, ...). That call hides the dialog, parses the JSON array into
 * InvoiceBean objects, switches between list and empty panel, and hands the list to the adapter.
 */
package com.velvafen.rental.activity.personal;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;

import com.velvafen.rental.R;
import com.velvafen.rental.activity.BaseActivity;
import com.velvafen.rental.adapter.InvoiceRecordAdapter;
import com.velvafen.rental.app.YongdaApp;
import com.velvafen.rental.bean.InvoiceBean;
import com.velvafen.rental.bean.LoginInfo;
import com.velvafen.rental.engine.Response;
import com.velvafen.rental.utils.JsonUtils;
import com.velvafen.rental.utils.Logs;
import com.velvafen.rental.utils.YDUtils;
import com.velvafen.rental.view.RequestProcessDialog;
import com.umeng.analytics.MobclickAgent;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 功能说明:发票记录
 */

public class InvoiceRecordActivity extends BaseActivity {

  private Context          mContext;

  private ImageView        ivBack;
  private LinearLayout     linearLayoutNoRoute;
  private ListView         lvInvoice;

  private RequestProcessDialog  mProcessDialog;
  /**
   * Replaced with a new list on each successful parse and shared with the adapter; it stays null
   * until the first status-0 reply, which showNoInvoiceRes treats as empty.
   */
  private List<InvoiceBean>     mListInvoices;
  private InvoiceRecordAdapter mInvoiceAdapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_invoice_record);
    // Registers this screen in the app-wide activity map under its class name, so other code can
    // look it up by that key.
    YongdaApp.mapActivitys.put("InvoiceRecordActivity", this);
    this.init();
  }

  private void init() {
    mContext = this;
    linearLayoutNoRoute = (LinearLayout) this.findViewById(R.id.linearLayout_route);
    ivBack = (ImageView) this.findViewById(R.id.iv_038_back);
    ivBack.setOnClickListener(new ViewOnClick());
    // The adapter is created empty and attached before the request goes out, so the list renders
    // nothing until a reply arrives.
    mInvoiceAdapter = new InvoiceRecordAdapter(mContext, R.layout.view_invoice_record);
    lvInvoice = (ListView) this.findViewById(R.id.lv_038_records);
    lvInvoice.setAdapter(mInvoiceAdapter);
    this.doGetReceiptRecords(false, "");
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The push and analytics SDKs are told about each resume and pause so they can track this
    // screen's foreground time.
    JPushInterface.onResume(mContext);
    MobclickAgent.onResume(mContext);
  }

  @Override
  protected void onPause() {
    super.onPause();
    JPushInterface.onPause(mContext);
    MobclickAgent.onPause(mContext);
  }

  private class ViewOnClick implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      InvoiceRecordActivity.this.closeKeyBoard();
      if (v.getId() == ivBack.getId()) {
        doBack();
      }
    }
  }

  private void doBack() {
    this.finish();
    overridePendingTransition(R.anim.trans_left_to_right_in, R.anim.trans_left_to_right_out);
  }

  @Override
  public void onBackPressed() {
    this.doBack();
  }

  /**
   * Sends the invoice record request, or parses its response when called back.
   */
  private void doGetReceiptRecords(boolean isCallback, final String responseStr) {
    // The same method serves both directions: false sends the request, and true parses responseStr
    // as delivered by callback().
    if (isCallback) {
      this.hideProgressDialog();
      JsonUtils.parseResJson(responseStr, new JsonUtils.ParseListener() {
        @Override
        public void afterParse(int statusCode, String responseMsg, String resJson) {
          // Status 0 is the only success path; any other status leaves the current list and panels
          // untouched and only shows a message chosen from the status.
          if (statusCode == 0) {
            mListInvoices = new ArrayList<InvoiceBean>();
            try {
              JSONArray jaData = new JSONArray(resJson);
              for (int idx = 0; idx < jaData.length(); idx++) {
                JSONObject joInvoice = jaData.getJSONObject(idx);
                InvoiceBean ib = new InvoiceBean();
                // Missing fields fall back to defaults: amount 0, date 0, status -1, title "". For
                // example, {"title":"A"} becomes amount 0.0, date 0, status -1, title "A".
                ib.amount = joInvoice.optDouble("amount", 0);
                ib.date = joInvoice.optLong("date", 0);
                ib.status = joInvoice.optInt("status", -1);
                ib.title = joInvoice.optString("title", "");
                mListInvoices.add(ib);
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
            // Runs after parsing even if it threw, so an unparseable reply with status 0 shows the
            // empty-state panel.
            showNoInvoiceRes();
            synchronized (mInvoiceAdapter) {
              mInvoiceAdapter.setListInvoices(mListInvoices);
              mInvoiceAdapter.notifyDataSetChanged();
            }
          } else {
            YDUtils.toastMsgByStatus(mContext, statusCode, responseMsg);
          }
        }
      });
    } else {
      // The passenger ID from the static login state is the request's only parameter.
      String[] params = new String[] { LoginInfo.passengerID };
      YDUtils.doReceiptRecords(mContext, this, params);
      // The dialog is shown after the request is issued and is hidden by callback().
      this.showProgressDialog();
    }
  }

  /**
   * A null or empty list shows the no-records panel and hides the ListView; otherwise the reverse.
   */
  private void showNoInvoiceRes() {
    if (mListInvoices == null || mListInvoices.size() == 0) {
      linearLayoutNoRoute.setVisibility(View.VISIBLE);
      lvInvoice.setVisibility(View.GONE);
    } else {
      linearLayoutNoRoute.setVisibility(View.GONE);
      lvInvoice.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void callback(Response response) {
    Logs.i("callback", "-----" + response.responseStr);
    // Only HTTP 200 responses are routed by their usage code; any other HTTP code just dismisses
    // the progress dialog and shows no message.
    if (response.responseCode == HttpURLConnection.HTTP_OK) {
      // 33: invoice record request
      if (response.usage == 33) {
        this.doGetReceiptRecords(true, response.responseStr);
      }
    } else {
      this.hideProgressDialog();
    }
  }

  /**
   * Lazily builds one non-cancellable dialog and reuses it, so repeated calls show the same
   * instance instead of stacking dialogs.
   */
  private void showProgressDialog() {
    if (mProcessDialog == null) {
      mProcessDialog = new RequestProcessDialog(mContext);
      mProcessDialog.setCancelable(false);
      mProcessDialog.setCanceledOnTouchOutside(false);
    }
    mProcessDialog.show();
  }

  /**
   * Safe to call before the dialog exists or after it is already dismissed.
   */
  private void hideProgressDialog() {
    if (mProcessDialog != null) {
      if (mProcessDialog.isShowing()) {
        mProcessDialog.dismiss();
      }
    }
  }
}
