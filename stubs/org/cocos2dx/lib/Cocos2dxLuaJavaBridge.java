// Stand-in for the Cocos2d-x engine's Lua bridge (a whole engine, not rebuilt here): it logs,
// under the tag "Lua", the function id and the string that the game's Lua would receive.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {

	public static int callLuaFunctionWithString(int luaFunctionId, String value) {
		Log.i("Lua", luaFunctionId + " <- " + value);
		return 0;
	}
}
