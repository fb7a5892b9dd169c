/*
 * Fills GoogleProduct's fields from one JSON entry of the store's details list.
 */
package com.renvovik.helper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A store product's details, read from the store's JSON answer into a GoogleProduct.
 */
public class SkuDetails extends GoogleProduct {

	public SkuDetails(String jsonSkuDetails) throws JSONException {
		JSONObject o = new JSONObject(jsonSkuDetails);
		// Only productId is required. The other fields read as empty strings when absent, and
		// mIdentifier repeats the SKU.
		mSku = o.getString("productId");
		mIdentifier = mSku;
		mType = o.optString("type");
		mPrice = o.optString("price");
		mTitle = o.optString("title");
		mDescription = o.optString("description");
	}
}
