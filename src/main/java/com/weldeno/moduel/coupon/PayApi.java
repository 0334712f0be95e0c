/*
 * Builds the pay requests, each with the common params, and sends them through
 * HttpClient.sendForMap. Each answer map passes through an Answer subclass whose parse turns it
 * into the value the caller wants, so callers see either a typed result or a failure. Server
 * failures keep their own code; data that cannot be read becomes code -2. Amounts on these paths
 * are in cents; createOrder converts PayInfo's yuan price.
 */
package com.weldeno.moduel.coupon;

import com.weldeno.net.Callback;
import com.weldeno.net.HttpClient;
import com.weldeno.net.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The server's pay paths.
 */
class PayApi {

    /**
     * Answers [platform coin balance, bind silver balance].
     */
    static void queryBalance(int type, final Callback<List<String>> callback) {
        Request request = request("pay/balance");
        request.addIntParam("type", type);
        HttpClient.sendForMap(request, new Answer<List<String>>(callback) {
            @Override
            List<String> parse(Map<String, String> data) {
                // Either entry may be null if the server left out that key.
                return Arrays.asList(data.get("coin"), data.get("bind"));
            }
        });
    }

    /**
     * Coupons of the user for a price in cents.
     */
    static void queryCoupons(int amount, final Callback<List<Coupon>> callback) {
        Request request = request("pay/coupons");
        request.addIntParam("amount", amount);
        HttpClient.sendForMap(request, new Answer<List<Coupon>>(callback) {
            @Override
            List<Coupon> parse(Map<String, String> data) throws JSONException {
                // Text that cannot be read as a JSON array ends in failure -2 through Answer.
                JSONArray arr = new JSONArray(data.get("coupons"));
                List<Coupon> list = new ArrayList<>();
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject json = arr.getJSONObject(i);
                    Coupon coupon = new Coupon();
                    // couponId and amount are required: getString and getInt throw on a missing
                    // key, failing the whole list. The other fields fall back to "" or false.
                    coupon.couponId = json.getString("couponId");
                    coupon.title = json.optString("title");
                    coupon.code = json.optString("code");
                    coupon.type = json.optString("type");
                    coupon.validTime = json.optString("validTime");
                    coupon.description = json.optString("description");
                    coupon.usable = json.optBoolean("usable");
                    coupon.amount = json.getInt("amount");
                    // optJSONArray gives null when the key is absent, which strings turns into an
                    // empty list.
                    coupon.usableIds = strings(json.optJSONArray("usableIds"));
                    list.add(coupon);
                }
                return list;
            }
        });
    }

    /**
     * Creates the order; coupon is the coupon's value in cents. The answer's title is the order
     * number, type "1" means the coupon settled it, and usableIds holds the channel's pay argument.
     */
    static void createOrder(int payType, PayInfo info, String couponId, int coupon, final Callback<CouponRule> callback) {
        Request request = request("pay/createOrder");
        request.addIntParam("payType", payType);
        request.addParam("cpOrder", info.cpOrder);
        // Yuan to cents, rounded to the nearest cent: 19.99f times 100 is a little under 1999 as a
        // float, and rounding gives 1999.
        request.addIntParam("amount", Math.round(info.amount * 100));
        request.addParam("productName", info.productName);
        request.addParam("serverId", info.serverId);
        request.addParam("roleId", info.roleId);
        request.addParam("couponId", couponId);
        request.addIntParam("coupon", coupon);
        HttpClient.sendForMap(request, new Answer<CouponRule>(callback) {
            @Override
            CouponRule parse(Map<String, String> data) throws JSONException {
                CouponRule rule = new CouponRule();
                rule.title = data.get("title");
                rule.type = data.get("type");
                rule.value = data.get("value");
                // Unlike in queryCoupons, usableIds must be present here; if it is missing or
                // unreadable, the order answer fails with -2.
                rule.usableIds = strings(new JSONArray(data.get("usableIds")));
                return rule;
            }
        });
    }

    /**
     * Pays an order with count platform coins (coin) or bind silver; answers the order number.
     */
    static void payWithCoin(boolean coin, String orderId, int count, final Callback<String> callback) {
        Request request = request("pay/coin");
        // The server gets "1" for platform coins and "0" for bind silver.
        request.addParam("coin", coin ? "1" : "0");
        request.addParam("orderId", orderId);
        request.addIntParam("count", count);
        HttpClient.sendForMap(request, new Answer<String>(callback) {
            @Override
            String parse(Map<String, String> data) {
                return data.get("orderId");
            }
        });
    }

    private static Request request(String path) {
        Request request = new Request();
        request.setPath(path);
        request.addCommonParams();
        return request;
    }

    private static List<String> strings(JSONArray arr) throws JSONException {
        List<String> list = new ArrayList<>();
        // A null array gives an empty list instead of throwing.
        for (int i = 0; arr != null && i < arr.length(); i++) {
            list.add(arr.getString(i));
        }
        return list;
    }

    /**
     * Turns the server's data into what the caller wants; data it cannot read is a failure.
     */
    private abstract static class Answer<T> implements Callback<Map<String, String>> {
        private final Callback<T> callback;

        Answer(Callback<T> callback) {
            this.callback = callback;
        }

        abstract T parse(Map<String, String> data) throws JSONException;

        @Override
        public void onSuccess(Map<String, String> data) {
            // parse runs first, on its own, so an exception thrown by the caller's onSuccess is
            // not caught and reported as a data error.
            T parsed;
            try {
                parsed = parse(data);
            } catch (JSONException | RuntimeException e) {
                // Both JSON errors and runtime errors, such as a missing key, become code -2 with
                // the exception's message added.
                callback.onFailure(-2, "数据错误:" + e.getMessage());
                // The return keeps onSuccess from also running after a failure.
                return;
            }
            callback.onSuccess(parsed);
        }

        @Override
        public void onFailure(int code, String msg) {
            callback.onFailure(code, msg);
        }
    }
}
