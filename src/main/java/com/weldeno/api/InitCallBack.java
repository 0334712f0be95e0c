/*
 * The game's answer to WeldeNo.init; initFinished gets true only when the server answers
 * needUpdate "1".
 */
package com.weldeno.api;

public interface InitCallBack {
    void initFinished(boolean needUpdate);
    void updateDialogClosed();
    void exit();
}
