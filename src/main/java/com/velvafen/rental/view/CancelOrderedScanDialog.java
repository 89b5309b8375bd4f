/*
 * Dialog that shows a fixed notice about a booked order, using the cancel-confirmation layout.
 * onCreate replaces the layout's message text with a string resource, and no click handlers are
 * attached to the layout's buttons here.
 */
package com.velvafen.rental.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.velvafen.rental.R;
import com.velvafen.rental.engine.Delegate;

/**
 * 订单取消
 */
public class CancelOrderedScanDialog extends AlertDialog {

    public Delegate mDelegate;
    private String mRouteInfoJson = "";

    public CancelOrderedScanDialog(Context context) {
        super(context);
    }

    public void setDelegate(Delegate mDelegate) {
        this.mDelegate = mDelegate;
    }

    public void setRouteInfoJson(String json) {
        mRouteInfoJson = json;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_cancel_sure);
        TextView tvMessage = (TextView) findViewById(R.id.tv_v55_msg_info);
        // setText with a resource id looks up the string through the view's own context.
        tvMessage.setText(R.string.booking_ordered);
    }
}
