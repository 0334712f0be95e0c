/*
 * Stores, in a private preferences file, the last pay type chosen, a pay-success flag, and the
 * exit ad's link, image URL and request time. Each setter writes with apply, which returns at once
 * and writes to disk later; the getters fall back to the given default, or to 0 for the request
 * time.
 */
package com.weldeno.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Pay and exit-ad settings kept between runs.
 */
public class PayPrefs {
    public static final String NAME = "weldeno_pay";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static int getLastPayType(Context context, int defaultType) {
        return prefs(context).getInt("last_pay_type", defaultType);
    }

    public static void saveLastPayType(Context context, int payType) {
        prefs(context).edit().putInt("last_pay_type", payType).apply();
    }

    public static void savePaySuccess(Context context) {
        prefs(context).edit().putBoolean("pay_success", true).apply();
    }

    public static void saveAdLink(Context context, String link) {
        prefs(context).edit().putString("ad_link", link).apply();
    }

    public static void saveAdImageUrl(Context context, String url) {
        prefs(context).edit().putString("ad_image_url", url).apply();
    }

    public static long getAdRequestTime(Context context) {
        // 0 when no ad request was ever saved.
        return prefs(context).getLong("ad_request_time", 0);
    }

    public static void saveAdRequestTime(Context context) {
        // Stores the wall-clock time in milliseconds at the moment of the call.
        prefs(context).edit().putLong("ad_request_time", System.currentTimeMillis()).apply();
    }
}
