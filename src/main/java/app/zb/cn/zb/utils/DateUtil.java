/*
 * Parses and formats yyyy-MM-dd dates in the default time zone, using a fresh SimpleDateFormat for
 * each call. parse reads only the leading date, so trailing text such as a time is ignored. On a
 * parse failure it prints the error and keeps the current time, so the getters then report today;
 * a null date throws at trim.
 */
package app.zb.cn.zb.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期：格式 yyyy-MM-dd（后面可带时间）
 */
public class DateUtil {
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	private static SimpleDateFormat dateFormat() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	}

	private static Calendar parse(String date) {
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(dateFormat().parse(date.trim()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return calendar;
	}

	public static String getCurrentDate() {
		return dateFormat().format(new Date());
	}

	/**
	 * 从 startDate 到 endDate 的天数
	 */
	public static int getDiffDays(String startDate, String endDate) {
		Calendar start = parse(startDate);
		Calendar end = parse(endDate);
		// Adding the zone and DST offsets puts each local midnight on a whole multiple of
		// DAY_MILLIS, so dates a day apart differ by 1 even across a DST change.
		long startDay = (start.getTimeInMillis() + start.get(Calendar.ZONE_OFFSET) + start.get(Calendar.DST_OFFSET)) / DAY_MILLIS;
		long endDay = (end.getTimeInMillis() + end.get(Calendar.ZONE_OFFSET) + end.get(Calendar.DST_OFFSET)) / DAY_MILLIS;
		// An end date before the start date gives a negative count.
		return (int) (endDay - startDay);
	}

	public static int getDateYear(String date) {
		return parse(date).get(Calendar.YEAR);
	}

	/**
	 * 月份，1-12
	 */
	public static int getDateMonth(String date) {
		return parse(date).get(Calendar.MONTH) + 1;
	}

	public static int getDateDay(String date) {
		return parse(date).get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * yearMonth（yyyy-M）这个月的天数
	 */
	public static int getDaysOfCurMonth(String yearMonth) {
		// Appending -1 builds the first day of that month, which the pattern accepts with
		// one-digit fields; month 2 gives 28 or 29 depending on the year.
		return parse(yearMonth + "-1").getActualMaximum(Calendar.DAY_OF_MONTH);
	}
}
