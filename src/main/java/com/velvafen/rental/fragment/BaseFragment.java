/*
 * Gives fragments empty bodies for the Delegate methods, so a subclass overrides only the hooks it
 * uses. It also holds the request and result codes that subclasses pass when they start other
 * activities for a result.
 */
package com.velvafen.rental.fragment;

import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.velvafen.rental.engine.Delegate;
import com.velvafen.rental.engine.Response;

public class BaseFragment extends Fragment implements Delegate {

	/**
	 * RouteFragment passes this as the request code to startActivityForResult.
	 */
	public int REQ_001 = 10001;
	/**
	 * Not read anywhere in the code shown here.
	 */
	public int RES_001 = 10002;

	/**
	 * Left empty here; MessageFragment and RouteFragment override it to take their network
	 * replies.
	 */
	@Override
	public void callback(Response response) {

	}

	@Override
	public void doLoadMore() {
	}

	@Override
	public void doCancelOrder(boolean isCallback, String responseStr) {
	}

	@Override
	public void doSetAddress(String addrFlag) {
	}

	@Override
	public void doLogoff(boolean isJustLogoff) {
	}

	@Override
	public void doSureComplainOther(String otherContent) {
	}

	@Override
	public void doSureDisputeOther(String otherContent) {
	}

	@Override
	public void doMutiLogOff() {
	}

	@Override
	public void doShareToXlWeibo() {
	}

	@Override
	public void doShareToXLWeibo(String tvDesc, ImageView ivLogo) {
	}

	@Override
	public void doWelVersionUpdate(boolean isUpdateNow) {
	}
	
	  @Override
	  public void doOnLessBalance(int lessBalanceFlag)
	  {
	  }
	  
	  @Override
	  public void doRemoveBindCC(boolean isCallback, String responseStr) {
		  }

	@Override
	public void doSureCancel(boolean isNeedCheck) {
	}

	@Override
	public void doCancelOrdered(String routeInfoJson) {
	}

	@Override
	public void doCancelWhenBusy(int flag) {
	}

	@Override
	public void doCallPhone(String type) {
	}

	@Override
	public void doChargeMoney(String method) {
	}

	@Override
	public void doCancelEvaluate() {
	}
}
