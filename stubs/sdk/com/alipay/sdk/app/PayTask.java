package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask (billing). There is no payment service here, so pay()
 * answers unpaid: resultStatus 6001, the user cancelled. Only a test may make the next call report
 * another result, through setNextResultForTest; nothing in the app or the start calls it.
 */
public class PayTask {
	private static String sNextResult;

	public PayTask(Activity activity) {
	}

	/**
	 * Returns at once, while Alipay's pay() blocks until done.
	 */
	public String pay(String orderInfo, boolean showLoading) {
		synchronized (PayTask.class) {
			String result = sNextResult;
			sNextResult = null;
			return result != null ? result : "resultStatus={6001};memo={用户中途取消};result={}";
		}
	}

	/** For tests only: the result string the next pay() returns, e.g. "resultStatus={9000};memo={};result={...}". */
	public static synchronized void setNextResultForTest(String result) {
		sNextResult = result;
	}
}
