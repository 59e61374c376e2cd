package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask (not served; the Alipay app and payment service are not rebuilt).
 * With no Alipay app to hand the order to, every payment ends unpaid, as if the user had cancelled it:
 * resultStatus 6001.
 */
public class PayTask {

	public static final String STATUS_CANCELLED = "6001";

	public PayTask(Activity activity) {
	}

	/**
	 * Pays orderInfo (a signed Alipay order string); call it off the main thread.
	 * @return the Alipay result string {@code resultStatus={..};memo={..};result={..}}
	 */
	public String pay(String orderInfo) {
		return "resultStatus={" + STATUS_CANCELLED + "};memo={用户中途取消：未安装支付宝，订单未支付};result={}";
	}
}
