/*
 * Drives DrawingArea inside a Robolectric MainActivity, through its public calls and its toolbar
 * buttons. The tests check the views it adds to the content frame, the pixels of the PNG images it
 * returns and the messages it logs toward Unity. Each test starts from a fresh singleton and
 * activity made in launch. Anything that needs a canvas first calls showAndLayOut, because the
 * canvas exists only after a layout pass gives it a size.
 */
package com.samsung.spenunity.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.samsung.spenunity.R;
import com.samsung.spenunity.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.List;

/** The drawing area as Unity reaches it, inside a MainActivity launched as Android would. */
@RunWith(RobolectricTestRunner.class)
public class DrawingAreaTest {
	private MainActivity activity;
	private DrawingArea area;
	private ViewGroup content;

	@Before
	public void launch() throws Exception {
		// The instance is static and would outlive the previous test's activity, so it is cleared
		// first; otherwise getInstance would return an area tied to a destroyed activity.
		Field instance = DrawingArea.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		content = activity.findViewById(android.R.id.content);
		area = DrawingArea.getInstance(Gravity.BOTTOM, ViewGroup.LayoutParams.MATCH_PARENT, 400, null);
	}

	private View mainView() {
		// Child 0 is the Unity view, which getInstance places opposite the area; child 1 is the
		// area's own view.
		return content.getChildAt(1);
	}

	private View button(int id) {
		return mainView().findViewById(id);
	}

	private void showAndLayOut() {
		area.showDrawingArea();
		// Idling the main looper runs the pending layout, which gives the canvas its size; until
		// then touches are refused.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void stroke(float x1, float y1, float x2, float y2) {
		// Down, move and up with fixed pressure give one straight stroke from the first point to
		// the second.
		area.drawSAMMStrokePoint(MotionEvent.ACTION_DOWN, x1, y1, 1, 0, 0, 0);
		area.drawSAMMStrokePoint(MotionEvent.ACTION_MOVE, x2, y2, 1, 0, 0, 10);
		area.drawSAMMStrokePoint(MotionEvent.ACTION_UP, x2, y2, 1, 0, 0, 20);
	}

	private static Bitmap decode(byte[] png) {
		return BitmapFactory.decodeByteArray(png, 0, png.length);
	}

	private static byte[] png(int color) {
		// A 40 by 20 image in one colour, so a pixel inside it shows that colour and a pixel
		// beyond it shows what lies underneath.
		Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private static List<String> unityMessages() {
		// Calls toward Unity are expected in the log under the UnityPlayer tag.
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("UnityPlayer");
		java.util.ArrayList<String> messages = new java.util.ArrayList<String>();
		for (ShadowLog.LogItem item : logs) {
			messages.add(item.msg);
		}
		return messages;
	}

	@Test
	public void defaultAreaIsHiddenAtTheBottomAndReportsItsCanvasOnceShown() {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mainView().getLayoutParams();
		assertEquals(Gravity.BOTTOM, params.gravity);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, area.getWidth());
		assertEquals(400, area.getHeight());
		assertEquals(View.GONE, mainView().getVisibility());
		for (int id : new int[] {R.id.penBtn, R.id.eraseBtn, R.id.textBtn, R.id.fillingBtn, R.id.insertBtn,
				R.id.colorPickerBtn, R.id.undoBtn, R.id.redoBtn, R.id.saveBtn}) {
			assertEquals(View.VISIBLE, button(id).getVisibility());
		}
		assertFalse(area.isCanvasInitialized());

		showAndLayOut();

		assertTrue(area.isCanvasInitialized());
		assertTrue(unityMessages().contains("_SPenManager.onDrawingAreaCanvasInitialized()"));
	}

	@Test
	public void getInstancePlacesTheAreaAndTheUnityViewOpposite() {
		// Each pair gives the area's gravity and the gravity the Unity view should then take;
		// CENTER leaves the Unity view with no gravity.
		int[][] cases = {{Gravity.TOP, Gravity.BOTTOM}, {Gravity.BOTTOM, Gravity.TOP}, {Gravity.LEFT, Gravity.RIGHT},
				{Gravity.RIGHT, Gravity.LEFT}, {Gravity.CENTER, FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY},
				{Gravity.NO_GRAVITY, Gravity.TOP}};
		for (int[] c : cases) {
			// A later getInstance call returns the same object and only moves and resizes it.
			assertSame(area, DrawingArea.getInstance(c[0], 200, 100, null));
			// NO_GRAVITY falls back to BOTTOM for the area, which is why the Unity view goes to
			// TOP in that case.
			int expected = c[0] == Gravity.NO_GRAVITY ? Gravity.BOTTOM : c[0];
			assertEquals(expected, ((FrameLayout.LayoutParams) mainView().getLayoutParams()).gravity);
			assertEquals(c[1], ((FrameLayout.LayoutParams) content.getChildAt(0).getLayoutParams()).gravity);
		}
		assertEquals(200, area.getWidth());
		area.setSize(150, 90);
		assertEquals(150, area.getWidth());
		assertEquals(90, mainView().getLayoutParams().height);
	}

	@Test
	public void showHideAndToggle() {
		area.showDrawingArea();
		assertEquals(View.VISIBLE, mainView().getVisibility());
		area.hideDrawingArea();
		assertEquals(View.GONE, mainView().getVisibility());
		area.toggleDrawingAreaVisibility();
		assertEquals(View.VISIBLE, mainView().getVisibility());
		area.toggleDrawingAreaVisibility();
		assertEquals(View.GONE, mainView().getVisibility());
	}

	@Test
	public void strokesShowInTheImageAndFollowHistory() {
		// Before layout the canvas has no bitmap, so the touch returns false.
		assertFalse("no canvas before layout", area.drawSAMMStrokePoint(MotionEvent.ACTION_DOWN, 1, 1, 1, 0, 0, 0));
		showAndLayOut();
		stroke(10, 10, 100, 10);
		Bitmap foreground = decode(area.getImage(true));
		// (50, 10) lies on the line from (10, 10) to (100, 10), drawn in the default black. (50,
		// 100) is far from it, so it is transparent in the foreground but white once the
		// background is included.
		assertEquals(Color.BLACK, foreground.getPixel(50, 10));
		assertEquals(Color.TRANSPARENT, foreground.getPixel(50, 100));
		assertEquals(Color.WHITE, decode(area.getImage(false)).getPixel(50, 100));
		assertTrue(area.isUndoable());
		assertFalse(area.isRedoable());

		button(R.id.undoBtn).performClick();
		assertEquals(Color.TRANSPARENT, decode(area.getImage(true)).getPixel(50, 10));
		// One stroke is one history step, so a single undo empties the history: undo is disabled
		// and redo is enabled.
		assertFalse(button(R.id.undoBtn).isEnabled());
		assertTrue(button(R.id.redoBtn).isEnabled());
		button(R.id.redoBtn).performClick();
		assertEquals(Color.BLACK, decode(area.getImage(true)).getPixel(50, 10));

		area.drawSAMMStrokePoint(MotionEvent.ACTION_DOWN, 10, 50, 1, 0, 0, 0);
		area.drawSAMMStrokePoint(MotionEvent.ACTION_MOVE, 100, 50, 1, 0, 0, 10);
		// Cancelling between move and up drops the stroke, so the later up has nothing to finish
		// and no line appears at y 50.
		area.cancelDrawing();
		area.drawSAMMStrokePoint(MotionEvent.ACTION_UP, 100, 50, 1, 0, 0, 20);
		assertEquals(Color.TRANSPARENT, decode(area.getImage(true)).getPixel(50, 50));

		// Clearing counts as a history step of its own, so undo stays possible.
		area.clearSCanvasView();
		assertEquals(Color.TRANSPARENT, decode(area.getImage(true)).getPixel(50, 10));
		assertTrue(area.isUndoable());
	}

	@Test
	public void toolbarSwitchesToolsTogglesPanelsAndPicksColours() {
		showAndLayOut();
		ViewGroup panels = mainView().findViewById(R.id.layout_container);
		View eraser = button(R.id.eraseBtn);
		// The first click selects the eraser, and the colour picker button is disabled while the
		// eraser is chosen.
		eraser.performClick();
		assertTrue(eraser.isSelected());
		assertFalse(button(R.id.penBtn).isSelected());
		assertFalse(button(R.id.colorPickerBtn).isEnabled());
		// A second click on the selected tool opens its settings panel, and a third closes it;
		// child 2 of the container is the eraser's panel.
		eraser.performClick();
		TextView eraserPanel = (TextView) panels.getChildAt(2);
		assertEquals(View.VISIBLE, eraserPanel.getVisibility());
		assertTrue(eraserPanel.getText().toString().startsWith("Eraser"));
		eraser.performClick();
		assertEquals(View.GONE, eraserPanel.getVisibility());

		// Picking a colour in pen mode makes it the stroke colour and tints the picker button.
		button(R.id.penBtn).performClick();
		area.setBGColor(Color.RED);
		View picker = button(R.id.colorPickerBtn);
		picker.performClick();
		assertTrue(picker.isSelected());
		// With nothing drawn yet, the touch at (50, 50) picks the red background, and it adds no
		// history step.
		area.drawSAMMStrokePoint(MotionEvent.ACTION_DOWN, 50, 50, 1, 0, 0, 0);
		area.drawSAMMStrokePoint(MotionEvent.ACTION_UP, 50, 50, 1, 0, 0, 0);
		assertFalse("picking draws nothing", area.isUndoable());
		Bitmap tint = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		// The picker's background is drawn into a bitmap so that the tint it now carries can be
		// read.
		picker.getBackground().setBounds(0, 0, 20, 20);
		picker.getBackground().draw(new Canvas(tint));
		assertEquals(Color.RED, tint.getPixel(10, 10));
		// A second click leaves picking mode, and the next stroke uses the picked red.
		picker.performClick();
		stroke(10, 10, 100, 10);
		assertEquals(Color.RED, decode(area.getImage(true)).getPixel(50, 10));

		// A touch in filling mode fills the touched region.
		button(R.id.fillingBtn).performClick();
		assertTrue(button(R.id.fillingBtn).isSelected());
		// A lone up event fills the region. (50, 100) is transparent and joined to all the empty
		// area, so that area turns the default black while the red line keeps its colour.
		area.drawSAMMStrokePoint(MotionEvent.ACTION_UP, 50, 100, 1, 0, 0, 0);
		Bitmap filled = decode(area.getImage(true));
		assertEquals(Color.BLACK, filled.getPixel(50, 100));
		assertEquals(Color.RED, filled.getPixel(50, 10));

		button(R.id.saveBtn).performClick();
		assertEquals(View.GONE, mainView().getVisibility());
		assertTrue(unityMessages().contains("_SPenManager.onDrawingAreaResultListener()"));
	}

	@Test
	public void insertPutsThePickedImageIntoTheCanvas() throws Exception {
		showAndLayOut();
		button(R.id.insertBtn).performClick();
		// The shadow records the intent that the insert button started, so the test can answer it.
		Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());

		File image = File.createTempFile("picked", ".png");
		try (FileOutputStream out = new FileOutputStream(image)) {
			out.write(png(Color.GREEN));
		}
		// Answering with the green 40 by 20 file puts green at the canvas centre and adds an
		// undoable step.
		shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		Bitmap drawn = decode(area.getImage(true));
		assertEquals(Color.GREEN, drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2));
		assertTrue(area.isUndoable());

		File notImage = File.createTempFile("picked", ".txt");
		// An empty file does not decode, so the area shows the image_error string as a toast.
		shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notImage)));
		assertEquals(activity.getString(R.string.image_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backgroundsAndLoadedDrawing() {
		showAndLayOut();
		area.setBGColor(Color.BLUE);
		assertEquals(Color.BLUE, area.getBGColor());
		assertEquals(Color.BLUE, decode(area.getImage(false)).getPixel(5, 5));

		// Three bytes are not an image: the call fails and the blue background stays.
		assertFalse(area.setBackgroundImage(new byte[] {1, 2, 3}));
		assertEquals(Color.BLUE, decode(area.getImage(false)).getPixel(5, 5));
		assertTrue(area.setBackgroundImage(png(Color.GREEN)));
		assertEquals(Color.GREEN, decode(area.getImage(false)).getPixel(5, 5));
		area.setBackgroundDrawable(png(Color.YELLOW));
		assertEquals(Color.YELLOW, decode(area.getImage(false)).getPixel(5, 5));

		assertFalse(area.setSCanvasBitmapData(new byte[] {1, 2, 3}));
		// (5, 5) lies inside the 40 by 20 red image; (100, 100) lies outside it and stays
		// transparent.
		assertTrue(area.setSCanvasBitmapData(png(Color.RED)));
		Bitmap foreground = decode(area.getImage(true));
		assertEquals(Color.RED, foreground.getPixel(5, 5));
		assertEquals(Color.TRANSPARENT, foreground.getPixel(100, 100));
	}

	@Test
	public void buttonVisibilityAndToolSettings() {
		area.setButtonVisibility(true, false, true, true, false, true, true, false, true);
		assertEquals(View.GONE, button(R.id.eraseBtn).getVisibility());
		assertEquals(View.GONE, button(R.id.colorPickerBtn).getVisibility());
		assertEquals(View.VISIBLE, button(R.id.insertBtn).getVisibility());
		// The expected array is the arguments with the fifth and sixth values swapped, so the
		// getter does not report in the setter's parameter order.
		assertArrayEquals(new boolean[] {true, false, true, true, true, false, true, false, true}, area.getButtonVisibility());

		showAndLayOut();
		area.setTextBoxDefaultSize(120, 40);
		button(R.id.textBtn).performClick();
		// As with the eraser, two clicks select the text tool and open its panel. The panel is
		// child 3 of the container and shows the 120x40 box size set above.
		button(R.id.textBtn).performClick();
		TextView textPanel = (TextView) ((ViewGroup) mainView().findViewById(R.id.layout_container)).getChildAt(3);
		assertTrue(textPanel.getText().toString(), textPanel.getText().toString().contains("120x40"));
		area.setEraserCursorVisible(false);
	}
}
