/*
 * Logout confirmation dialog with two buttons. The log-off button calls Delegate.doLogoff(true)
 * when a delegate has been supplied through setListener, then closes the dialog. The cancel button
 * only closes it.
 */
package com.velvafen.rental.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.velvafen.rental.R;
import com.velvafen.rental.engine.Delegate;

public class ExitDialog extends AlertDialog {
    private Context mContext;
    private Delegate mDelegate;

    public ExitDialog(Context context) {
        super(context);
        mContext = context;
    }

    public void setListener(Delegate delegate) {
        mDelegate = delegate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_dialog_exit);
        findViewById(R.id.btn_v28_logoff).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check lets the dialog be shown without a listener; log-off then just
                // dismisses it.
                if (mDelegate != null) mDelegate.doLogoff(true);
                dismiss();
            }
        });
        findViewById(R.id.btn_v28_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

}
