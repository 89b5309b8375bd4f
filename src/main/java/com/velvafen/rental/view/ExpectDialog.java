/*
 * Base dialog whose content comes from a layout id. open shows it and then hands the window to
 * initExpect, so that a subclass can look up and wire its views.
 */
package com.velvafen.rental.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Window;

/**
 * 以布局为内容的Dialog，子类在initExpect中初始化视图
 */
public abstract class ExpectDialog extends AlertDialog{

    public int layoutId;

    protected ExpectDialog(Context context, int layoutId) {
        super(context);
        this.layoutId = layoutId;
    }
    /**
     * The first show runs onCreate, which installs AlertDialog's own layout, so the window content
     * is replaced with layoutId afterwards. initExpect must therefore find views through the
     * window it receives, not through the view inflated for setView.
     */
    public void open(){
        setView(getLayoutInflater().inflate(layoutId,null));
        show();
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        window.setContentView(layoutId);
        initExpect(window);

    }
    public abstract void initExpect(Window window);

}
