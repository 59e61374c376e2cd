/*
 * Keeps app settings as strings in one private SharedPreferences file named zb, reached through
 * ZbApplication's instance so callers need no Context. exitApp removes only the keys in USER_KEYS,
 * leaving other saved settings, then finishes every activity through AppManager.
 */
package app.zb.cn.zb.utils;

import android.content.Context;
import android.content.SharedPreferences;

import app.zb.cn.zb.AppManager;
import app.zb.cn.zb.ZbApplication;

/**
 * 应用配置：保存在 SharedPreferences 中
 */
public class AppUtil {
	private static final String PREFS_NAME = "zb";
	/** 登录后保存的用户信息，退出时清除 */
	private static final String[] USER_KEYS = {"uId", "userName", "userNickName", "userGender", "userBirth", "userProvince",
			"userCity", "userMobileNo", "userInvitermobileno", "userPassword", "onbestie", "userHeadUrl"};

	private static SharedPreferences getPreferences() {
		return ZbApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static void saveParam(String key, String value) {
		// commit writes synchronously, so a getParam right after returns the new value.
		getPreferences().edit().putString(key, value).commit();
	}

	public static String getParam(String key, String defaultValue) {
		return getPreferences().getString(key, defaultValue);
	}

	/**
	 * 退出：清除登录信息并关闭所有页面
	 */
	public static void exitApp() {
		SharedPreferences.Editor editor = getPreferences().edit();
		for (String key : USER_KEYS) {
			editor.remove(key);
		}
		editor.commit();
		AppManager.getAppManager().finishAllActivity();
	}
}
