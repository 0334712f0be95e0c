package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Cocos2d-x engine's activity: it creates the game's view and shows it. The
 * engine itself (renderer, Lua VM) is not part of this project.
 */
public class Cocos2dxActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only sets the view; Cocos2d-x also loads native libraries and sets up a renderer here.
        setContentView(new Cocos2dxGLSurfaceView(this));
    }
}
