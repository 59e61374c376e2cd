package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the old WeChat SDK's request base class (not served; WeChat is not rebuilt).
 */
public abstract class BaseReq {

	/** The caller's own tag for matching the answer to the request. */
	public String transaction;

	/** The kind of request. */
	public abstract int getType();
}
