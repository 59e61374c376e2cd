/*
 * Shares a title, optional text and a link through a plain-text ACTION_SEND intent wrapped in the
 * system chooser; the shorter overload passes null text. The lazily created singleton carries no
 * state.
 */
package app.zb.cn.zb.share;

import android.content.Context;
import android.content.Intent;

import app.zb.cn.zb.utils.StringUtil;

/**
 * 分享：把标题、文字和链接交给系统的分享选择
 */
public class ShareUtil {
	private static ShareUtil instance;

	public static synchronized ShareUtil getInstance() {
		if (instance == null) {
			instance = new ShareUtil();
		}
		return instance;
	}

	/**
	 * @param siteUrl  来源网站
	 * @param imageUrl 配图
	 */
	public void showShare(Context context, String title, String text, String url, String siteUrl, String imageUrl) {
		StringBuilder content = new StringBuilder();
		// Empty or null text is dropped, so the body is just the url; text Hi with url u gives Hi,
		// a newline, then u.
		if (!StringUtil.isEmpty(text)) {
			content.append(text).append("\n");
		}
		content.append(url);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, content.toString());
		Intent chooser = Intent.createChooser(intent, title);
		// NEW_TASK lets a non-Activity context, such as the application, start the chooser.
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}

	/**
	 * 不带文字的分享
	 */
	public void showShare(Context context, String title, String url, String siteUrl, String imageUrl) {
		showShare(context, title, null, url, siteUrl, imageUrl);
	}
}
