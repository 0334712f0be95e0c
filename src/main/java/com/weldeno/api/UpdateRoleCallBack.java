/*
 * The game's answer to WeldeNo.updateLevel's role/level request; failed carries the message the
 * request failed with.
 */
package com.weldeno.api;

public interface UpdateRoleCallBack {
    void success();
    void failed(String msg);
}
