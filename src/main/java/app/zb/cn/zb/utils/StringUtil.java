/*
 * Two static text checks: isEmpty treats null or whitespace-only text as empty, and isMobile trims
 * its input before matching the eleven-digit pattern.
 */
package app.zb.cn.zb.utils;

import java.util.regex.Pattern;

public class StringUtil {
	/** 中国大陆手机号：1 开头，第二位 3-9，共 11 位 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isMobile(String mobile) {
		return mobile != null && MOBILE.matcher(mobile.trim()).matches();
	}
}
