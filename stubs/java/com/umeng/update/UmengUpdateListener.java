package com.umeng.update;

/**
 * Stand-in for the Umeng update SDK's listener (not served; the update service is not rebuilt): the answer
 * to {@link UmengUpdateAgent#forceUpdate(android.content.Context)}, delivered on the main thread.
 */
public interface UmengUpdateListener {

	/**
	 * @param updateStatus {@link UmengUpdateAgent#STATUS_UPDATE} (0), {@link UmengUpdateAgent#STATUS_NO_UPDATE} (1),
	 *                     {@link UmengUpdateAgent#STATUS_NO_WIFI} (2) or {@link UmengUpdateAgent#STATUS_TIMEOUT} (3)
	 */
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
