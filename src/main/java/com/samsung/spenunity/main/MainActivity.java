/*
 * Hosts the Unity player and links it to a separate drawing screen. startDrawActivity packs
 * per-button flags and a foreground-only flag into an Intent and launches DrawActivity for a
 * result. A boolean guard refuses a second launch until onActivityResult clears it. On a
 * successful result the returned image size is stored and the Unity object "_SPenManager" is
 * messaged, after which getLastImage, getImageWidth and getImageHeight serve the image. The image
 * bytes come from the shared BitmapHolder, not from the result Intent.
 */
package com.samsung.spenunity.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.samsung.spen.lib.input.SPenEventLibrary;
import com.samsung.spenunity.utils.BitmapHolder;
import com.samsung.spenunity.utils.SCanvasUtils;
import com.samsung.spenunity.utils.ZLog;
import com.samsung.spenunity.views.DrawingArea;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

public class MainActivity extends UnityPlayerActivity {

	private static final String TAG = "Unity";

	// Request codes
	private static final int REQUEST_SPEN_IMAGE      = 777;

	// Main activity layout params
    private static final int WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;
    private static final int MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT;

    /**
     * Used with MATCH_PARENT width and BOTTOM gravity for the drawing area built in onCreate.
     */
    private static final int DRAWING_AREA_DEFAULT_HEIGHT = 400;
    private static final int DRAWING_AREA_DEFAULT_GRAVITY = Gravity.BOTTOM;

	// Drawing area
	private DrawingArea mDrawingArea;

	// Unity renderer player
	private UnityPlayer mRendererView;

	// S Pen library
	private SPenEventLibrary sPenLibrary;

	// Image output parameters
	private int mBitmapWidth = 0;
	/**
	 * Both stay 0 until a successful REQUEST_SPEN_IMAGE result arrives, and a cancel does not
	 * reset them.
	 */
	private int mBitmapHeight = 0;

	// helper - starts DrawActivity only once
	private boolean mDrawActivityStarted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ZLog.d(TAG, "MainActivity onCreate");

		// Walks the window tree from the decor root to its first child, a LinearLayout, then to
		// that layout's second child, a FrameLayout, whose first child is taken as the
		// UnityPlayer. A hierarchy of any other shape makes a cast or child lookup fail here.
		Window window = UnityPlayer.currentActivity.getWindow();
		if(window != null) {
			ViewGroup decorViewGroup = (ViewGroup) window.getDecorView().getRootView();
			LinearLayout linear = (LinearLayout) decorViewGroup.getChildAt(0);
			FrameLayout frame = (FrameLayout) linear.getChildAt(1);
			mRendererView = (UnityPlayer) frame.getChildAt(0);
		} else {
			ZLog.e(TAG, "MainActivity onCreate - window is NULL!");
		}

		// initialize S Pen Library here
		sPenLibrary = new SPenEventLibrary();

		// create default drawing area
		mDrawingArea = createDrawingArea(DRAWING_AREA_DEFAULT_GRAVITY, MATCH_PARENT, DRAWING_AREA_DEFAULT_HEIGHT);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ZLog.d(TAG, "MainActivity onDestroy");
	}

	@Override
	protected void onStop() {
		super.onStop();
		ZLog.d(TAG, "MainActivity onStop");
	}

	@Override
	protected void onResume() {
		super.onResume();
		ZLog.d(TAG, "MainActivity onResume");
	}

	// Starts DrawActivity
	// onlyIncludeForeground - if set to true only foreground elements of the scene are taken into account (background elements are ignored)
	// Remaining parameters - button settings passed to DrawActivity
	public void startDrawActivity(boolean onlyIncludeForeground, boolean pen_button, boolean eraser_button, boolean text_button,
			boolean filling_button, boolean color_picker_button, boolean insert_button, boolean undo_button, boolean redo_button,
			boolean save_button) {

		ZLog.d(TAG, "MainActivity startDrawActivity start");
		// The flag is set just before launching and cleared in onActivityResult, so repeated calls
		// while DrawActivity is open only log and return.
		if(mDrawActivityStarted) {
			ZLog.e(TAG, "MainActivity startDrawActivity - DrawActivity already started - only one instance is allowed!");
			return;
		}

		Intent sIntent = new Intent(this, DrawActivity.class);

		// button settings
		HashMap<String,Boolean> map = new HashMap<String, Boolean>();
		map.put("pen_button", pen_button);
		map.put("eraser_button", eraser_button);
		map.put("text_button", text_button);
		map.put("filling_button", filling_button);
		map.put("insert_button", insert_button);
		map.put("color_picker_button", color_picker_button);
		map.put("undo_button", undo_button);
		map.put("redo_button", redo_button);
		map.put("save_button", save_button);
		sIntent.putExtra("button_settings_map", map);

		// include only foreground elements?
		sIntent.putExtra("onlyIncludeForeground", onlyIncludeForeground);

		// Set before startActivityForResult so a call arriving during the launch is already
		// rejected.
		mDrawActivityStarted = true;
		// start DrawActivity
		startActivityForResult(sIntent, REQUEST_SPEN_IMAGE);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ZLog.d(TAG, "MainActivity onBackPressed");
		// After the default back handling, the activity held by UnityPlayer.currentActivity is
		// also finished.
		UnityPlayer.currentActivity.finish();
	}

	// Creates drawing area with given gravity (use Gravity class), width and height
	private DrawingArea createDrawingArea(int gravity, int width, int height) {
		// create drawing area view
		ZLog.d(TAG, "MainActivity createDrawingArea start, gravity: " + gravity + " width: " + width + " height: " + height);
		return DrawingArea.getInstance(gravity, width, height, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ZLog.d(TAG, "MainActivity - onActivityResult() start.");

		// Cleared first, for every request and result code, so a cancelled or unexpected result
		// still allows a new launch.
		mDrawActivityStarted = false;

		switch(resultCode) {
		case RESULT_CANCELED:
			switch(requestCode) {
			case REQUEST_SPEN_IMAGE:
				ZLog.d(TAG, "MainActivity - onActivityResult() REQUEST_SPEN_IMAGE RESULT_CANCELED");
				// Sends an empty payload; Unity only learns that the drawing was cancelled.
				UnityPlayer.UnitySendMessage("_SPenManager", "onDrawActivityCanceledListener", "");
				break;
			default:
				ZLog.e(TAG, "MainActivity - onActivityResult RESULT_CANCELED - unexpected request code: " + requestCode);
				break;
			}
			break;

		case RESULT_OK:
			ZLog.d(TAG, "MainActivity - onActivityResult() RESULT_OK, requestCode: " + requestCode);
			switch(requestCode) {
			case REQUEST_SPEN_IMAGE:
				// obtain image dimensions from DrawActivity
				mBitmapWidth = data.getIntExtra("returned_image_width_key", 0);
				mBitmapHeight = data.getIntExtra("returned_image_height_key", 0);
				ZLog.d(TAG, "MainActivity - onActivityResult() REQUEST_SPEN_IMAGE, mBitmapWidth: " + mBitmapWidth + "  mBitmapHeight: " + mBitmapHeight);

				// send message to Unity
				UnityPlayer.UnitySendMessage("_SPenManager", "onDrawActivityResultListener", "");
				break;

			// Results for picking an image to insert are passed to the drawing area, but only on
			// RESULT_OK. A cancelled pick falls into the cancel branch's default case and is
			// logged as unexpected.
			case SCanvasUtils.REQUEST_CODE_INSERT_IMAGE_OBJECT_DRAWING_AREA:
				// image picked for insertion into the drawing area
				mDrawingArea.handleImageInsert(data);
				break;
			default:
				ZLog.e(TAG, "MainActivity - onActivityResult RESULT_OK - unexpected request code: " + requestCode);
				break;
			}
			break;
		// Any other result code is ignored without logging.
		default:
			break;
		}
	}

	// get last image from BitmapHolder and return it as PNG byte array
	public byte[] getLastImage() {
		ZLog.d(TAG, "MainActivity getImage start");
		ByteArrayOutputStream stream = new ByteArrayOutputStream();

		// Reads the bitmap the drawing screen left in the shared holder. A null here means no
		// drawing is available, and the method then returns null instead of an empty array.
		Bitmap bitmap = BitmapHolder.getInstance().getDrawActivityBitmap();

		ZLog.d(TAG, "MainActivity getImage - SCanvasView acquired.");
		byte[] byteArray;
		if(bitmap == null) {
			ZLog.w(TAG, "MainActivity getImage, image is null!");
			byteArray = null;
		} else {
			// PNG is lossless, so the quality value of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			byteArray = stream.toByteArray();
		}
		return byteArray;
	}

	// get bitmap width
	public int getImageWidth() {
		// Holds the width from the last successful drawing result, or 0 if there was none.
		return mBitmapWidth;
	}

	// get bitmap height
	public int getImageHeight() {
		return mBitmapHeight;
	}

}
