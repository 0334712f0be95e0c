/*
 * Routes a payment result to one of two registered callbacks, chosen by a static mode. Callers
 * register a callback and set the mode before onResult arrives. Each callback is cleared after it
 * fires, so a second result with no new registration is dropped. All state is static and shared
 * across the process.
 */
package com.weldeno.moduel.coupon;

import com.weldeno.api.PayCallBack;
import com.weldeno.core.PayPrefs;
import com.weldeno.core.SdkManager;
import com.weldeno.moduel.report.PayReporter;

/**
 * <p>
 * 功能描述：
 * <li>注册同一个支付回调
 * <li>设置支付模式
 * <li>包装支付成功、失败回调
 * <p/>
 */
public class PayCallbackHolder {
    /**
     * mode selects the callback onResult uses. It starts at 0 (primary), and any value other
     * than 0 or 1 drops the result.
     */
    private static int mode;

    private static PayCallBack primaryCallback;

    private static PayCallBack secondaryCallback;

    /**
     * Order id set by the caller; only a primary-mode result clears it.
     */
    private static String pendingOrder;

    public static void setMode(int mode) {
        PayCallbackHolder.mode = mode;
    }

    public static void setPendingOrder(String cpOrder) {
        PayCallbackHolder.pendingOrder = cpOrder;
    }

    public static String getPendingOrder() {
        return pendingOrder;
    }

    public static void setPrimaryCallback(PayCallBack primaryCallback) {
        PayCallbackHolder.primaryCallback = primaryCallback;
    }

    /**
     * @param secondaryCallback
     */
    public static void setSecondaryCallback(PayCallBack secondaryCallback) {
        PayCallbackHolder.secondaryCallback = secondaryCallback;
    }

    /**
     * 模式 0 通知主回调，模式 1 通知副回调
     */
    public static void onResult(String cporder, boolean success) {
        if (mode == 0) {
            notifyPrimary(cporder, success);
        } else if (mode == 1) {
            notifySecondary(cporder, success);
        }
    }

    private static void notifyPrimary(String cpOrder, boolean success) {
        if (primaryCallback != null) {
            // A success is reported and saved in PayPrefs before the primary callback hears of it.
            if (success) {
                PayReporter.onPaySuccess();
            }
            if (success) {
                PayPrefs.savePaySuccess(SdkManager.getInstance().getContext());
                primaryCallback.success(cpOrder);
            } else {
                primaryCallback.failed(cpOrder);
            }
            // Clearing the callback and the pending order ends this payment; the secondary path
            // leaves pendingOrder untouched.
            primaryCallback = null;
            pendingOrder = null;
        }
    }

    private static void notifySecondary(String cpOrder, boolean success) {
        if (secondaryCallback != null) {
            if (success) {
                secondaryCallback.success(cpOrder);
            } else {
                secondaryCallback.failed(cpOrder);
            }
            secondaryCallback = null;
        }
    }
}
