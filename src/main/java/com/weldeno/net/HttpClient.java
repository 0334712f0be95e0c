/*
 * Posts form-encoded parameters to a path under the server URL held by SdkManager, on a shared
 * thread pool. It then parses the JSON answer and hands the result to a callback on the main
 * looper. sendForMap is the core path: it builds the URL on the caller's thread, runs post on a
 * pool thread, flattens "data" into a string map, and passes code, msg and map to deliver. send
 * wraps sendForMap for callers that need only success or failure.
 */
package com.weldeno.net;

import android.os.Handler;
import android.os.Looper;

import com.weldeno.core.SdkManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends requests to the server set in the manifest on a background thread. The answer is
 * {"code":0,"msg":"…","data":{…}}; code ≠ 0 is a failure. Callbacks, which may be null, run on the
 * main looper.
 */
public class HttpClient {
    /**
     * A cached pool gives each request an idle or new thread, so concurrent requests never queue
     * behind each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper when the class loads; every callback is posted through it, whatever
     * thread called send.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void send(Request request, final Callback<Void> callback) {
        // A null callback stays null so deliver can skip posting; otherwise the parsed map is
        // dropped and success is reported as null.
        sendForMap(request, callback == null ? null : new Callback<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> parsed) {
                callback.onSuccess(null);
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }
        });
    }

    public static void sendForMap(final Request request, final Callback<Map<String, String>> callback) {
        // The server URL and the path are simply concatenated, so the server URL must end where
        // the path begins. It is read on the caller's thread when the request is queued.
        final String url = SdkManager.getInstance().getServerUrl() + request.path;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                int code;
                String msg;
                // Starts empty, so a successful answer without "data" still hands the callback an
                // empty map, never null.
                Map<String, String> data = new HashMap<>();
                try {
                    JSONObject answer = new JSONObject(post(url, request.params));
                    // getInt throws when "code" is missing or not a number, and the catch then
                    // turns the answer into code -1.
                    code = answer.getInt("code");
                    msg = answer.optString("msg");
                    JSONObject json = answer.optJSONObject("data");
                    if (json != null) {
                        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                            String key = keys.next();
                            data.put(key, json.getString(key));
                        }
                    }
                } catch (Exception e) {
                    // Any exception becomes code -1 with the fixed prefix and the exception
                    // message: a refused connection, a timeout, an HTTP error status thrown by
                    // getInputStream, or unparsable JSON.
                    code = -1;
                    msg = "网络错误:" + e.getMessage();
                }
                deliver(callback, code, msg, data);
            }
        });
    }

    private static void deliver(final Callback<Map<String, String>> callback, final int code, final String msg,
                                final Map<String, String> data) {
        if (callback == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                // Only 0 counts as success; {"code":1,"msg":"x"} calls onFailure(1, "x") and the
                // map is discarded.
                if (code == 0) {
                    callback.onSuccess(data);
                } else {
                    callback.onFailure(code, msg);
                }
            }
        });
    }

    private static String post(String url, Map<String, String> params) throws Exception {
        StringBuilder body = new StringBuilder();
        // Parameters go out in the map's iteration order; Request's LinkedHashMap keeps insertion
        // order, e.g. un=player01&pwd=wrong.
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // 5 s to connect and 10 s for reads; hitting either throws, which ends as code -1.
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(10000);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Closing the stream completes the body before the answer is requested.
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        try (InputStream in = conn.getInputStream()) {
            return new String(readAll(in), "UTF-8");
        } finally {
            // Runs whether reading succeeded or getInputStream threw.
            conn.disconnect();
        }
    }

    /**
     * Reads a stream to its end.
     */
    public static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Loops until read reports end of stream with -1; the whole body is held in memory.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
