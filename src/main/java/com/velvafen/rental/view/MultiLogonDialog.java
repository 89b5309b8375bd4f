/*
 * Single-button dialog built from the multi-logon layout. The three constructors only pass their
 * arguments on to AlertDialog; the third lets the caller set cancelability and a cancel listener.
 * Confirm closes the dialog and then calls Delegate.doMutiLogOff.
 */
package com.velvafen.rental.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.velvafen.rental.R;
import com.velvafen.rental.engine.Delegate;

public class MultiLogonDialog extends AlertDialog {
    private Context mContext;
    private Delegate mDelegate;

    public MultiLogonDialog(Context context) {
        super(context);
    }

    public MultiLogonDialog(Context context, int theme) {
        super(context, theme);
    }

    public MultiLogonDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void setDelegate(Delegate mDelegate) {
        this.mDelegate = mDelegate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_multi_logon);
        findViewById(R.id.btn_v39_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // setDelegate must have been called before the button is tapped, because the
                // delegate is used without a null check.
                mDelegate.doMutiLogOff();
            }
        });
    }
}
