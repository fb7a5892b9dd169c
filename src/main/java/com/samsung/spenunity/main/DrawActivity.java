/*
 * Hosts the drawing in its own activity. onCreate builds the canvas and its setting panels, shows
 * each toolbar button whose key maps to TRUE in "button_settings_map", and routes all clicks to
 * onClick. The canvas calls back on colour picks, history changes and mode changes, and
 * updateModeState keeps tool selection and the picker button in step with the canvas mode. Save
 * passes the bitmap through BitmapHolder and puts only its size in the result; a picked image
 * returns from the gallery through onActivityResult.
 */
package com.samsung.spenunity.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.samsung.spen.settings.SettingFillingInfo;
import com.samsung.spen.settings.SettingStrokeInfo;
import com.samsung.spen.settings.SettingTextInfo;
import com.samsung.spensdk.SCanvasView;
import com.samsung.spensdk.applistener.ColorPickerColorChangeListener;
import com.samsung.spensdk.applistener.HistoryUpdateListener;
import com.samsung.spensdk.applistener.SCanvasModeChangedListener;
import com.samsung.spenunity.R;
import com.samsung.spenunity.utils.BitmapHolder;
import com.samsung.spenunity.utils.SCanvasUtils;
import com.samsung.spenunity.utils.SPenSDKUtils;
import com.samsung.spenunity.utils.ZLog;

import java.util.HashMap;

/**
 * Full-screen drawing opened by MainActivity.startDrawActivity: the drawing area's toolbar, each
 * button shown as "button_settings_map" says, over an SCanvasView. Save hands the canvas's bitmap
 * (only the foreground when "onlyIncludeForeground") to BitmapHolder and finishes with RESULT_OK
 * and the image's size; Back finishes with RESULT_CANCELED.
 */
public class DrawActivity extends Activity implements View.OnClickListener, ColorPickerColorChangeListener,
		HistoryUpdateListener, SCanvasModeChangedListener {

	private static final String TAG = "Unity";

	// Tool buttons with their canvas mode (10 pen, 11 eraser, 12 text, 14 filling); the setting
	// panel of the tool at index i is of type i + 1.
	private static final int[] TOOL_IDS = {R.id.penBtn, R.id.eraseBtn, R.id.textBtn, R.id.fillingBtn};
	private static final int[] TOOL_MODES = {10, 11, 12, 14};
	/**
	 * BUTTON_IDS and BUTTON_KEYS are parallel: the button at index i is shown only when the map
	 * holds TRUE for the key at index i.
	 */
	private static final int[] BUTTON_IDS = {R.id.penBtn, R.id.eraseBtn, R.id.textBtn, R.id.fillingBtn, R.id.insertBtn,
			R.id.colorPickerBtn, R.id.undoBtn, R.id.redoBtn, R.id.saveBtn};
	private static final String[] BUTTON_KEYS = {SCanvasUtils.PEN_BUTTON, SCanvasUtils.ERASER_BUTTON, SCanvasUtils.TEXT_BUTTON,
			SCanvasUtils.FILLING_BUTTON, SCanvasUtils.INSERT_BUTTON, SCanvasUtils.COLORPICKER_BUTTON, SCanvasUtils.UNDO_BUTTON,
			SCanvasUtils.REDO_BUTTON, SCanvasUtils.SAVE_BUTTON};

	private SCanvasView mSCanvasView;
	private ImageView mColorPickerBtn;
	private ImageView mUndoBtn;
	private ImageView mRedoBtn;
	/**
	 * Read once from the launching Intent and used at save time.
	 */
	private boolean mOnlyIncludeForeground;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZLog.d(TAG, "DrawActivity onCreate");
		setContentView(R.layout.drawing_area);
		mOnlyIncludeForeground = getIntent().getBooleanExtra("onlyIncludeForeground", false);
		// The map may be absent. In that case, and for any missing or FALSE key, the button is
		// GONE.
		HashMap<String, Boolean> btnSettings = (HashMap<String, Boolean>) getIntent().getSerializableExtra("button_settings_map");

		mSCanvasView = new SCanvasView(this);
		((ViewGroup) findViewById(R.id.canvas_container)).addView(mSCanvasView);
		// With every flag false, all four panel titles come from the app's string resources, and
		// the string map carries only the SDK resource path.
		mSCanvasView.createSettingView((ViewGroup) findViewById(R.id.layout_container),
				SPenSDKUtils.getSettingLayoutLocaleResourceMap(false, false, false, false),
				SPenSDKUtils.getSettingLayoutStringResourceMap(false, false, false, false));
		for (int i = 0; i < BUTTON_IDS.length; i++) {
			View button = findViewById(BUTTON_IDS[i]);
			button.setVisibility(btnSettings != null && Boolean.TRUE.equals(btnSettings.get(BUTTON_KEYS[i])) ? View.VISIBLE : View.GONE);
			// Hidden buttons get the listener too, so showing one needs no further wiring.
			button.setOnClickListener(this);
		}
		mColorPickerBtn = (ImageView) findViewById(R.id.colorPickerBtn);
		mUndoBtn = (ImageView) findViewById(R.id.undoBtn);
		mRedoBtn = (ImageView) findViewById(R.id.redoBtn);
		// Undo and redo start disabled until the canvas reports history.
		onHistoryChanged(false, false);
		// Listeners are set only after the three button fields are assigned, since the callbacks
		// use those fields.
		mSCanvasView.setColorPickerColorChangeListener(this);
		mSCanvasView.setHistoryUpdateListener(this);
		mSCanvasView.setSCanvasModeChangedListener(this);
		updateModeState();
	}

	@Override
	public void onClick(View v) {
		// Tapping the active tool toggles its setting panel; another tool switches mode.
		int nBtnID = v.getId();
		for (int i = 0; i < TOOL_IDS.length; i++) {
			if (nBtnID != TOOL_IDS[i]) {
				continue;
			}
			// Tool index i owns setting panel i + 1. For example, tapping filling (index 3) while
			// in mode 14 sets panel 4's size option to 0 and toggles that panel; the pen's panel
			// gets option 2.
			if (mSCanvasView.getCanvasMode() == TOOL_MODES[i]) {
				mSCanvasView.setSettingViewSizeOption(i + 1, i == 0 ? 2 : 0);
				mSCanvasView.toggleShowSettingView(i + 1);
			} else {
				// Otherwise the tool's mode is set, its panel is hidden and the selection is
				// refreshed.
				mSCanvasView.setCanvasMode(TOOL_MODES[i]);
				mSCanvasView.showSettingView(i + 1, false);
				updateModeState();
			}
		}
		// Tool ids match none of these branches, so a tool tap ends after the loop.
		if (nBtnID == R.id.insertBtn) {
			SCanvasUtils.callGalleryForInputImage(this, SCanvasUtils.REQUEST_CODE_INSERT_IMAGE_OBJECT_DRAW_ACTIVITY);
		} else if (nBtnID == R.id.colorPickerBtn) {
			// Picker mode flips, and the button's selected state follows it.
			boolean bNextColorPickerMode = !mSCanvasView.isColorPickerMode();
			mSCanvasView.setColorPickerMode(bNextColorPickerMode);
			mColorPickerBtn.setSelected(bNextColorPickerMode);
		} else if (nBtnID == R.id.undoBtn || nBtnID == R.id.redoBtn) {
			if (nBtnID == R.id.undoBtn) {
				mSCanvasView.undo();
			} else {
				mSCanvasView.redo();
			}
			// The buttons are refreshed from the canvas after undo or redo, not from any stored
			// state.
			onHistoryChanged(mSCanvasView.isUndoable(), mSCanvasView.isRedoable());
		} else if (nBtnID == R.id.saveBtn) {
			save();
		}
	}

	private void save() {
		// A null bitmap is still stored, and it is reported with width and height 0.
		Bitmap bitmap = mSCanvasView.getBitmap(mOnlyIncludeForeground);
		// The bitmap travels through BitmapHolder; the result Intent holds only its size, so a 720
		// by 400 bitmap is reported as 720 and 400.
		BitmapHolder.getInstance().setDrawActivityBitmap(bitmap);
		Intent result = new Intent();
		result.putExtra("returned_image_width_key", bitmap == null ? 0 : bitmap.getWidth());
		result.putExtra("returned_image_height_key", bitmap == null ? 0 : bitmap.getHeight());
		// The result must be set before finish for the caller to receive RESULT_OK.
		setResult(RESULT_OK, result);
		ZLog.d(TAG, "DrawActivity save - finishing with RESULT_OK");
		finish();
	}

	@Override
	public void onColorPickerColorChanged(int nColor) {
		// The picked colour becomes the current tool's colour; the eraser has none.
		int nCurMode = mSCanvasView.getCanvasMode();
		// Each branch reads the panel's current settings, changes only the colour and writes them
		// back.
		if (nCurMode == 10) {
			SettingStrokeInfo strokeInfo = mSCanvasView.getSettingViewStrokeInfo();
			strokeInfo.setStrokeColor(nColor);
			mSCanvasView.setSettingViewStrokeInfo(strokeInfo);
		} else if (nCurMode == 12) {
			SettingTextInfo textInfo = mSCanvasView.getSettingViewTextInfo();
			textInfo.setTextColor(nColor);
			mSCanvasView.setSettingViewTextInfo(textInfo);
		} else if (nCurMode == 14) {
			SettingFillingInfo fillingInfo = mSCanvasView.getSettingViewFillingInfo();
			fillingInfo.setFillingColor(nColor);
			mSCanvasView.setSettingViewFillingInfo(fillingInfo);
		} else {
			// Any other mode, the eraser included, leaves the settings and the button's tint
			// untouched.
			return;
		}
		// DARKEN blends the picked colour onto the button's background.
		mColorPickerBtn.getBackground().setColorFilter(nColor, PorterDuff.Mode.DARKEN);
	}

	@Override
	public void onHistoryChanged(boolean undoable, boolean redoable) {
		mUndoBtn.setEnabled(undoable);
		mRedoBtn.setEnabled(redoable);
	}

	@Override
	public void onModeChanged(int mode) {
		updateModeState();
	}

	private void updateModeState() {
		// The eraser has no colour, so picker mode ends and its button is disabled while erasing.
		int nCurMode = mSCanvasView.getCanvasMode();
		for (int i = 0; i < TOOL_IDS.length; i++) {
			// Exactly the tool whose mode matches is selected; in a mode outside TOOL_MODES, none
			// is.
			findViewById(TOOL_IDS[i]).setSelected(nCurMode == TOOL_MODES[i]);
		}
		if (nCurMode == 11) {
			mSCanvasView.setColorPickerMode(false);
		}
		mColorPickerBtn.setEnabled(nCurMode != 11);
		// Read back from the canvas, so the button also reflects the reset above.
		mColorPickerBtn.setSelected(mSCanvasView.isColorPickerMode());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only this activity's gallery request, finished with RESULT_OK and carrying data, inserts
		// an image; a cancel or any other request does nothing here.
		if (requestCode == SCanvasUtils.REQUEST_CODE_INSERT_IMAGE_OBJECT_DRAW_ACTIVITY && resultCode == RESULT_OK && data != null) {
			// The Uri is turned into a file path first, because the image object is inserted from
			// a path.
			SCanvasUtils.insertImageObject(this, mSCanvasView, SPenSDKUtils.getRealPathFromURI(this, data.getData()));
		}
	}
}
