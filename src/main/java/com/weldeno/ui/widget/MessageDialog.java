/*
 * Builds a two-button alert from a layout, a style and ids that ResourceUtil finds by name in the
 * host app. showDialog must run first: it creates and shows the dialog and fills the four view
 * fields that every setter and dismissDialog use, so calling them earlier throws a
 * NullPointerException. Because the dialog is not cancelable, back does not close it, and only a
 * button does.
 */
package com.weldeno.ui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.weldeno.utils.ResourceUtil;

/**
 * A title, a message and two buttons. showDialog comes first; a null listener closes the dialog.
 */
public class MessageDialog {
    private final Activity activity;
    private AlertDialog dialog;
    private TextView titleView;
    private TextView messageView;
    private TextView okView;
    private TextView cancelView;

    public MessageDialog(Activity activity) {
        this.activity = activity;
    }

    public void showDialog() {
        dialog = new AlertDialog.Builder(activity, ResourceUtil.getStyle(activity, "ch_base_style")).create();
        // The dialog is shown before setContentView, and the inflated view then replaces the
        // AlertDialog's default content; the four ids are looked up in that view.
        dialog.show();
        View view = LayoutInflater.from(activity).inflate(ResourceUtil.getLayout(activity, "ch_dialog_alert_bound_phone"), null);
        dialog.setCancelable(false);
        dialog.setContentView(view);
        titleView = (TextView) ResourceUtil.findView(view, ResourceUtil.getId(activity, "ch_dialog_alert_title"));
        messageView = (TextView) ResourceUtil.findView(view, ResourceUtil.getId(activity, "ch_dialog_alert_content"));
        okView = (TextView) ResourceUtil.findView(view, ResourceUtil.getId(activity, "ch_dialog_alert_ok"));
        cancelView = (TextView) ResourceUtil.findView(view, ResourceUtil.getId(activity, "ch_dialog_alert_cancel"));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        setButton(okView, text, listener);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        setButton(cancelView, text, listener);
    }

    private void setButton(TextView button, String text, View.OnClickListener listener) {
        button.setText(text);
        // A null listener is replaced by one that only dismisses. A listener that is given must
        // close the dialog itself, e.g. by calling dismissDialog.
        button.setOnClickListener(listener != null ? listener : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
    }

    public void dismissDialog() {
        dialog.dismiss();
    }
}
