/*
 * One regex over the whole name: a 1, a digit 3–9, then nine more digits; null is never a phone.
 */
package com.weldeno.utils;

public class UserNameUtil {

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    public static boolean isPhone(String userName) {
        return userName != null && userName.matches("1[3-9]\\d{9}");
    }
}
