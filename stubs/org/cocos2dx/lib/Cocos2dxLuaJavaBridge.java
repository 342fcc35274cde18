package org.cocos2dx.lib;

import android.util.Log;

/**
 * Stand-in for the Cocos2d-x Lua bridge. There is no Lua engine here: each call that would reach a
 * Lua function handle is logged under the tag {@link #TAG}, so what Lua receives can be seen.
 */
public class Cocos2dxLuaJavaBridge {
	public static final String TAG = "Lua";

	public static void callLuaFunctionWithString(int luaFunctionId, String value) {
		Log.i(TAG, "call " + luaFunctionId + " \"" + value + "\"");
	}

	public static void releaseLuaFunction(int luaFunctionId) {
		Log.i(TAG, "release " + luaFunctionId);
	}
}
