/*
 * Bridges to the store's billing service over AIDL. startSetup binds, asks isBillingSupported, and
 * keeps the binder only when the answer is 0. queryInventory needs that binder; it fills an
 * Inventory first with verified purchases, page by page, then optionally with SKU details. Store
 * errors, RemoteException and JSONException all surface as IabException carrying a response code,
 * with the helper's own codes negative.
 */
package com.renvovik.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * In-app billing (API version 3) through the store's billing service: binds to it, checks that
 * billing is supported, and reads the owned purchases and the details of SKUs from its JSON
 * answers. A purchase whose signature does not verify with the app's public key is left out.
 */
public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	/**
	 * Negative codes are the helper's own, so they cannot collide with the store's codes used here
	 * (0 and 3).
	 */
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final String ITEM_TYPE_INAPP = "inapp";
	private static final int API_VERSION = 3;
	private static final String TAG = "IabHelper";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	private final Context mContext;
	private final String mSignatureBase64;
	private boolean mDebugLog = false;
	// Set once setup has found billing supported.
	private IInAppBillingService mService;

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx;
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/**
	 * Binds to the store's billing service; the listener hears the result once it has answered.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		ServiceConnection serviceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Clearing the binder makes later queryInventory calls throw "not set up" instead
				// of calling a disconnected service.
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// asInterface gives null for a null binder, which the next step treats as billing
				// unavailable (3).
				IInAppBillingService billing = IInAppBillingService.Stub.asInterface(service);
				IabResult result;
				try {
					int response = billing == null ? BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
							: billing.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
					if (response == BILLING_RESPONSE_RESULT_OK) {
						// Only a supported service is kept; any other answer leaves mService null,
						// so queries keep failing.
						mService = billing;
						result = new IabResult(response, "Setup successful.");
					} else {
						result = new IabResult(response, "In-app billing is not supported.");
					}
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
				}
				logDebug(result.toString());
				listener.onIabSetupFinished(result);
			}
		};
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// When bindService returns false, the listener hears "unavailable" (3) at once, on the
		// calling thread. Otherwise it hears from onServiceConnected.
		if (!mContext.bindService(serviceIntent, serviceConn, Context.BIND_AUTO_CREATE)) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	/**
	 * The owned purchases and, when querySkuDetails, the details of moreSkus.
	 */
	public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
		// startSetup must have succeeded first; without a connected, supported service every query
		// fails with 3.
		if (mService == null) {
			throw new IabException(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service is not set up.");
		}
		try {
			Inventory inv = new Inventory();
			// Owned purchases are read before details, and a failure in either aborts with its
			// code, so a caller never gets a partial Inventory.
			int response = queryPurchases(inv);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				throw new IabException(response, "Error refreshing inventory (querying owned items).");
			}
			if (querySkuDetails) {
				response = querySkuDetails(inv, moreSkus);
				if (response != BILLING_RESPONSE_RESULT_OK) {
					throw new IabException(response, "Error refreshing inventory (querying prices of items).");
				}
			}
			return inv;
		} catch (RemoteException e) {
			throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
		} catch (JSONException e) {
			throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
		}
	}

	private int queryPurchases(Inventory inv) throws RemoteException, JSONException {
		// The first page is requested with a null token, and each page's INAPP_CONTINUATION_TOKEN
		// requests the next. For example, a page answering "t1" leads to a call with "t1"; a null
		// or empty token ends the loop.
		String continueToken = null;
		do {
			Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
			int response = owned.getInt("RESPONSE_CODE");
			ArrayList<String> purchases = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// A non-zero page response stops at once and ignores that page's lists. Purchases from
			// earlier pages stay in inv, but queryInventory throws anyway.
			if (response != BILLING_RESPONSE_RESULT_OK) {
				return response;
			}
			if (purchases == null || signatures == null) {
				return IABHELPER_BAD_RESPONSE;
			}
			// Purchase data and signatures are matched by index. Only pairs that verify enter the
			// inventory; the others are logged and skipped.
			for (int i = 0; i < purchases.size(); i++) {
				if (verifyPurchase(purchases.get(i), signatures.get(i))) {
					inv.addPurchase(new Purchase(purchases.get(i)));
				} else {
					Log.w(TAG, "Purchase signature verification FAILED, not adding item: " + purchases.get(i));
				}
			}
			continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
		} while (!TextUtils.isEmpty(continueToken));
		return BILLING_RESPONSE_RESULT_OK;
	}

	private int querySkuDetails(Inventory inv, List<String> skus) throws RemoteException, JSONException {
		Bundle query = new Bundle();
		query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
		Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
		// Without DETAILS_LIST the store's code is passed on, except that an OK code becomes
		// IABHELPER_BAD_RESPONSE, so a missing list never reads as success.
		if (!details.containsKey("DETAILS_LIST")) {
			int response = details.getInt("RESPONSE_CODE");
			return response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE;
		}
		// Each entry is parsed into SkuDetails; a malformed entry throws JSONException up to
		// queryInventory.
		for (String json : details.getStringArrayList("DETAILS_LIST")) {
			inv.addSkuDetails(new SkuDetails(json));
		}
		return BILLING_RESPONSE_RESULT_OK;
	}

	// SHA1withRSA over the purchase data, with the app's X.509 public key in base64.
	private boolean verifyPurchase(String signedData, String signature) {
		try {
			// The key is decoded and built anew for every purchase checked.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			// The signature covers the data's bytes in the platform's default charset.
			sig.update(signedData.getBytes());
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (GeneralSecurityException | RuntimeException e) {
			logDebug("Signature verification failed: " + e);
			return false;
		}
	}

	private void logDebug(String msg) {
		if (mDebugLog) {
			Log.d(TAG, msg);
		}
	}
}
