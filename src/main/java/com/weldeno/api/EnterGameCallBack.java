/*
 * The game's answer to WeldeNo.enterGame; success runs once the server accepts the role.
 */
package com.weldeno.api;

public interface EnterGameCallBack {
    void success();
    void exit();
}
