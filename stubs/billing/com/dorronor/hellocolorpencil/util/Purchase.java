/*
 * Stand-in for the Google Play in-app billing helper's purchase record, which cannot be had here.
 */
package com.dorronor.hellocolorpencil.util;

public class Purchase {
	String mSku;

	Purchase(String sku) {
		mSku = sku;
	}

	public String toString() {
		return "Purchase: " + mSku;
	}
}
