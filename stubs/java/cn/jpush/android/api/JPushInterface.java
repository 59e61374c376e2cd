package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the JPush push SDK (not served; a push service is not rebuilt): the app's calls are accepted
 * and no push connection is made.
 */
public class JPushInterface {

	public static void init(Context context) {
	}

	public static void setDebugMode(boolean debug) {
	}
}
