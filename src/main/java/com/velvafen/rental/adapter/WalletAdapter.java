package com.velvafen.rental.adapter;

import android.view.View;

import java.util.ArrayList;

/**
 * Pages of the wallet screen (account and coupons); pages views the same way as YDPageAdapter.
 */
public class WalletAdapter extends YDPageAdapter {

	/**
	 * Adds nothing; the views are paged in the order given.
	 */
	public WalletAdapter(ArrayList<View> listViews) {
		super(listViews);
	}
}
