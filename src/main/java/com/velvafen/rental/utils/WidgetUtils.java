/*
 * Static helpers for the soft keyboard and for simple modal alert dialogs built with
 * AlertDialog.Builder. The keyboard helpers fetch the InputMethodManager system service on every
 * call and ask it to hide or show the keyboard with flags of 0. The dialog helpers form overload
 * chains. The shorter versions fill in a fixed default title and button labels and pass on to the
 * longest version, which builds and shows the dialog and, in the two-button form, returns it.
 * Button actions are passed as EventListenner callbacks, any of which may be null.
 */
package com.velvafen.rental.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class WidgetUtils {

    /*hide softInput*/
    public static void hideSoftInput(Context context, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token identifies the window the view is attached to, and the keyboard is
        // hidden for that window.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Same as the View overload, for callers that already hold a window token instead of a view.
     */
    public static void hideSoftInput(Context context, IBinder view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view, 0);
    }

    /*show softInput*/
    public static void showSoftInput(Context context, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        inputMethodManager.showSoftInput(view, 0);
    }

    /**
     * Uses the fixed default title and confirm label with no click action, so tapping the button
     * only closes the dialog.
     */
    public static void showAlertDialog(Context context, String message) {
        showAlertDialog(context, "提示", message, "确定");
    }

    public static void showAlertDialog(Context context, String title, CharSequence message, String btnTitle) {
        showAlertDialog(context, title, message, btnTitle, null);
    }

    /**
     * With setCancelable(false), a back press or an outside tap does not close the dialog. The
     * builder's positive button dismisses the dialog itself, and event runs after the tap only
     * when it is non-null. Nothing is returned, so a caller cannot dismiss this dialog from code.
     */
    public static void showAlertDialog(Context context, String title, CharSequence message, String btnTitle, final EventListenner event) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(btnTitle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (event != null)
                            event.doAction();
                    }
                })
                .show();
    }

    /**
     * Fills in the default title and both default button labels.
     */
    public static AlertDialog alertDialogWithTwoBtns(Context context, CharSequence message, final EventListenner doPositive, final EventListenner doNegative) {
        return alertDialogWithTwoBtns(context, "提示", "确定", "取消", message, doPositive, doNegative);
    }

    /**
     * Takes the message before the button labels, while the seven-argument form takes the title
     * and labels before the message; the reordering happens in this call.
     */
    public static AlertDialog alertDialogWithTwoBtns(Context context, CharSequence message, String confirmTitle, String cancelTitle, final EventListenner doPositive, final EventListenner doNegative) {
        return alertDialogWithTwoBtns(context, "提示", confirmTitle, cancelTitle, message, doPositive, doNegative);
    }

    /**
     * Returns the dialog already shown, so a caller can dismiss it later. It is not cancelable, so
     * only one of the two buttons closes it, and each button runs its callback only when that
     * callback is non-null.
     */
    public static AlertDialog alertDialogWithTwoBtns(Context context, String title, String positiveBtnName, String negativeBtnName, CharSequence message, final EventListenner doPositive, final EventListenner doNegative) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveBtnName, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (doPositive != null) {
                            doPositive.doAction();
                        }

                    }
                })
                .setNegativeButton(negativeBtnName, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (doNegative != null) {
                            doNegative.doAction();
                        }
                    }
                })
                .show();

    }

    /**
     * Parameterless callback run when a dialog button is tapped.
     */
    public interface EventListenner {
        void doAction();
    }

}
