/*
 * Drives the billing activity the way Unity would, through IAB.activity(). StandInStore is
 * registered as the binder for the billing bind intent only in the tests that need a store. Each
 * test starts with a new activity, a cleared BillingController observer set, a two-product catalog
 * and a fresh RSA pair; the pair's public half, X.509-encoded in base64, is the key purchases are
 * verified with. idle() runs what was posted to the main looper before results are read.
 */
package com.renvovik.iab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.StandInStore;

import net.robotmedia.billing.BillingController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Set;

/** The billing plug-in as Unity reaches it through IAB.activity(), and the connectivity receiver. */
@RunWith(RobolectricTestRunner.class)
public class IABTest {
	private IAB iab;
	private StandInStore store;
	private KeyPair keys;

	@Before
	public void launch() throws Exception {
		// The observer set is static, so without clearing it, observers from earlier tests'
		// activities would still hear billing events.
		Field observers = BillingController.class.getDeclaredField("observers");
		observers.setAccessible(true);
		((Set<?>) observers.get(null)).clear();
		Robolectric.buildActivity(IAB.class).setup();
		iab = (IAB) IAB.activity();
		store = new StandInStore();
		store.addProduct("coins_100", "Coins", "0,99 €", "inapp");
		store.addProduct("gems_50", "Gems", "1,99 €", "inapp");
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		keys = generator.generateKeyPair();
	}

	private void installStore() {
		// Same action and package that IabHelper.startSetup binds with, so that bind reaches this
		// store.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		Application application = RuntimeEnvironment.getApplication();
		shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "StandInStore"), store);
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Counts the entries under the tag whose message contains the text, so a test can check that
	 * something was logged exactly once.
	 */
	private static int logged(String tag, String text) {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(text)) {
				count++;
			}
		}
		return count;
	}

	private String publicKey() {
		// getEncoded gives the X.509 form that IabHelper's X509EncodedKeySpec expects, and NO_WRAP
		// keeps it on one line.
		return Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
	}

	@Test
	public void launchChecksBillingAndRestoresOnce() {
		// Setting the parent object is logged once. After idling, billing reads as supported and
		// restoring has run once.
		iab.setUnityParentObject("RenvovikGO");
		assertEquals(1, logged("IAB", "UnityParentObjectName is: RenvovikGO"));
		idle();
		assertTrue(iab.isBillingSupported());
		assertEquals(1, logged("IAB", "Transactions restored"));

		// A later negative billing check flips the flag back and shows a toast with the text "2".
		iab.onBillingChecked(false);
		assertFalse(iab.isBillingSupported());
		assertEquals("2", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void publicKeyIsHandedToTheBillingConfigurationAndHiddenInTheLog() {
		// The key reaches BillingController's configuration unchanged, while the log shows only a
		// masked prefix.
		iab.setPublicKeyGoogleAPI("MIIBsecret");
		assertEquals("MIIBsecret", BillingController.getConfiguration().getPublicKey());
		assertEquals(1, logged("IAB", "[MII****"));
		assertEquals(0, logged("IAB", "MIIBsecret"));
	}

	@Test
	public void purchaseWaitsForTheStoreWhichAnswersUnpaid() {
		// Before any purchase the information reads "idle". A purchase stays in progress until the
		// looper runs and the store answers RESULT_USER_CANCELED.
		assertEquals("idle", iab.getPurchaseInformation());
		assertTrue(iab.purchaseObjectById("coins_100"));
		assertTrue(iab.isPurchasing());
		idle();
		assertFalse(iab.isPurchasing());
		assertEquals("RESULT_USER_CANCELED", iab.getPurchaseInformation());
	}

	@Test
	public void splashShowsTitleAndTextAndOkCloses() {
		// The splash is an AlertDialog with the given title and message, closed by its positive
		// button.
		iab.muestraSplash("Hola", "Bienvenido");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Hola", shadowOf(dialog).getTitle().toString());
		assertEquals("Bienvenido", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void inventoryListsTheCatalogAndAppends() {
		installStore();
		iab.setPublicKeyGoogleAPI(publicKey());
		// getInventory with SKUs starts an asynchronous query, so the download flag is the string
		// "false" until the looper runs.
		assertEquals("false", iab.isInventoryDownload());
		iab.getInventory("coins_100]gems_50]");
		idle();
		assertEquals("true", iab.isInventoryDownload());
		// Each product is written as title, price, owned flag and SKU, each followed by ']', with
		// '#' ending the product. A second query appends rather than replaces, so the string
		// doubles.
		String once = "Coins]0,99 €]false]coins_100]#Gems]1,99 €]false]gems_50]#";
		assertEquals(once, iab.getInventory());
		iab.getInventory("coins_100]gems_50]");
		idle();
		assertEquals(once + once, iab.getInventory());
	}

	@Test
	public void ownedSkuReadsTrueOnlyWithAValidSignature() throws Exception {
		installStore();
		// gems_50 is marked owned with the private half of the app's pair, and coins_100 with an
		// unrelated key. So only gems_50's purchase verifies, and only it reads true.
		store.markOwned("gems_50", keys.getPrivate());
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		store.markOwned("coins_100", generator.generateKeyPair().getPrivate());
		iab.setPublicKeyGoogleAPI(publicKey());
		iab.getInventory("coins_100]gems_50]");
		idle();
		assertEquals("Coins]0,99 €]false]coins_100]#Gems]1,99 €]true]gems_50]#", iab.getInventory());
	}

	@Test
	public void withoutAStoreTheQueryFails() {
		// With no store registered the query fails: the flag stays "false" and one "Error
		// inventario" is logged.
		iab.setPublicKeyGoogleAPI(publicKey());
		iab.getInventory("coins_100]");
		idle();
		assertEquals("false", iab.isInventoryDownload());
		assertEquals(1, logged("IAB", "Error inventario"));
	}

	@Test
	public void sampleKeyIsRefused() {
		// This value is refused at once: getInventory throws a RuntimeException mentioning the
		// public key instead of starting a query.
		iab.setPublicKeyGoogleAPI("CONSTRUCT_YOUR_KEY");
		try {
			iab.getInventory("coins_100]");
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().contains("public key"));
		}
	}

	@Test
	public void connectivityLossShowsAToastOnly() {
		Application application = RuntimeEnvironment.getApplication();
		// A connectivity broadcast without EXTRA_NO_CONNECTIVITY shows nothing. With it, a toast
		// appears and the reason is logged under the receiver's tag.
		application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEquals(0, ShadowToast.shownToastCount());
		application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true)
				.putExtra(ConnectivityManager.EXTRA_REASON, "airplane"));
		idle();
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(1, logged("com.renvovik.helper.BroadCastService.onReceive", "airplane"));
		// Without a reason, the logged message contains "null".
		application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		idle();
		assertEquals(2, ShadowToast.shownToastCount());
		// A device's Log throws on a null message.
		assertEquals(1, logged("com.renvovik.helper.BroadCastService.onReceive", "null"));
	}
}
