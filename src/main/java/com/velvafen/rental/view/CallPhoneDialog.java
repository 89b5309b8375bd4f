/*
 * Confirmation dialog shown before a phone call is placed. The caller sets a type and a Delegate
 * before showing it. onCreate picks the message from that type. The confirm button closes the
 * dialog and passes the same type back to Delegate.doCallPhone, and the cancel button only closes
 * it.
 */
package com.velvafen.rental.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velvafen.rental.R;
import com.velvafen.rental.engine.Delegate;

public class CallPhoneDialog extends AlertDialog {

    private Context mContext;

    /**
     * Expected to be "Driver" or "Customer". setType must run before the dialog is created,
     * because onCreate calls equals on this field.
     */
    private String type;

    public void setDelegate(Delegate mDelegate) {
        this.mDelegate = mDelegate;
    }
    public Delegate mDelegate;

    public CallPhoneDialog(Context context) {
        super(context);
        mContext = context;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_call_phone);
        TextView tvMessage = (TextView) findViewById(R.id.tv_msg_info);
        // Any other type value leaves the layout's own text in place.
        if (type.equals("Driver"))
            tvMessage.setText(mContext.getResources().getString(R.string.sure_call_driver));
        if (type.equals("Customer"))
            tvMessage.setText(mContext.getResources().getString(R.string.sure_call_customer));
        findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the delegate runs. mDelegate must be set by then,
                // because it is used without a null check.
                dismiss();
                mDelegate.doCallPhone(type);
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
