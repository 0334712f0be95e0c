/*
 * The answer of an SDK request: either the parsed value or a code and message.
 */
package com.weldeno.net;

/**
 * Answer of an SDK request, delivered on the main thread.
 */
public interface Callback<T> {
    void onSuccess(T parsed);

    void onFailure(int code, String msg);
}
