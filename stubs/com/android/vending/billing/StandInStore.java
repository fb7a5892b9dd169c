/*
 * Every call here ignores the package name and the item type, so subscriptions and in-app items
 * come back alike. getPurchases also omits the item list and continuation token that the real
 * service returns, and catalog entries lack its description field.
 */
package com.android.vending.billing;

import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the store behind the in-app billing service (the store cannot be had here). Billing
 * is supported (API 3 and up); SKU details come from a catalog that the run fills; nothing is owned,
 * as the user has not paid, unless a test's own markOwned call says so.
 */
public class StandInStore extends IInAppBillingService.Stub {
	private final Map<String, JSONObject> mCatalog = new LinkedHashMap<String, JSONObject>();
	private final ArrayList<String> mOwnedData = new ArrayList<String>();
	private final ArrayList<String> mOwnedSignatures = new ArrayList<String>();

	public void addProduct(String sku, String title, String price, String type) throws JSONException {
		mCatalog.put(sku, new JSONObject().put("productId", sku).put("title", title).put("price", price).put("type", type));
	}

	/** For tests only: the SKU is owned, its purchase data signed with the given key (SHA1withRSA). */
	public void markOwned(String sku, PrivateKey signingKey) throws JSONException, GeneralSecurityException {
		String data = new JSONObject().put("productId", sku).put("purchaseState", 0).put("purchaseToken", "token." + sku).toString();
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(signingKey);
		signature.update(data.getBytes());
		mOwnedData.add(data);
		mOwnedSignatures.add(Base64.encodeToString(signature.sign(), Base64.NO_WRAP));
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion >= 3 ? 0 : 3;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			if (mCatalog.containsKey(sku)) {
				details.add(mCatalog.get(sku).toString());
			}
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", 0);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", 0);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(mOwnedData));
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(mOwnedSignatures));
		return answer;
	}
}
