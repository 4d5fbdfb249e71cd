// Stand-in for the Cocos2d-x engine's string helper (a whole engine, not rebuilt here).
package org.cocos2dx.utils;

public class StringUtil {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
