package net.robotmedia.billing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import net.robotmedia.billing.helper.AbstractBillingObserver;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the billing library that talks to the store (neither can be had here). It answers
 * unpaid: billing and subscriptions are supported, a purchase request is answered as cancelled by
 * the user, and restoring finds nothing owned. Like a store, it answers later: each answer is posted
 * to the main thread.
 */
public class BillingController {
	private static final String TAG = "BillingController";

	/** What the app gives the library: the salt and the public key, read when asked. */
	public interface IConfiguration {
		byte[] getObfuscationSalt();

		String getPublicKey();
	}

	private static final Set<AbstractBillingObserver> observers = new LinkedHashSet<AbstractBillingObserver>();
	private static boolean debug;
	private static IConfiguration configuration;

	public static void setDebug(boolean value) {
		debug = value;
	}

	public static void setConfiguration(IConfiguration config) {
		configuration = config;
	}

	public static IConfiguration getConfiguration() {
		return configuration;
	}

	public static void registerObserver(AbstractBillingObserver observer) {
		observers.add(observer);
	}

	/**
	 * The context is ignored in every call here, and no store service is bound, unlike the
	 * library.
	 */
	public static void checkBillingSupported(Context context) {
		answer(new Answer() {
			public void tell(AbstractBillingObserver observer) {
				observer.onBillingChecked(true);
			}
		});
	}

	public static void checkSubscriptionSupported(Context context) {
		answer(new Answer() {
			public void tell(AbstractBillingObserver observer) {
				observer.onSubscriptionChecked(true);
			}
		});
	}

	/**
	 * No purchase screen opens, and confirm and developerPayload are ignored.
	 */
	public static void requestPurchase(Context context, final String itemId, boolean confirm, String developerPayload) {
		answer(new Answer() {
			public void tell(AbstractBillingObserver observer) {
				observer.onRequestPurchaseResponse(itemId, BillingRequest.ResponseCode.RESULT_USER_CANCELED);
			}
		});
	}

	public static void restoreTransactions(Context context) {
		answer(new Answer() {
			public void tell(AbstractBillingObserver observer) {
				observer.onTransactionsRestored();
			}
		});
	}

	private interface Answer {
		void tell(AbstractBillingObserver observer);
	}

	// Tells each registered observer, later, on the main thread.
	private static void answer(final Answer answer) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				for (AbstractBillingObserver observer : observers.toArray(new AbstractBillingObserver[0])) {
					if (debug) {
						Log.d(TAG, "answering " + observer);
					}
					answer.tell(observer);
				}
			}
		});
	}
}
