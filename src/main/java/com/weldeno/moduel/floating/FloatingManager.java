/*
 * Closes the SDK windows: the current coupon dialog and the loading dialog. The context is not
 * used.
 */
package com.weldeno.moduel.floating;

import android.content.Context;

import com.weldeno.moduel.coupon.CouponDialog;
import com.weldeno.ui.widget.LoadingDialog;

/**
 * The SDK's windows over the game.
 */
public class FloatingManager {

    /**
     * Closes the SDK windows still open over the game.
     */
    public static void release(Context context) {
        CouponDialog.dismissCurrent();
        LoadingDialog.hideLoading();
    }
}
