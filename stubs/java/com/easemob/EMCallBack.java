package com.easemob;

/**
 * Stand-in for the Easemob IM SDK's callback (the SDK is not served).
 */
public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
