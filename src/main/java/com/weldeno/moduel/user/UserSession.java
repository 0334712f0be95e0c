/*
 * Holds the logged-in user in static fields and saves name and token in preferences, so a later
 * start can log in with the token. The user id is not saved, so after a restart getUserId stays
 * null until a login succeeds. The preferences are reached through SdkManager's context, so
 * SdkManager.init must run before any call here.
 */
package com.weldeno.moduel.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.weldeno.core.SdkManager;

/**
 * The logged-in user (name, id, token). The session is also saved, so that a later start can log
 * in again with its token.
 */
public class UserSession {
    private static final String NAME = "weldeno_session";

    private static String userName;
    private static String userId;
    private static String token;

    public static void set(String un, String uid, String tk) {
        userName = un;
        userId = uid;
        token = tk;
        // Only name and token are written; apply returns at once and writes to disk later.
        prefs().edit().putString("un", un).putString("token", tk).apply();
    }

    public static String getUserName() {
        return userName;
    }

    public static String getUserId() {
        return userId;
    }

    public static String getToken() {
        return token;
    }

    public static String getSavedUserName() {
        // null when nothing was saved or after clear.
        return prefs().getString("un", null);
    }

    public static String getSavedToken() {
        return prefs().getString("token", null);
    }

    /**
     * Forgets the current session and the saved one.
     */
    public static void clear() {
        userName = null;
        userId = null;
        token = null;
        // Clears the whole preferences file, saved name and token together.
        prefs().edit().clear().apply();
    }

    private static SharedPreferences prefs() {
        return SdkManager.getInstance().getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }
}
