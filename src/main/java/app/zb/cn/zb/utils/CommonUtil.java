/*
 * Stateless helpers for a dash-free random UUID, dp-to-pixel conversion, the app's versionCode
 * with a fallback, and showing or hiding the soft keyboard.
 */
package app.zb.cn.zb.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.UUID;

public class CommonUtil {

	/**
	 * UUID，去掉横线
	 */
	public static String getUUIDFormat() {
		// Removing the four dashes leaves 32 hex characters.
		return UUID.randomUUID().toString().replace("-", "");
	}

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 rounds instead of truncating: 3dp at density 1.5 is 4.5, and adding 0.5 gives
		// 5 rather than 4.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 应用的 versionCode，取不到时返回 defaultCode
	 */
	public static int getVersionCode(Context context, int defaultCode) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// defaultCode comes back only when the package manager cannot find this app's own
			// package.
			return defaultCode;
		}
	}

	/**
	 * 隐藏软键盘
	 */
	public static void setHideInputMethod(Activity activity) {
		View view = activity.getCurrentFocus();
		// With no focused view there is no window token to hide from, so nothing happens.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 显示或隐藏 editText 的软键盘
	 */
	public static void setInputMethod(Context context, EditText editText, boolean show) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (show) {
			// Focus is requested first because showSoftInput acts on the view that currently has
			// focus.
			editText.requestFocus();
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		} else {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}
}
