/*
 * Shows a full-width dialog anchored to the bottom of the screen with share targets. The two
 * WeChat buttons call WXUtils.shareToWX with "SINGLE" or "TIMELINE". The Weibo button goes through
 * the delegate, and cancel just closes. Every option closes the dialog after acting. init runs
 * inside the constructor, after the layout, style and gravity are handed to BaseDialog, so all
 * listeners are in place before the dialog can be shown. setDelegate must be called before the
 * Weibo button is tapped.
 */
package com.velvafen.rental.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.velvafen.rental.R;
import com.velvafen.rental.engine.Delegate;
import com.velvafen.rental.wxapi.WXUtils;

/**
 * 分享对话框
 */
public class ShareDialog extends BaseDialog {

    /**
     * MATCH_PARENT makes the sheet span the screen width. WRAP_CONTENT sizes its height to the row
     * of share items.
     */
    private static int default_width = WindowManager.LayoutParams.MATCH_PARENT;
    private static int default_height = WindowManager.LayoutParams.WRAP_CONTENT;
    private Delegate mDelegate;


    public ShareDialog(Context context) {
        super(context, default_width, default_height, R.layout.view_share_items, R.style.DialogTheme, Gravity.BOTTOM);
        this.setCancelable(true);
        init();
    }

    private void init() {
        findViewById(R.id.iv_v46_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToWX("SINGLE");
            }
        });
        findViewById(R.id.iv_v46_friend_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToWX("TIMELINE");
            }
        });
        findViewById(R.id.iv_v46_xl_weibo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToXlWebo();
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareDialog.this.dismiss();
            }
        });
    }

    public void setDelegate(Delegate delegate) {
        this.mDelegate = delegate;
    }

    /**
     * The share type string goes to WXUtils unchanged. The dialog closes right after the call
     * returns.
     */
    private void shareToWX(String shareType) {
        WXUtils.shareToWX(shareType);
        this.dismiss();
    }

    //分享到新浪微博
    private void shareToXlWebo() {
        mDelegate.doShareToXlWeibo();
        this.dismiss();
    }

}
