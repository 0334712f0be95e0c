/*
 * Decides whether a real-name check is due, from UserData's verified flag, and asks the user
 * through a dialog. Choosing to verify opens the verify page in ProxyWebActivity and does not run
 * next; only skipping runs next.
 */
package com.weldeno.moduel.account;

import android.app.Activity;
import android.view.View;

import com.weldeno.core.SdkManager;
import com.weldeno.moduel.web.ProxyWebActivity;
import com.weldeno.ui.widget.MessageDialog;

/**
 * Real-name check before paying.
 */
public class LoginChecker {
    static final String VERIFY_URL = "http://passport.sdk.example/sdk/verify";

    public static boolean shouldCheck(Activity activity) {
        // The activity is not used; the answer depends only on the flag set by login or
        // UserInfoApi.
        return !SdkManager.getInstance().isVerified();
    }

    /**
     * Offers to verify now (opens the verify page) or to skip, which runs next.
     */
    public static void check(final Activity activity, final Runnable next) {
        final MessageDialog dialog = new MessageDialog(activity);
        dialog.showDialog();
        dialog.setTitle("实名认证");
        dialog.setMessage("您的账号尚未实名认证，是否现在认证？");
        dialog.setPositiveButton("去认证", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissDialog();
                // next is not run on this path, so the action waiting on the check does not go on
                // by itself.
                ProxyWebActivity.start(activity, VERIFY_URL);
            }
        });
        dialog.setNegativeButton("跳过", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissDialog();
                next.run();
            }
        });
    }
}
