package billing;

import android.util.Log;

/**
 * Stand-in for the payment apps (Alipay, WeChat Pay, UnionPay) that a phone hands a payment to.
 * It logs what it was handed under the tag "PayApp" and answers unpaid; only a test's own call to
 * setPaid changes that.
 */
public class PayApp {
    private static boolean paid;

    public static boolean pay(String channel, String payArg) {
        Log.i("PayApp", channel + " " + payArg);
        return paid;
    }

    public static void setPaid(boolean value) {
        paid = value;
    }
}
