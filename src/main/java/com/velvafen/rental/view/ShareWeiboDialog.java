package com.velvafen.rental.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvafen.rental.R;
import com.velvafen.rental.engine.Delegate;
import com.velvafen.rental.utils.PreferenceHelper;

/**
 * 微博分享对话框
 */
public class ShareWeiboDialog extends AlertDialog {

    private Delegate mDelegate;
    private Context context;
    private String content;
    public ShareWeiboDialog(Context context) {
        super(context);
        this.context = context;
    }

    public void setDelegate(Delegate delegate){
        this.mDelegate = delegate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_share_weibo);
        TextView tvDesc = (TextView) findViewById(R.id.tv_v43_desc);

        // The master data array must have at least twelve entries, since index 11 is read below.
        String[] masterData = PreferenceHelper.getMasterData(false,null);
        // The entry is appended to the shared text, so the displayed description ends with it.
        tvDesc.setText(context.getResources().getString(R.string.share_desc)+masterData[11]);
        // The shown text is shared as it is, so a percent sign in the entry stays text.
        content = tvDesc.getText().toString();

        final ImageView ivLogo = (ImageView) findViewById(R.id.iv_v43_logo);
        findViewById(R.id.btn_v43_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // setDelegate must have been called before the share button is tapped.
                mDelegate.doShareToXLWeibo(content,ivLogo);
                ShareWeiboDialog.this.dismiss();
            }
        });

    }


}
