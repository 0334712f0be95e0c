/*
 * Runs a local HTTP server that reads accounts, coupons and settings from data.json and answers
 * form-encoded requests by URL path, with the path "ad.png" served as an image file. Each other
 * request is parsed by form, routed through serve under a lock on the server, and wrapped by
 * answer into a JSON envelope, with a Refused exception turned into its code and message. A token
 * from login/userLogin (or one checked by login/tokenLogin) must accompany the later account paths
 * together with the matching uid. pay/createOrder must come before pay/coin, whose orderId is the
 * title that createOrder returned. Coin spending changes balances and orders in memory only.
 */
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the SDK's server (accounts, balances, coupons, orders) on 127.0.0.1. Accounts,
 * balances and coupons come from data.json beside this file; every answer is computed from the
 * request and that data. Answers are {"code":0,"msg":"…","data":{…}}; code ≠ 0 is a failure.
 * Run from the project folder: the argument is the port, 8090 by default.
 */
public class SdkServer {
    static final Path DIR = Paths.get("stubs", "server", "sdkserver");

    private final JSONObject config;
    private final Map<String, JSONObject> accounts = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, int[]> orders = new HashMap<>();
    private int orderCount;

    SdkServer(JSONObject config) throws JSONException {
        this.config = config;
        JSONArray list = config.getJSONArray("accounts");
        for (int i = 0; i < list.length(); i++) {
            accounts.put(list.getJSONObject(i).getString("un"), list.getJSONObject(i));
        }
    }

    public static void main(String[] args) throws IOException, JSONException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        final SdkServer server = new SdkServer(new JSONObject(new String(Files.readAllBytes(DIR.resolve("data.json")),
                StandardCharsets.UTF_8)));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", exchange -> {
            try {
                server.handle(exchange);
            } catch (JSONException e) {
                throw new IOException(e);
            }
        });
        http.start();
        System.out.println("SdkServer on http://127.0.0.1:" + port + "/");
    }

    private void handle(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] body;
        String type = "application/json; charset=utf-8";
        if (path.equals("ad.png")) {
            body = Files.readAllBytes(DIR.resolve("ad.png"));
            type = "image/png";
        } else {
            Map<String, String> params = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String answer;
            try {
                synchronized (this) {
                    answer = answer(0, "ok", serve(path, params, "http://" + exchange.getRequestHeaders().getFirst("Host") + "/"));
                }
            } catch (Refused e) {
                answer = answer(e.code, e.getMessage(), null);
            }
            body = answer.getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject serve(String path, Map<String, String> p, String base) throws JSONException {
        JSONObject data = new JSONObject();
        switch (path) {
            case "sdk/init":
                return data.put("payTypes", config.getString("payTypes")).put("needUpdate", config.getString("needUpdate"));
            case "login/userLogin": {
                JSONObject account = accounts.get(p.get("un"));
                if (account == null || !account.getString("pwd").equals(p.get("pwd"))) {
                    throw new Refused(1, "账号或密码错误");
                }
                String token = UUID.randomUUID().toString();
                sessions.put(token, account.getString("un"));
                return user(account).put("token", token);
            }
            case "login/tokenLogin": {
                String un = sessions.get(p.get("token"));
                if (un == null || !un.equals(p.get("un"))) {
                    throw new Refused(2, "登录已失效，请重新登录");
                }
                return user(accounts.get(un)).put("token", p.get("token"));
            }
            case "login/adLogout":
                return data.put("img_url", base + "ad.png").put("img_link", config.getString("adLink"));
            case "track/createOrder":
            case "report/paySuccess":
                return data;
            default:
                break;
        }
        JSONObject account = session(p);
        switch (path) {
            case "login/userLogout":
                sessions.remove(p.get("token"));
                return data;
            case "user/info":
                return user(account);
            case "role/enter":
            case "role/level":
                if (p.getOrDefault("roleId", "").isEmpty()) {
                    throw new Refused(4, "缺少角色");
                }
                return data;
            case "pay/balance":
                return data.put("coin", String.valueOf(account.getInt("coin"))).put("bind", String.valueOf(account.getInt("bind")));
            case "pay/coupons":
                return data.put("coupons", coupons(account, integer(p, "amount")).toString());
            case "pay/createOrder":
                return createOrder(account, p);
            case "pay/coin":
                return payWithCoin(account, p);
            default:
                throw new Refused(404, "未知接口:" + path);
        }
    }

    private JSONObject session(Map<String, String> p) throws JSONException {
        String un = sessions.get(p.get("token"));
        JSONObject account = un == null ? null : accounts.get(un);
        if (account == null || !account.getString("uid").equals(p.get("uid"))) {
            throw new Refused(2, "登录已失效，请重新登录");
        }
        return account;
    }

    private static JSONObject user(JSONObject account) throws JSONException {
        return new JSONObject().put("uid", account.getString("uid")).put("un", account.getString("un"))
                .put("verified", account.getString("verified"));
    }

    /**
     * The user's coupons for a price in cents; a coupon is usable from its minimum price on.
     */
    private JSONArray coupons(JSONObject account, int amount) throws JSONException {
        JSONArray all = config.getJSONArray("coupons");
        JSONArray mine = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            if (c.getString("owner").equals(account.getString("uid"))) {
                JSONObject out = new JSONObject(c.toString());
                out.remove("owner");
                out.remove("min");
                mine.put(out.put("usable", amount >= c.getInt("min")));
            }
        }
        return mine;
    }

    private JSONObject createOrder(JSONObject account, Map<String, String> p) throws JSONException {
        int payType = integer(p, "payType");
        int amount = integer(p, "amount");
        int coupon = 0;
        String couponId = p.getOrDefault("couponId", "");
        if (!couponId.isEmpty()) {
            JSONObject c = find(coupons(account, amount), couponId);
            JSONArray ids = c == null ? null : c.getJSONArray("usableIds");
            if (c == null || !c.getBoolean("usable") || ids.length() > 0 && !contains(ids, String.valueOf(payType))) {
                throw new Refused(5, "优惠券不可用");
            }
            coupon = c.getInt("amount");
        }
        if (amount <= 0 || coupon != integer(p, "coupon")) {
            throw new Refused(6, "订单金额错误");
        }
        int due = Math.max(0, amount - coupon);
        String orderNo = "CH" + (100000 + ++orderCount);
        orders.put(orderNo, new int[]{Integer.parseInt(account.getString("uid")), due, due == 0 ? 1 : 0});
        String payArg = "order=" + orderNo + "&payType=" + payType + "&amount=" + due;
        return new JSONObject().put("title", orderNo).put("type", due == 0 ? "1" : "0").put("value", String.valueOf(due))
                .put("usableIds", new JSONArray().put(payArg).toString());
    }

    /**
     * Pays an order with platform coins (coin "1") or bind silver; one coin is worth 10 cents.
     */
    private JSONObject payWithCoin(JSONObject account, Map<String, String> p) throws JSONException {
        int[] order = orders.get(p.get("orderId"));
        if (order == null || order[0] != Integer.parseInt(account.getString("uid")) || order[2] == 1) {
            throw new Refused(7, "订单不存在或已支付");
        }
        int count = integer(p, "count");
        if (count * 10 < order[1]) {
            throw new Refused(8, "支付数量不足");
        }
        String key = "1".equals(p.get("coin")) ? "coin" : "bind";
        if (account.getInt(key) < count) {
            throw new Refused(3, "余额不足");
        }
        account.put(key, account.getInt(key) - count);
        order[2] = 1;
        return new JSONObject().put("orderId", p.get("orderId"));
    }

    private static JSONObject find(JSONArray list, String couponId) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("couponId").equals(couponId)) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    private static boolean contains(JSONArray list, String value) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            if (list.getString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static int integer(Map<String, String> p, String key) {
        try {
            return Integer.parseInt(p.get(key));
        } catch (NumberFormatException e) {
            throw new Refused(9, "参数错误:" + key);
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static String answer(int code, String msg, JSONObject data) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg).put("data", data == null ? new JSONObject() : data).toString();
    }

    static class Refused extends RuntimeException {
        final int code;

        Refused(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }
}
