package com.samsung.spensdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.samsung.samm.common.SObjectImage;
import com.samsung.samm.common.SOptionSCanvas;
import com.samsung.spen.settings.SettingFillingInfo;
import com.samsung.spen.settings.SettingStrokeInfo;
import com.samsung.spen.settings.SettingTextInfo;
import com.samsung.spensdk.applistener.ColorPickerColorChangeListener;
import com.samsung.spensdk.applistener.HistoryUpdateListener;
import com.samsung.spensdk.applistener.SCanvasInitializeListener;
import com.samsung.spensdk.applistener.SCanvasModeChangedListener;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stand-in for the S Pen SDK's canvas (the SDK cannot be had here): a View that draws touches for
 * real into a bitmap of its own size. Canvas modes: 10 pen, 11 eraser, 12 text (touches draw
 * nothing), 14 filling. Setting panels: 1 pen, 2 eraser, 3 text, 4 filling, each a plain text
 * line. Each finished stroke, fill, clear, load and recorded image insert is one step of history.
 */
public class SCanvasView extends View {
	private static final int MODE_ERASER = 11;
	private static final int MODE_TEXT = 12;
	private static final int MODE_FILLING = 14;
	private static final float PEN_WIDTH = 6;
	private static final float ERASER_WIDTH = 30;
	/** The keys under which SPenSDKUtils' maps give the panels' titles. */
	private static final String[] PANEL_KEYS = {"R.string.pen_settings", "R.string.eraser_settings",
			"R.string.text_settings", "R.string.filling_settings"};

	private int mMode = 10;
	private boolean mColorPickerMode;
	private SettingStrokeInfo mStrokeInfo = new SettingStrokeInfo();
	private SettingTextInfo mTextInfo = new SettingTextInfo();
	private SettingFillingInfo mFillingInfo = new SettingFillingInfo();
	private SOptionSCanvas mOption = new SOptionSCanvas();
	private int mBGColor;
	private boolean mEraserCursorVisible = true;
	private int mTextBoxWidth;
	private int mTextBoxHeight;

	// The drawing without its background; null until the view has a size.
	private Bitmap mDrawing;
	// The stroke under way, and its last point.
	private Path mPath;
	private float mLastX;
	private float mLastY;
	private final ArrayList<Bitmap> mHistory = new ArrayList<Bitmap>();
	private int mHistoryIndex;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mCursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final TextView[] mPanels = new TextView[4];
	private final String[] mPanelTitles = new String[4];

	private SCanvasInitializeListener mInitializeListener;
	private ColorPickerColorChangeListener mPickerListener;
	private HistoryUpdateListener mHistoryListener;
	private SCanvasModeChangedListener mModeListener;

	public SCanvasView(Context context) {
		super(context);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mCursorPaint.setStyle(Paint.Style.STROKE);
		mCursorPaint.setColor(Color.GRAY);
		setBackgroundColor(Color.WHITE);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (w <= 0 || h <= 0) {
			return;
		}
		Bitmap old = mDrawing;
		mDrawing = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		if (old != null) {
			new Canvas(mDrawing).drawBitmap(old, 0, 0, null);
		} else {
			mHistory.add(mDrawing.copy(Bitmap.Config.ARGB_8888, false));
			if (mInitializeListener != null) {
				mInitializeListener.onInitialized();
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mDrawing != null) {
			canvas.drawBitmap(mDrawing, 0, 0, null);
		}
		if (mPath != null && mMode != MODE_ERASER) {
			canvas.drawPath(mPath, strokePaint());
		} else if (mPath != null && mEraserCursorVisible) {
			canvas.drawCircle(mLastX, mLastY, ERASER_WIDTH / 2, mCursorPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return touch(event.getAction(), event.getX(), event.getY());
	}

	/** A touch given by the caller; pressure, meta state and times do not change the stroke. */
	public boolean drawSAMMStrokePoint(int action, float x, float y, float pressure, int metaState, long downTime, long eventTime) {
		return touch(action, x, y);
	}

	private boolean touch(int action, float x, float y) {
		if (mDrawing == null) {
			return false;
		}
		int px = Math.max(0, Math.min(mDrawing.getWidth() - 1, (int) x));
		int py = Math.max(0, Math.min(mDrawing.getHeight() - 1, (int) y));
		if (mColorPickerMode || mMode == MODE_FILLING || mMode == MODE_TEXT) {
			if (action == MotionEvent.ACTION_UP && mColorPickerMode) {
				if (mPickerListener != null) {
					mPickerListener.onColorPickerColorChanged(getBitmap(false).getPixel(px, py));
				}
			} else if (action == MotionEvent.ACTION_UP && mMode == MODE_FILLING && fill(px, py, mFillingInfo.getFillingColor())) {
				commit();
			}
			return true;
		}
		if (action == MotionEvent.ACTION_DOWN) {
			mPath = new Path();
			mPath.moveTo(x, y);
		} else if (mPath != null && (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP)) {
			mPath.lineTo(x, y);
		}
		mLastX = x;
		mLastY = y;
		if (action == MotionEvent.ACTION_UP && mPath != null) {
			new Canvas(mDrawing).drawPath(mPath, strokePaint());
			mPath = null;
			commit();
		}
		invalidate();
		return true;
	}

	private Paint strokePaint() {
		boolean erase = mMode == MODE_ERASER;
		mPaint.setXfermode(erase ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
		mPaint.setColor(mStrokeInfo.getStrokeColor());
		mPaint.setStrokeWidth(erase ? ERASER_WIDTH : PEN_WIDTH);
		return mPaint;
	}

	// Fills the region of the touched pixel's colour; false when it already has the colour.
	private boolean fill(int x, int y, int color) {
		int w = mDrawing.getWidth();
		int h = mDrawing.getHeight();
		int[] pixels = new int[w * h];
		mDrawing.getPixels(pixels, 0, w, 0, 0, w, h);
		int target = pixels[y * w + x];
		if (target == color) {
			return false;
		}
		ArrayDeque<Integer> todo = new ArrayDeque<Integer>();
		todo.push(y * w + x);
		while (!todo.isEmpty()) {
			int p = todo.pop();
			if (pixels[p] != target) {
				continue;
			}
			pixels[p] = color;
			if (p % w > 0) todo.push(p - 1);
			if (p % w < w - 1) todo.push(p + 1);
			if (p >= w) todo.push(p - w);
			if (p < w * (h - 1)) todo.push(p + w);
		}
		mDrawing.setPixels(pixels, 0, w, 0, 0, w, h);
		return true;
	}

	private void commit() {
		while (mHistory.size() > mHistoryIndex + 1) {
			mHistory.remove(mHistory.size() - 1);
		}
		mHistory.add(mDrawing.copy(Bitmap.Config.ARGB_8888, false));
		mHistoryIndex++;
		historyChanged();
	}

	private void restore(int index) {
		mDrawing.eraseColor(Color.TRANSPARENT);
		new Canvas(mDrawing).drawBitmap(mHistory.get(index), 0, 0, null);
		historyChanged();
	}

	private void historyChanged() {
		invalidate();
		if (mHistoryListener != null) {
			mHistoryListener.onHistoryChanged(isUndoable(), isRedoable());
		}
	}

	public boolean isUndoable() {
		return mHistoryIndex > 0;
	}

	public boolean isRedoable() {
		return mHistoryIndex < mHistory.size() - 1;
	}

	public void undo() {
		if (isUndoable()) {
			restore(--mHistoryIndex);
		}
	}

	public void redo() {
		if (isRedoable()) {
			restore(++mHistoryIndex);
		}
	}

	public void cancelDrawing() {
		mPath = null;
		invalidate();
	}

	public void clearSCanvasView() {
		if (mDrawing != null) {
			mDrawing.eraseColor(Color.TRANSPARENT);
			commit();
		}
	}

	/** The drawing at the view's size, over its background unless onlyForeground; null before it has a size. */
	public Bitmap getBitmap(boolean onlyForeground) {
		if (mDrawing == null) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(mDrawing.getWidth(), mDrawing.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Drawable background = getBackground();
		if (!onlyForeground && background != null) {
			background.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
			background.draw(canvas);
		}
		canvas.drawBitmap(mDrawing, 0, 0, null);
		return bitmap;
	}

	/** Loads the drawing from encoded image bytes; false when they do not decode. */
	public boolean setSCanvasBitmapData(byte[] data) {
		Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap == null || mDrawing == null) {
			return false;
		}
		mDrawing.eraseColor(Color.TRANSPARENT);
		new Canvas(mDrawing).drawBitmap(bitmap, 0, 0, null);
		commit();
		return true;
	}

	/** Draws the image file into the object's rect; false when it does not decode. */
	public boolean insertSAMMImage(SObjectImage image, boolean recordHistory) {
		Bitmap bitmap = BitmapFactory.decodeFile(image.getImagePath());
		if (bitmap == null || mDrawing == null) {
			return false;
		}
		new Canvas(mDrawing).drawBitmap(bitmap, null, image.getRect(), null);
		if (recordHistory) {
			commit();
		} else {
			invalidate();
		}
		return true;
	}

	@Override
	public void setBackgroundColor(int color) {
		mBGColor = color;
		super.setBackgroundColor(color);
	}

	public int getBGColor() {
		return mBGColor;
	}

	public void setBackgroundImage(Bitmap bitmap) {
		setBackground(new BitmapDrawable(getResources(), bitmap));
	}

	public int getCanvasMode() {
		return mMode;
	}

	public void setCanvasMode(int mode) {
		if (mode != mMode) {
			mMode = mode;
			mPath = null;
			if (mModeListener != null) {
				mModeListener.onModeChanged(mode);
			}
		}
	}

	public boolean isColorPickerMode() {
		return mColorPickerMode;
	}

	public void setColorPickerMode(boolean colorPickerMode) {
		mColorPickerMode = colorPickerMode;
	}

	/** One panel a type in the container, titled from the maps that SPenSDKUtils gives. */
	public void createSettingView(ViewGroup container, HashMap<String, Integer> localeResources, HashMap<String, String> stringResources) {
		for (int i = 0; i < mPanels.length; i++) {
			Integer titleId = localeResources.get(PANEL_KEYS[i]);
			mPanelTitles[i] = titleId != null ? getContext().getString(titleId) : stringResources.get(PANEL_KEYS[i]);
			mPanels[i] = new TextView(getContext());
			mPanels[i].setBackgroundColor(Color.LTGRAY);
			mPanels[i].setTextColor(Color.BLACK);
			mPanels[i].setVisibility(GONE);
			container.addView(mPanels[i], new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	/** Showing one panel hides the others. */
	public void showSettingView(int type, boolean show) {
		for (int i = 0; i < mPanels.length && mPanels[0] != null; i++) {
			if (i == type - 1) {
				mPanels[i].setVisibility(show ? VISIBLE : GONE);
				updatePanel(type);
			} else if (show) {
				mPanels[i].setVisibility(GONE);
			}
		}
	}

	public void toggleShowSettingView(int type) {
		showSettingView(type, mPanels[type - 1] != null && mPanels[type - 1].getVisibility() != VISIBLE);
	}

	/** The stand-in's panels have one size. */
	public void setSettingViewSizeOption(int type, int option) {
	}

	private void updatePanel(int type) {
		TextView panel = mPanels[type - 1];
		if (panel == null) {
			return;
		}
		String setting;
		if (type == 1) {
			setting = colour(mStrokeInfo.getStrokeColor()) + ", width " + PEN_WIDTH;
		} else if (type == 2) {
			setting = "width " + ERASER_WIDTH;
		} else if (type == 3) {
			setting = colour(mTextInfo.getTextColor()) + ", box " + mTextBoxWidth + "x" + mTextBoxHeight;
		} else {
			setting = colour(mFillingInfo.getFillingColor());
		}
		panel.setText(mPanelTitles[type - 1] + ": " + setting);
	}

	private static String colour(int color) {
		return String.format("#%08X", color);
	}

	public SettingStrokeInfo getSettingViewStrokeInfo() {
		return mStrokeInfo;
	}

	public void setSettingViewStrokeInfo(SettingStrokeInfo info) {
		mStrokeInfo = info;
		updatePanel(1);
	}

	public SettingTextInfo getSettingViewTextInfo() {
		return mTextInfo;
	}

	public void setSettingViewTextInfo(SettingTextInfo info) {
		mTextInfo = info;
		updatePanel(3);
	}

	public SettingFillingInfo getSettingViewFillingInfo() {
		return mFillingInfo;
	}

	public void setSettingViewFillingInfo(SettingFillingInfo info) {
		mFillingInfo = info;
		updatePanel(4);
	}

	public SOptionSCanvas getOption() {
		return mOption;
	}

	public void setOption(SOptionSCanvas option) {
		mOption = option;
	}

	public void setEraserCursorVisible(boolean visible) {
		mEraserCursorVisible = visible;
	}

	public void setTextBoxDefaultSize(int width, int height) {
		mTextBoxWidth = width;
		mTextBoxHeight = height;
		updatePanel(3);
	}

	public void setSCanvasInitializeListener(SCanvasInitializeListener listener) {
		mInitializeListener = listener;
	}

	public void setColorPickerColorChangeListener(ColorPickerColorChangeListener listener) {
		mPickerListener = listener;
	}

	public void setHistoryUpdateListener(HistoryUpdateListener listener) {
		mHistoryListener = listener;
	}

	public void setSCanvasModeChangedListener(SCanvasModeChangedListener listener) {
		mModeListener = listener;
	}
}
