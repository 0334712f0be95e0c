/*
 * Holds the SDK's per-run state in one lazily made instance: the application context, the
 * orientation and the manifest's server URL set by init, plus the pay config set after sdk/init.
 * User fields are forwarded to UserSession and UserData. After release, getInstance returns a
 * fresh, empty instance, so init must run again before anything reads the context.
 */
package com.weldeno.core;

import android.content.Context;
import android.content.pm.PackageManager;

import com.weldeno.moduel.config.PayConfig;
import com.weldeno.moduel.user.UserData;
import com.weldeno.moduel.user.UserSession;

/**
 * The SDK's state for this run: app context, screen orientation, server URL and pay settings.
 */
public class SdkManager {
    private static SdkManager instance;

    private Context context;
    private int orientation;
    private String serverUrl;
    private PayConfig payConfig;

    public static synchronized SdkManager getInstance() {
        if (instance == null) {
            instance = new SdkManager();
        }
        return instance;
    }

    /**
     * Keeps the app context and orientation, and reads the server URL from the manifest's
     * meta-data "weldeno.server".
     */
    public void init(Context context, int orientation) {
        // The application context is kept, not the activity passed in, so no activity is held
        // after it closes.
        this.context = context.getApplicationContext();
        this.orientation = orientation;
        try {
            serverUrl = this.context.getPackageManager().getApplicationInfo(this.context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("weldeno.server");
        } catch (PackageManager.NameNotFoundException e) {
            // A missing own package cannot be recovered from here, so it is turned into an
            // unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    public Context getContext() {
        return context;
    }

    public int getOrientation() {
        return orientation;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public PayConfig getPayConfig() {
        return payConfig;
    }

    public void setPayConfig(PayConfig payConfig) {
        this.payConfig = payConfig;
    }

    public String getUserId() {
        return UserSession.getUserId();
    }

    public String getUserName() {
        return UserSession.getUserName();
    }

    public boolean isVerified() {
        return UserData.isVerified();
    }

    /**
     * Drops the instance; the next getInstance builds a new one with no context, URL or pay
     * config.
     */
    public static synchronized void release() {
        instance = null;
    }
}
