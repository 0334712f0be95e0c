package org.cocos2dx.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for the Cocos2d-x engine's GL view. It renders nothing; queueEvent posts to the main
 * looper, which stands for the GL thread where Lua runs.
 */
public class Cocos2dxGLSurfaceView extends View {
    private static Cocos2dxGLSurfaceView instance;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        instance = this;
    }

    public static Cocos2dxGLSurfaceView getInstance() {
        return instance;
    }

    public void queueEvent(Runnable runnable) {
        // Runs on the main looper, unlike GLSurfaceView.queueEvent, which runs it on the GL
        // thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
