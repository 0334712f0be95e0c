/*
 * Collects a path and ordered form parameters for HttpClient, which reads both fields directly
 * from the same package; null values are stored as empty strings.
 */
package com.weldeno.net;

import com.weldeno.moduel.user.UserSession;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A form-encoded POST to a path of the SDK's server.
 */
public class Request {
    String path;
    final Map<String, String> params = new LinkedHashMap<>();

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Adds uid and token of the current session, empty when nobody is logged in.
     */
    public void addCommonParams() {
        addParam("uid", UserSession.getUserId());
        addParam("token", UserSession.getToken());
    }

    public void addParam(String key, String value) {
        // Adding a key again replaces its value but keeps its first position in the order.
        params.put(key, value == null ? "" : value);
    }

    public void addIntParam(String key, int value) {
        params.put(key, String.valueOf(value));
    }
}
