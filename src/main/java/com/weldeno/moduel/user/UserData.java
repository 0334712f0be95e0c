/*
 * Holds the verified flag from the last login or user/info answer; it is false by default and
 * after clear.
 */
package com.weldeno.moduel.user;

/**
 * What the server told of the logged-in user.
 */
public class UserData {
    private static boolean verified;

    public static boolean isVerified() {
        return verified;
    }

    public static void setVerified(boolean value) {
        verified = value;
    }

    public static void clear() {
        verified = false;
    }
}
