/*
 * The game's answer to WeldeNo.login; success gets the name, id and token just saved.
 */
package com.weldeno.api;

public interface LoginCallBack {
    void success(String userName, String userId, String token);
    void failed(String msg);
    void exit();
}
