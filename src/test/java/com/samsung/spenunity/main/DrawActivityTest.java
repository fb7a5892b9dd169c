/*
 * Exercises DrawActivity end to end, handing results back as Android would.
 * MainActivity.startDrawActivity records the launch; the test builds DrawActivity from that
 * Intent, taps and draws on it, and returns its result to MainActivity with receiveResult.
 * Messages to Unity are checked in the UnityPlayer log, and the saved image through MainActivity's
 * getters or BitmapHolder. Static singletons are reset before each test, so no drawing area or
 * bitmap carries over.
 */
package com.samsung.spenunity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.spenunity.R;
import com.samsung.spenunity.utils.BitmapHolder;
import com.samsung.spenunity.utils.SCanvasUtils;
import com.samsung.spenunity.views.DrawingArea;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/** DrawActivity opened from MainActivity, its result handed back as Android would. */
@RunWith(RobolectricTestRunner.class)
public class DrawActivityTest {
	private MainActivity main;

	@Before
	public void launch() throws Exception {
		// DrawingArea's static instance and BitmapHolder's bitmap outlive an activity, so both are
		// cleared before MainActivity is set up.
		Field instance = DrawingArea.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		BitmapHolder.getInstance().forgetDrawActivityBitmap();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private Intent open(boolean onlyIncludeForeground) {
		// The first flag is onlyIncludeForeground. With the third flag false, the eraser button
		// comes out GONE, as the first test checks.
		main.startDrawActivity(onlyIncludeForeground, true, false, true, true, true, true, true, true, true);
		// The launch is only recorded, so its Intent is taken back to build DrawActivity by hand.
		return shadowOf(main).getNextStartedActivityForResult().intent;
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// A single-pointer event at (x, y) with no meta state, dispatched straight to the view.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private boolean unityReceived(String message) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
			// Exact match, so only a message sent to Unity with this very text counts.
			if (item.msg.equals(message)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void opensOnceWithTheGivenButtons() {
		Intent intent = open(false);
		assertEquals(DrawActivity.class.getName(), intent.getComponent().getClassName());
		DrawActivity draw = Robolectric.buildActivity(DrawActivity.class, intent).setup().get();
		assertEquals(View.GONE, draw.findViewById(R.id.eraseBtn).getVisibility());
		assertEquals(View.VISIBLE, draw.findViewById(R.id.penBtn).getVisibility());
		assertEquals(View.VISIBLE, draw.findViewById(R.id.saveBtn).getVisibility());

		// While the first DrawActivity has not returned, a second start is ignored.
		main.startDrawActivity(false, true, true, true, true, true, true, true, true, true);
		assertNull("a second call before the result is refused", shadowOf(main).getNextStartedActivityForResult());
	}

	@Test
	public void savedDrawingReachesUnityAndBackKeepsIt() {
		assertNull(main.getLastImage());
		Intent intent = open(true);
		DrawActivity draw = Robolectric.buildActivity(DrawActivity.class, intent).setup().get();
		// Idling lets the canvas finish its setup before it is touched.
		shadowOf(Looper.getMainLooper()).idle();
		View canvas = ((ViewGroup) draw.findViewById(R.id.canvas_container)).getChildAt(0);
		// A horizontal stroke along y = 10 from x = 10 to 100; pixel (50, 10) lies on it and (50,
		// 100) does not.
		touch(canvas, MotionEvent.ACTION_DOWN, 10, 10);
		touch(canvas, MotionEvent.ACTION_MOVE, 100, 10);
		touch(canvas, MotionEvent.ACTION_UP, 100, 10);
		draw.findViewById(R.id.saveBtn).performClick();

		ShadowActivity shadow = shadowOf(draw);
		assertTrue(draw.isFinishing());
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		// The result is delivered to MainActivity, which reports to Unity and keeps the image and
		// its size.
		shadowOf(main).receiveResult(intent, shadow.getResultCode(), shadow.getResultIntent());
		assertTrue(unityReceived("_SPenManager.onDrawActivityResultListener()"));
		// The saved size equals the canvas view's size.
		assertEquals(canvas.getWidth(), main.getImageWidth());
		assertEquals(canvas.getHeight(), main.getImageHeight());
		byte[] png = main.getLastImage();
		Bitmap image = BitmapFactory.decodeByteArray(png, 0, png.length);
		assertEquals(Color.BLACK, image.getPixel(50, 10));
		assertEquals("only the foreground", Color.TRANSPARENT, image.getPixel(50, 100));

		// Back in a second DrawActivity cancels, and the saved image stays.
		intent = open(false);
		draw = Robolectric.buildActivity(DrawActivity.class, intent).setup().get();
		// Back finishes with RESULT_CANCELED, and the canceled result keeps the earlier image and
		// size.
		draw.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(draw).getResultCode());
		shadowOf(main).receiveResult(intent, shadowOf(draw).getResultCode(), shadowOf(draw).getResultIntent());
		assertTrue(unityReceived("_SPenManager.onDrawActivityCanceledListener()"));
		assertEquals(canvas.getWidth(), main.getImageWidth());
		assertEquals(png.length, main.getLastImage().length);
	}

	@Test
	public void toolsWorkAsInTheDrawingArea() throws Exception {
		DrawActivity draw = Robolectric.buildActivity(DrawActivity.class, open(false)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View canvas = ((ViewGroup) draw.findViewById(R.id.canvas_container)).getChildAt(0);
		View filling = draw.findViewById(R.id.fillingBtn);
		// The first tap switches to filling mode; the second, on the now active tool, toggles its
		// setting panel.
		filling.performClick();
		assertTrue(filling.isSelected());
		filling.performClick();
		View panel = ((ViewGroup) draw.findViewById(R.id.layout_container)).getChildAt(4);
		assertEquals(View.VISIBLE, panel.getVisibility());
		// In filling mode a single up touch adds to the history, enabling undo; undo then enables
		// redo.
		touch(canvas, MotionEvent.ACTION_UP, 50, 50);
		assertTrue(draw.findViewById(R.id.undoBtn).isEnabled());
		draw.findViewById(R.id.undoBtn).performClick();
		assertTrue(draw.findViewById(R.id.redoBtn).isEnabled());

		draw.findViewById(R.id.insertBtn).performClick();
		// The insert button starts the gallery with the draw activity's request code.
		ShadowActivity.IntentForResult gallery = shadowOf(draw).getNextStartedActivityForResult();
		assertEquals(SCanvasUtils.REQUEST_CODE_INSERT_IMAGE_OBJECT_DRAW_ACTIVITY, gallery.requestCode);
		File image = File.createTempFile("picked", ".png");
		try (FileOutputStream out = new FileOutputStream(image)) {
			// An 8 by 8 red PNG written to a temp file is returned as a file Uri, which
			// getRealPathFromURI turns into its path.
			Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
			red.eraseColor(Color.RED);
			red.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(draw).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		draw.findViewById(R.id.saveBtn).performClick();
		Bitmap saved = BitmapHolder.getInstance().getDrawActivityBitmap();
		// The saved bitmap is expected to be red at its centre, where the inserted image lands.
		assertEquals(Color.RED, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
	}

	@Test
	public void backInMainActivityFinishesIt() {
		// Back in MainActivity finishes it.
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}
}
