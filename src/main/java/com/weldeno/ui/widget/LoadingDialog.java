/*
 * Wraps a non-cancelable ProgressDialog; the static pair keeps at most one spinner open through
 * the shared current field.
 */
package com.weldeno.ui.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinner with a message while the SDK waits for its server. showLoading/hideLoading manage one
 * shared instance.
 */
public class LoadingDialog {
    private static LoadingDialog current;

    private final ProgressDialog dialog;

    public LoadingDialog(Context context, String msg) {
        dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        dialog.setCancelable(false);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public static void showLoading(Activity activity) {
        // Dismisses any spinner still up first, so two showLoading calls in a row leave one dialog
        // instead of two stacked.
        hideLoading();
        current = new LoadingDialog(activity, "加载中...");
        current.show();
    }

    public static void hideLoading() {
        if (current != null) {
            current.dismiss();
            // Cleared so a second hideLoading does nothing.
            current = null;
        }
    }
}
