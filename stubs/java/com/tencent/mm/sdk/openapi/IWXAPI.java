package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the old WeChat SDK's API interface (not served; WeChat is not rebuilt).
 */
public interface IWXAPI {

	/** Registers the app with the WeChat app; false if that is not possible. */
	boolean registerApp(String appId);

	/** The API level of the installed WeChat app, 0 if none is installed. */
	int getWXAppSupportAPI();

	/** Hands a request to the WeChat app; false if it could not be sent. */
	boolean sendReq(BaseReq req);
}
