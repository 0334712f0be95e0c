/*
 * The result the game hands to WeldeNo.onlinePay for one payment.
 */
package com.weldeno.api;

public interface PayCallBack {
    void success(String weldeNoOrderNo);
    void failed(String msg);
}
