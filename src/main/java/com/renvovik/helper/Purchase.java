/*
 * Keeps only the SKU from a purchase's JSON. getString throws JSONException when productId is
 * missing, and IabHelper reports that as a bad response.
 */
package com.renvovik.helper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An owned item, read from the store's purchase data (JSON).
 */
public class Purchase {
	private final String mSku;

	public Purchase(String jsonPurchaseInfo) throws JSONException {
		mSku = new JSONObject(jsonPurchaseInfo).getString("productId");
	}

	public String getSku() {
		return mSku;
	}
}
