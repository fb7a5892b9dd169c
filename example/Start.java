/*
 * Runs the host's side once under Robolectric, printing results rather than asserting them. It
 * sets up MainActivity, shows a drawing area and feeds it one stroke. It then registers
 * StandInStore as the binder for the billing bind intent, sets up IAB and queries two SKUs. After
 * each asynchronous step the main looper is idled, so posted work has finished before anything is
 * read back.
 */
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.android.vending.billing.StandInStore;
import com.renvovik.iab.IAB;
import com.samsung.spenunity.main.MainActivity;
import com.samsung.spenunity.views.DrawingArea;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: does the host's part under Robolectric. It launches both plug-ins' activities as
 * Android would, installs the stand-in store, and makes a few of the calls that a Unity script
 * makes, printing what comes back and what UnitySendMessage received.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		// The S Pen plug-in: show the drawing area, draw a stroke, read the image.
		Robolectric.buildActivity(MainActivity.class).setup();
		DrawingArea area = DrawingArea.getInstance(Gravity.BOTTOM, ViewGroup.LayoutParams.MATCH_PARENT, 400, null);
		area.showDrawingArea();
		// Runs the work that showing the area posted to the main looper, so isCanvasInitialized
		// reports the state after it.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("isCanvasInitialized: " + area.isCanvasInitialized());
		// One stroke as touch actions: down at (20, 20), a move to (200, 120), then up there.
		// Afterwards getImage reports the PNG's size and isUndoable reports whether the stroke
		// entered the history.
		area.drawSAMMStrokePoint(MotionEvent.ACTION_DOWN, 20, 20, 1, 0, 0, 0);
		area.drawSAMMStrokePoint(MotionEvent.ACTION_MOVE, 200, 120, 1, 0, 0, 10);
		area.drawSAMMStrokePoint(MotionEvent.ACTION_UP, 200, 120, 1, 0, 0, 20);
		System.out.println("getImage(false): " + area.getImage(false).length + " PNG bytes; isUndoable: " + area.isUndoable());

		// The store app, as installed on a device: the stand-in store with a small catalog.
		StandInStore store = new StandInStore();
		store.addProduct("coins_100", "100 coins", "0,99 €", "inapp");
		store.addProduct("gems_50", "50 gems", "1,99 €", "inapp");
		// Binding with the same action and package that IabHelper.startSetup uses now reaches this
		// store. It is registered before the inventory is requested.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "StandInStore"), store);

		// The billing plug-in: set a key and ask for the inventory of two SKUs.
		Robolectric.buildActivity(IAB.class).setup();
		IAB iab = (IAB) IAB.activity();
		iab.setUnityParentObject("RenvovikGO");
		System.out.println("isBillingSupported: " + iab.isBillingSupported());
		iab.setPublicKeyGoogleAPI("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA");
		// Each SKU is followed by ']', the same separator the inventory string uses between its
		// fields.
		iab.getInventory("coins_100]gems_50]");
		// Lets the binding and the queued inventory work finish before the flags and the inventory
		// are read.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("isInventoryDownload: " + iab.isInventoryDownload());
		System.out.println("getInventory: " + iab.getInventory());

		// Messages sent to Unity are read back from the log under the UnityPlayer tag.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
			System.out.println("UnitySendMessage: " + item.msg);
		}
	}
}
