package org.cocos2dx.lib;

import android.util.Log;

/**
 * Stand-in for the Cocos2d-x Lua-Java bridge. There is no Lua VM here: each call is logged under
 * the tag "Cocos2dxLuaJavaBridge", so a run can read what Lua received.
 */
public class Cocos2dxLuaJavaBridge {
    private static final String TAG = "Cocos2dxLuaJavaBridge";

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        // Logs and returns 0; the Cocos2d-x version is native and calls into Lua.
        Log.i(TAG, "callLuaFunctionWithString " + luaFunctionId + " " + value);
        return 0;
    }

    public static int releaseLuaFunction(int luaFunctionId) {
        Log.i(TAG, "releaseLuaFunction " + luaFunctionId);
        return 0;
    }

    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        Log.i(TAG, "callLuaGlobalFunctionWithString " + luaFunctionName + " " + value);
        return 0;
    }
}
