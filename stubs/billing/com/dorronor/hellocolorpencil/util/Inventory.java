/*
 * Stand-in for the Google Play in-app billing helper's inventory, which cannot be had here: the
 * items that the billing stand-in (IabHelper) counts as owned.
 */
package com.dorronor.hellocolorpencil.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
	Map<String, Purchase> mPurchases = new LinkedHashMap<String, Purchase>();

	public boolean hasPurchase(String sku) {
		return mPurchases.containsKey(sku);
	}

	public List<String> getAllOwnedSkus() {
		return new ArrayList<String>(mPurchases.keySet());
	}
}
