/*
 * Two maps keyed by SKU: IabHelper fills them through the package-private adders, and callers read
 * them through the getters.
 */
package com.renvovik.helper;

import java.util.HashMap;
import java.util.Map;

/**
 * What queryInventory found: the details of the SKUs asked for, and the user's owned purchases.
 */
public class Inventory {
	private final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
	private final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	/** The SKU's details, or null when the store gave none. */
	public SkuDetails getSkuDetails(String sku) {
		return mSkuMap.get(sku);
	}

	/** The user's purchase of the SKU, or null when it is not owned. */
	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	/**
	 * A second details entry for the same SKU replaces the first.
	 */
	void addSkuDetails(SkuDetails details) {
		mSkuMap.put(details.getSku(), details);
	}

	/**
	 * Keyed by the purchase's productId, so a later purchase of the same SKU replaces the earlier
	 * one.
	 */
	void addPurchase(Purchase purchase) {
		mPurchaseMap.put(purchase.getSku(), purchase);
	}
}
