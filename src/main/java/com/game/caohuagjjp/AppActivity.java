/*
 * Starts the game on the Cocos2d-x engine activity and forwards each lifecycle step to
 * PlatformCaohua. Each step runs super first, so the platform always starts on, and is torn down
 * after, an activity the engine has already handled.
 */
package com.game.caohuagjjp;

import android.os.Bundle;

import com.game.platform.PlatformCaohua;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's start: the engine's activity, with the platform SDK started on top.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlatformCaohua.initPlatform(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PlatformCaohua.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PlatformCaohua.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PlatformCaohua.onDestroy();
    }
}
