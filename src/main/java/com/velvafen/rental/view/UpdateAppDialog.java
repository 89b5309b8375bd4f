/*
 * Prompts the user to install a newer app version. The caller sets the download URL, the force
 * flag and the delegate before the dialog is shown, because onCreate reads the flag only once,
 * when it wires the buttons. "Update now" opens the URL with an ACTION_VIEW intent, closes the
 * dialog and reports true to the delegate. With flag 0, cancel closes the dialog and reports
 * false. With flag 1, cancel and its separator are hidden, so updating is the only way forward.
 */
package com.velvafen.rental.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.velvafen.rental.R;
import com.velvafen.rental.engine.Delegate;

/**
 * 版本更新对话框
 */
public class UpdateAppDialog extends AlertDialog {
    private Delegate mDelegate;
    /**
     * Stays empty until setVersionUrl is called. It is parsed only when the update button is
     * tapped.
     */
    private String mVersionUrl = "";
    private int mIsForceUpdate = 0;
    /**
     * Kept so the click handler can start the viewing activity from the context that created the
     * dialog.
     */
    private Context mContext;
    public UpdateAppDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * 设置更新文件地址
     * @param versionUrl
     */
    public void setVersionUrl(String versionUrl){
        this.mVersionUrl = versionUrl;
    }

    /**设置是否强制更新标志
     * @param isForceUpdate
     */
    public void setForceUpdateFlag(int isForceUpdate){
        this.mIsForceUpdate = isForceUpdate;
    }


    public void setDelegate(Delegate delegate){
        this.mDelegate = delegate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_check_update_dialog);
        findViewById(R.id.btn_update_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The parsed URI goes to whichever activity handles ACTION_VIEW for it, for
                // example a browser for an http address.
                Uri uri = Uri.parse(mVersionUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                mContext.startActivity(intent);

                // 关闭该对话框
                UpdateAppDialog.this.dismiss();
                // The delegate is told after the dialog is dismissed. True means the user chose to
                // update.
                mDelegate.doWelVersionUpdate(true);
            }
        });
        Button btnCancel = (Button) findViewById(R.id.btn_cancel_version);
        if(mIsForceUpdate == 0){
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UpdateAppDialog.this.dismiss();
                    mDelegate.doWelVersionUpdate(false);
                }
            });
        } else if(mIsForceUpdate == 1){
            // 强制升级时隐藏取消按钮
            btnCancel.setVisibility(View.GONE);
            findViewById(R.id.iv_v31_btn_seperate).setVisibility(View.GONE);
        }
    }
}
