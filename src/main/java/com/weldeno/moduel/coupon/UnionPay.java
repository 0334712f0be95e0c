/*
 * Pays through PayApp's "unionpay" channel with one shared instance; on success the pending order
 * is reported, otherwise a fixed failure message. The activity is not used.
 */
package com.weldeno.moduel.coupon;

import android.app.Activity;

import billing.PayApp;

/**
 * Hands an order to UnionPay and reports the result to PayCallbackHolder.
 */
public class UnionPay {
    private static final UnionPay INSTANCE = new UnionPay();

    public static UnionPay getInstance() {
        return INSTANCE;
    }

    public void pay(Activity activity, String payArg) {
        boolean paid = PayApp.pay("unionpay", payArg);
        PayCallbackHolder.onResult(paid ? PayCallbackHolder.getPendingOrder() : "支付未完成", paid);
    }
}
