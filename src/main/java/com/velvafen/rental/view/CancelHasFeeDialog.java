/*
 * Dialog that asks the user to go on with cancelling an order that carries a fee. The caller
 * supplies a message with setCheckResMessage and a Delegate. onCreate joins that message with a
 * fixed resource string. The confirm button closes the dialog and asks the delegate to cancel the
 * order, and the cancel button only closes it.
 */
package com.velvafen.rental.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velvafen.rental.R;
import com.velvafen.rental.engine.Delegate;

public class CancelHasFeeDialog extends AlertDialog {
    private Context mContext;

    public void setDelegate(Delegate mDelegate) {
        this.mDelegate = mDelegate;
    }

    public Delegate mDelegate;
    private String mResMessage;

    public CancelHasFeeDialog(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Read only once, in onCreate, so it must be set before the dialog is first shown; later
     * changes do not update the text.
     */
    public void setCheckResMessage(String resMessage) {
        this.mResMessage = resMessage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_continue_cancel_has_fee);
        TextView tvMessage = (TextView) findViewById(R.id.tv_v55_msg_info);
        // The caller's message comes first and the resource string is appended directly, with no
        // separator.
        tvMessage.setText(mResMessage + mContext.getResources().getString(R.string.introduction20));
        findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Skipped when no delegate was set. The arguments false and "" are fixed here and
                // are not taken from the dialog's state.
                if (mDelegate != null)
                    mDelegate.doCancelOrder(false, "");
            }
        });
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
