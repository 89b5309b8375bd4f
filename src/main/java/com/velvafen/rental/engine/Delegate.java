/*
 * Lets pages hear back from requests and dialogs. HttpUtils_2 calls callback on the main thread
 * with each finished Response, and dialogs such as BalanceNotEnoughDialog and
 * BillDisputeOtherDialog call the do method that matches the user's choice. An implementer must
 * provide every method, even ones it never receives.
 */
package com.velvafen.rental.engine;

import android.widget.ImageView;

/**
 * Callbacks of the pages: the answer to a request, and the choices made in the dialogs.
 */
public interface Delegate {

	void callback(Response response);

	void doLoadMore();

	void doCancelOrder(boolean isCallback, String responseStr);

	void doSetAddress(String addrFlag);

	void doCallPhone(String mPhoneNum);

	void doLogoff(boolean isJustLogoff);

	void doSureComplainOther(String other);

	void doSureDisputeOther(String other);

	void doMutiLogOff();

	void doShareToXlWeibo();

	void doShareToXLWeibo(String tvContent, ImageView mLogoImg);

	void doWelVersionUpdate(boolean isUpdateNow);

	void doOnLessBalance(int lessBalanceFlag);

	void doRemoveBindCC(boolean isCallback, String responseStr);

	void doSureCancel(boolean isCallLog);

	void doCancelOrdered(String mJson);

	void doChargeMoney(String money);

	void doCancelWhenBusy(int orderId);

	void doCancelEvaluate();
}
