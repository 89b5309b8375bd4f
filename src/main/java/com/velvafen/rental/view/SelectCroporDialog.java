/*
 * Same pattern as ExpectDialog. open inflates and sets a view, shows the dialog, stops outside
 * taps from closing it, replaces the window content with layoutId, and passes the window to
 * initSetting so the subclass can wire its views.
 */
package com.velvafen.rental.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Window;

public abstract class SelectCroporDialog extends AlertDialog {

    public int layoutId;

    public SelectCroporDialog(Context context, int layoutId) {
        super(context);
        this.layoutId = layoutId;
    }

    /**
     * Views must be found through the window passed to initSetting, because the window content is
     * replaced after show.
     */
    public void open() {
        setView(getLayoutInflater().inflate(layoutId, null));
        show();
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        window.setContentView(layoutId);
        initSetting(window);

    }

    public abstract void initSetting(Window window);
}
