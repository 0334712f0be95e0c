/*
 * Pays through PayApp's "wechat" channel and reports either the pending order or a fixed failure
 * message to PayCallbackHolder.
 */
package com.weldeno.moduel.coupon;

import android.app.Activity;

import billing.PayApp;

/**
 * Hands an order to WeChat Pay and reports the result to PayCallbackHolder.
 */
public class WechatPay {

    public static void pay(Activity activity, String payArg) {
        boolean paid = PayApp.pay("wechat", payArg);
        PayCallbackHolder.onResult(paid ? PayCallbackHolder.getPendingOrder() : "支付未完成", paid);
    }
}
