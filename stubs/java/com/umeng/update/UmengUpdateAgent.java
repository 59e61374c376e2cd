package com.umeng.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Umeng update SDK's agent (not served; the update service is not rebuilt). forceUpdate
 * tells the listener, on the main thread, whether a version newer than the app's own (PackageManager) is
 * published. No version is published through this stand-in, so the answer is always "no update"
 * ({@link #STATUS_NO_UPDATE}), with the app's own version name in the response.
 */
public class UmengUpdateAgent {

	public static final int STATUS_UPDATE = 0;
	public static final int STATUS_NO_UPDATE = 1;
	public static final int STATUS_NO_WIFI = 2;
	public static final int STATUS_TIMEOUT = 3;

	private static UmengUpdateListener listener;

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	/** Asks for a newer version; the listener set last hears the answer. */
	public static void forceUpdate(Context context) {
		String ownVersion = "";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			ownVersion = info.versionName + " (" + info.versionCode + ")";
		} catch (PackageManager.NameNotFoundException e) {
			// own version unknown: the answer is the same, nothing newer is published
		}
		final UpdateResponse response = new UpdateResponse(false, ownVersion, "当前已是最新版本");
		final UmengUpdateListener target = listener;
		if (target != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					target.onUpdateReturned(STATUS_NO_UPDATE, response);
				}
			});
		}
	}
}
