/*
 * Presents the "More" screen: app version, help, price explanation, a terms chooser, and a logout
 * button. One click listener maps each view ID to an action. Help and price open AgreementActivity
 * with a fixed title string, while the terms entry first shows ProtocalDialog and forwards the
 * string it returns. Logout works in two steps through doLogoff: false shows a confirmation
 * ExitDialog with this activity as its listener, and true clears the login state and finishes with
 * a result.
 */
package com.velvafen.rental.activity.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.velvafen.rental.R;
import com.velvafen.rental.activity.AgreementActivity;
import com.velvafen.rental.activity.BaseActivity;
import com.velvafen.rental.app.YongdaApp;
import com.velvafen.rental.bean.LoginInfo;
import com.velvafen.rental.utils.PreferenceHelper;
import com.velvafen.rental.view.ExitDialog;
import com.velvafen.rental.view.ProtocalDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * 
 * 功能说明: “更多”页面
 * 
 */

public class MoreActivity extends BaseActivity {
  Context        mContext;
  ImageView      imageView_back;
  private TextView tvVersionName;

  ImageView      useHelp;
  ImageView      useProtocal;
  ImageView      priceIntroduction;

  private Button btnExitLogin;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_more);
    initView();
  }

  private void initView() {
    mContext = this;
    imageView_back = (ImageView) findViewById(R.id.imageView_back);
    imageView_back.setOnClickListener(new ViewItemClick());
    tvVersionName = (TextView) findViewById(R.id.tv_version_name);
    // The version label is "V" followed by the app's stored version name; for example, a name of
    // "2.1" shows "V2.1".
    tvVersionName.setText("V" + YongdaApp.appVName);
    btnExitLogin = (Button) findViewById(R.id.btn_exit_login);
    btnExitLogin.setOnClickListener(new ViewItemClick());
    useHelp = (ImageView) findViewById(R.id.imageView_use_help);
    useHelp.setOnClickListener(new ViewItemClick());
    useProtocal = (ImageView) findViewById(R.id.imageView_use_protocal);
    useProtocal.setOnClickListener(new ViewItemClick());
    priceIntroduction = (ImageView) findViewById(R.id.imageView_price_introduction);
    priceIntroduction.setOnClickListener(new ViewItemClick());
  }

  @Override
  protected void onResume() {
    // Unlike the other screens, the analytics and push SDKs are notified before the superclass
    // call.
    MobclickAgent.onResume(mContext);
    JPushInterface.onResume(mContext);
    super.onResume();
  }

  @Override
  protected void onPause() {
    MobclickAgent.onPause(mContext);
    JPushInterface.onPause(mContext);
    super.onPause();
  }

  private class ViewItemClick implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      switch (v.getId()) {
      case R.id.imageView_back:
        doBack();
        break;
      case R.id.imageView_use_help:
        // The string sent as the "protocal" extra is the Chinese title for "usage help";
        // AgreementActivity receives it unchanged.
        goToProtocal("使用帮助");
        break;
      case R.id.imageView_use_protocal:
        chooseProtocal();
        break;
      case R.id.imageView_price_introduction:
        goToProtocal("价格说明");
        break;
      case R.id.btn_exit_login:
        doLogoff(false);
        break;
      default:
        break;
      }
    }
  }

  /**
   * The listener is attached after show(); whichever string the dialog passes back is forwarded to
   * goToProtocal as the extra.
   */
  public void chooseProtocal() {
    ProtocalDialog dialog = new ProtocalDialog(mContext);
    dialog.show();
    dialog.setProtocalListener(new ProtocalDialog.ProtocalListener() {
      @Override
      public void protocal(String protocal) {
        goToProtocal(protocal);
      }
    });
  }
  
  @Override
  public void doLogoff(boolean isJustLogoff) {
    if (isJustLogoff) {
      LoginInfo.reset(mContext);
      PreferenceHelper.getLoginInfo(true, "", "");
      Intent data = new Intent();
      data.putExtra("fromWhere", "from_more_activity");
      setResult(REQ_001, data);
      finish();
    } else {
      ExitDialog exitDialog = new ExitDialog(mContext);
      exitDialog.setCancelable(false);
      exitDialog.setCanceledOnTouchOutside(false);
      // The dialog reports back to this activity, which is registered as its listener.
      exitDialog.setListener(this);
      exitDialog.show();
    }
  }

  /**
   * Opens AgreementActivity with the given string as the "protocal" extra, sliding right-to-left;
   * this screen stays on the back stack.
   */
  public void goToProtocal(String protocal) {
    Intent intent = new Intent(mContext, AgreementActivity.class);
    intent.putExtra("protocal", protocal);
    MoreActivity.this.startActivity(intent);
    MoreActivity.this.overridePendingTransition(R.anim.trans_right_to_left_in,
        R.anim.trans_right_to_left_out);
  }

  /**
   * Both the back arrow and the system back key end up here, finishing with a left-to-right slide.
   */
  private void doBack() {
    this.finish();
    overridePendingTransition(R.anim.trans_left_to_right_in, R.anim.trans_left_to_right_out);
  }

  @Override
  public void onBackPressed() {
    doBack();
  }
}
