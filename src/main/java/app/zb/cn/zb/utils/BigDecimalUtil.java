/*
 * Formats money as plain two-decimal strings with half-up rounding: "12.345" becomes "12.35", and
 * 10.0 minus 3.333 becomes "6.67".
 */
package app.zb.cn.zb.utils;

import java.math.BigDecimal;

/**
 * 金额：保留两位小数
 */
public class BigDecimalUtil {

	/**
	 * 价格格式化为两位小数；空价格为 "0.00"
	 */
	public static String formatPrice(String price) {
		if (StringUtil.isEmpty(price)) {
			return "0.00";
		}
		// Text that is not a number throws NumberFormatException.
		return new BigDecimal(price.trim()).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/**
	 * price - less，两位小数
	 */
	public static String subFormatPrice(double price, double less) {
		return BigDecimal.valueOf(price).subtract(BigDecimal.valueOf(less)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}
}
