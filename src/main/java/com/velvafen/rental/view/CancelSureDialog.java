/*
 * Confirmation dialog for a cancellation, reusing the fee-cancel layout. A boolean flag set by the
 * caller decides both the message and what the buttons report. Confirm always calls
 * Delegate.doSureCancel with the flag, and cancel calls doCancelEvaluate only when the flag is
 * true. Both buttons then close the dialog.
 */
package com.velvafen.rental.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velvafen.rental.R;
import com.velvafen.rental.engine.Delegate;

public class CancelSureDialog extends AlertDialog {
    private Context mContext;
    public Delegate mDelegate;
    /**
     * Read once in onCreate for the message but again on each click. Changing it after the dialog
     * is shown alters the button actions without changing the text.
     */
    public boolean mIsNeedCheck = false;

    public void setIsNeedCheck(boolean needCancelEvalua) {
        this.mIsNeedCheck = needCancelEvalua;
    }

    public void setDelegate(Delegate mDelegate) {
        this.mDelegate = mDelegate;
    }

    public CancelSureDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_continue_cancel_has_fee);
        TextView tvTitle = (TextView) findViewById(R.id.tv_v55_msg_info);
        // When the flag is false, the layout's default message stays.
        if (mIsNeedCheck) {
            tvTitle.setText(R.string.introduction21);
        }
        TextView tvSure = (TextView) findViewById(R.id.tv_sure);
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here the delegate runs before dismiss. mDelegate must be non-null at click time,
                // because it is not checked.
                mDelegate.doSureCancel(mIsNeedCheck);
                dismiss();
            }
        });
        TextView tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsNeedCheck){
                    mDelegate.doCancelEvaluate();
                }
                dismiss();
            }
        });
    }
}
