/*
 * Stand-in for the Google Play in-app billing helper, whose billing service cannot be had here. It
 * answers unpaid: setup succeeds, the inventory owns nothing, and a purchase flow ends in a failure
 * result with no purchase. Only a test's own call to allowPurchasesForTest lets a purchase go
 * through, after which this helper's inventory owns that item. Listeners are called at once.
 */
package com.dorronor.hellocolorpencil.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IabHelper {
	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	private static volatile boolean sPurchasesAllowed = false;

	private final Inventory mInventory = new Inventory();

	/**
	 * Both arguments are ignored, unlike Google Play's billing helper, which keeps the context and
	 * the public key for checking purchase signatures.
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
	}

	/** For tests only: whether purchase flows go through from now on. */
	public static void allowPurchasesForTest(boolean allowed) {
		sPurchasesAllowed = allowed;
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(IabResult.OK, "Setup successful."));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		Inventory inv = new Inventory();
		inv.mPurchases.putAll(mInventory.mPurchases);
		listener.onQueryInventoryFinished(new IabResult(IabResult.OK, "Inventory refresh successful."), inv);
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		if (!sPurchasesAllowed) {
			listener.onIabPurchaseFinished(new IabResult(IabResult.USER_CANCELED, "Purchase not made."), null);
			return;
		}
		Purchase purchase = new Purchase(sku);
		mInventory.mPurchases.put(sku, purchase);
		listener.onIabPurchaseFinished(new IabResult(IabResult.OK, "Success"), purchase);
	}

	/** No purchase activity is ever started, so no result belongs to this helper. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
	}
}
