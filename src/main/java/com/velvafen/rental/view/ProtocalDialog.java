/*
 * Dialog listing three agreement entries and a cancel entry, created with bottom gravity. When a
 * listener is set, each agreement entry passes its own fixed label string to
 * ProtocalListener.protocal, and then the dialog is dismissed. Cancel only dismisses it. The
 * caller decides what to open for each label.
 */
package com.velvafen.rental.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvafen.rental.R;

/**
 * 协议
 *
 */

public class ProtocalDialog extends BaseDialog {

    private static int default_width = ViewGroup.LayoutParams.MATCH_PARENT;//默认宽度
    private static int default_height = ViewGroup.LayoutParams.WRAP_CONTENT;//默认高度

    private TextView tvRegisterProtocal;//注册协议

    private TextView tvServiceProtocal;//服务协议

    private TextView tvPayProtocal;//支付协议

    private TextView tvCancel;//取消


    public ProtocalDialog(Context context) {

        // Passes full width, content height, the dialog style and bottom gravity to BaseDialog.
        super(context, default_width, default_height, R.layout.view_protocal_dialog, R.style.DialogTheme, Gravity.BOTTOM);

        // Unlike InputInfoDialog, a back press can close this dialog.
        this.setCancelable(true);

        init();
    }

    private void init() {

        tvRegisterProtocal = (TextView) this.findViewById(R.id.tv_register_protocal);
        tvServiceProtocal = (TextView) this.findViewById(R.id.tv_service_protocal);
        tvPayProtocal= (TextView) this.findViewById(R.id.tv_pay_protocal);
        tvCancel= (TextView) this.findViewById(R.id.tvCancel);

        tvRegisterProtocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives only the literal label, so it must compare against these
                // exact strings to tell the entries apart.
                if (listener != null)
                    listener.protocal("注册协议");
                // The dialog is dismissed whether or not a listener is set.
                dismiss();
            }
        });
        tvServiceProtocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.protocal("服务协议");
                dismiss();
            }
        });

        tvPayProtocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.protocal("支付协议");
                dismiss();
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ProtocalDialog.this.dismiss();
            }
        });

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }



    /**
     * Package-private, so classes in this package can assign it directly as well as through
     * setProtocalListener.
     */
    ProtocalListener listener;

    public interface ProtocalListener {

         /**
          * Receives one of the three literal labels used in init.
          */
         public void protocal(String protocal);

    }

    public void setProtocalListener(ProtocalListener listener) {
        this.listener = listener;
    }

}
