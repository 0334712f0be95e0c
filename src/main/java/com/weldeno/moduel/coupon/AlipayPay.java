/*
 * Pays one created order through PayApp's "alipay" channel and reports at once: success with a
 * fixed message, or failure with code -1.
 */
package com.weldeno.moduel.coupon;

import android.app.Activity;

import com.weldeno.net.Callback;

import billing.PayApp;

/**
 * Hands an order to the Alipay app and answers whether it was paid.
 */
public class AlipayPay {
    private final String payArg;
    private final Callback<String> callback;

    /**
     * @param money the yuan due after the coupon, as shown to the user
     * @param rule  the created order; its first usableIds entry is Alipay's pay argument
     */
    public AlipayPay(Activity activity, PayInfo payInfo, String money, Callback<String> callback, CouponRule rule) {
        // The rule's usableIds must hold at least one entry, or this throws; the other arguments
        // are not kept.
        this.payArg = rule.usableIds.get(0);
        this.callback = callback;
    }

    public void pay() {
        // PayApp.pay returns right away with a boolean, so the callback runs during pay().
        if (PayApp.pay("alipay", payArg)) {
            callback.onSuccess("支付成功");
        } else {
            callback.onFailure(-1, "支付未完成");
        }
    }
}
