/*
 * Builds a singleton drawing panel from the Samsung S Pen SDK canvas and a button toolbar, and
 * inserts it into the Unity player activity's view tree next to the Unity view. Unity code gets
 * the panel through getInstance, which builds it once and on later calls only re-lays it out with
 * the new gravity, size and background. Several methods post their view work to the UI thread with
 * runOnUiThread, while others call the canvas directly on the caller's thread. Canvas readiness
 * and the save button are reported back to Unity through UnitySendMessage to the "_SPenManager"
 * object. Toolbar button visibility is kept in a string-keyed map that is both applied to the
 * views and read back by getButtonVisibility.
 */
package com.samsung.spenunity.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.samsung.spen.settings.SettingFillingInfo;
import com.samsung.spen.settings.SettingStrokeInfo;
import com.samsung.spen.settings.SettingTextInfo;
import com.samsung.spensdk.SCanvasView;
import com.samsung.spensdk.applistener.ColorPickerColorChangeListener;
import com.samsung.spensdk.applistener.HistoryUpdateListener;
import com.samsung.spensdk.applistener.SCanvasInitializeListener;
import com.samsung.spensdk.applistener.SCanvasModeChangedListener;
import com.samsung.spenunity.R;
import com.samsung.spenunity.utils.SCanvasUtils;
import com.samsung.spenunity.utils.SPenSDKUtils;
import com.samsung.spenunity.utils.ZLog;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;

/**
 * Only getInstance can create this class, because the constructor is private; the static mInstance
 * holds the single copy.
 */
public class DrawingArea {
    private static final String TAG = "Unity";
    private Activity mCallingActivity;
    private LinearLayout mMainView;
    private SCanvasView mSCanvasView;
    private FrameLayout.LayoutParams mMainViewParams;
    private FrameLayout.LayoutParams mUnityPlayerParams;
    private UnityPlayer mUnityPlayerView;
    private FrameLayout mRendererContainer;
    private FrameLayout mLayoutContainer;
    private RelativeLayout mCanvasContainer;
    private ImageView mPenBtn;
    private ImageView mEraserBtn;
    private ImageView mTextBtn;
    private ImageView mFillingBtn;
    private ImageView mInsertBtn;
    private ImageView mSaveBtn;
    private ImageView mColorPickerBtn;
    private ImageView mUndoBtn;
    private ImageView mRedoBtn;
    /**
     * The constructor's call to setButtonVisibility fills all nine keys with true; setupActionBar
     * and getButtonVisibility unbox these values by key.
     */
    private HashMap<String, Boolean> mBtnSettings = new HashMap<String, Boolean>();
    /**
     * Set to true only by mCanvasInitializeListener once the SDK canvas reports it is ready.
     */
    private boolean mIsCanvasInitialized = false;
    private static DrawingArea mInstance;

    // Listeners
    private View.OnClickListener mBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // For the pen, eraser, text and filling buttons, the first click switches the canvas
            // into that button's mode, hides its setting panel and refreshes the toolbar
            // selection. A second click while that mode is already active toggles the setting
            // panel instead.
            int nBtnID = v.getId();
            if (nBtnID == mPenBtn.getId()) {
                if (mSCanvasView.getCanvasMode() == 10) {
                    mSCanvasView.setSettingViewSizeOption(1, 2);
                    mSCanvasView.toggleShowSettingView(1);
                } else {
                    mSCanvasView.setCanvasMode(10);
                    mSCanvasView.showSettingView(1, false);
                    updateModeState();
                }
            } else if (nBtnID == mEraserBtn.getId()) {
                if (mSCanvasView.getCanvasMode() == 11) {
                    mSCanvasView.setSettingViewSizeOption(2, 0);
                    mSCanvasView.toggleShowSettingView(2);
                } else {
                    mSCanvasView.setCanvasMode(11);
                    mSCanvasView.showSettingView(2, false);
                    updateModeState();
                }
            } else if (nBtnID == mTextBtn.getId()) {
                if (mSCanvasView.getCanvasMode() == 12) {
                    mSCanvasView.setSettingViewSizeOption(3, 0);
                    mSCanvasView.toggleShowSettingView(3);
                } else {
                    mSCanvasView.setCanvasMode(12);
                    mSCanvasView.showSettingView(3, false);
                    updateModeState();
                }
            } else if (nBtnID == mFillingBtn.getId()) {
                if (mSCanvasView.getCanvasMode() == 14) {
                    mSCanvasView.setSettingViewSizeOption(4, 0);
                    mSCanvasView.toggleShowSettingView(4);
                } else {
                    mSCanvasView.setCanvasMode(14);
                    mSCanvasView.showSettingView(4, false);
                    updateModeState();
                }
            } else if (nBtnID == mInsertBtn.getId()) {
                // The gallery result comes back to the calling activity with this request code.
                // The chosen image is inserted by handleImageInsert.
                SCanvasUtils.callGalleryForInputImage(mCallingActivity, SCanvasUtils.REQUEST_CODE_INSERT_IMAGE_OBJECT_DRAWING_AREA);
            } else if (nBtnID == mColorPickerBtn.getId()) {
                // Flips the canvas's picker mode and shows the new state on the button, so a
                // second click turns picking off again.
                boolean bNextColorPickerMode = !mSCanvasView.isColorPickerMode();
                mSCanvasView.setColorPickerMode(bNextColorPickerMode);
                mColorPickerBtn.setSelected(bNextColorPickerMode);
            } else if (nBtnID == mSaveBtn.getId()) {
                // Save only hides the panel and sends an empty payload, so Unity has to read the
                // picture separately, for example through getImage.
                mMainView.setVisibility(View.GONE);
                UnityPlayer.UnitySendMessage("_SPenManager", "onDrawingAreaResultListener", "");
            }
        }
    };

    private ColorPickerColorChangeListener mPickerListener = new ColorPickerColorChangeListener() {
        @Override
        public void onColorPickerColorChanged(int nColor) {
            // Writes the picked color into the settings of whichever mode is active and tints the
            // picker button with DARKEN so it shows that color. A null settings object leaves both
            // the canvas and the button unchanged.
            int nCurMode = mSCanvasView.getCanvasMode();
            if (nCurMode == 10) {
                SettingStrokeInfo strokeInfo = mSCanvasView.getSettingViewStrokeInfo();
                if (strokeInfo != null) {
                    strokeInfo.setStrokeColor(nColor);
                    mColorPickerBtn.getBackground().setColorFilter(nColor, PorterDuff.Mode.DARKEN);
                    // Applies the changed stroke settings to the canvas by writing them back
                    // through the setter.
                    mSCanvasView.setSettingViewStrokeInfo(strokeInfo);
                }
            } else if (nCurMode == 11) {
                // The eraser has no color to change
            } else if (nCurMode == 12) {
                SettingTextInfo textInfo = mSCanvasView.getSettingViewTextInfo();
                if (textInfo != null) {
                    textInfo.setTextColor(nColor);
                    mColorPickerBtn.getBackground().setColorFilter(nColor, PorterDuff.Mode.DARKEN);
                    mSCanvasView.setSettingViewTextInfo(textInfo);
                }
            } else if (nCurMode == 14) {
                SettingFillingInfo fillingInfo = mSCanvasView.getSettingViewFillingInfo();
                if (fillingInfo != null) {
                    fillingInfo.setFillingColor(nColor);
                    mColorPickerBtn.getBackground().setColorFilter(nColor, PorterDuff.Mode.DARKEN);
                    mSCanvasView.setSettingViewFillingInfo(fillingInfo);
                }
            }
        }
    };

    private HistoryUpdateListener mHistoryListener = new HistoryUpdateListener() {
        @Override
        public void onHistoryChanged(boolean undoable, boolean redoable) {
            // Follows the canvas history so the undo and redo buttons are enabled only while there
            // is something to undo or redo.
            mUndoBtn.setEnabled(undoable);
            mRedoBtn.setEnabled(redoable);
        }
    };

    private SCanvasModeChangedListener mModeListener = new SCanvasModeChangedListener() {
        @Override
        public void onModeChanged(int mode) {
            // Runs on every mode change the canvas reports, so the toolbar also follows mode
            // changes that do not come from these buttons.
            updateModeState();
        }
    };

    private SCanvasInitializeListener mCanvasInitializeListener = new SCanvasInitializeListener() {
        @Override
        public void onInitialized() {
            ZLog.d(TAG,"DrawingArea SCanvasInitializeListener onInitialized start");
            // The flag lets Unity poll isCanvasInitialized, and the message lets it react as soon
            // as the canvas is ready.
            mIsCanvasInitialized = true;
            UnityPlayer.UnitySendMessage("_SPenManager", "onDrawingAreaCanvasInitialized", "");
        }
    };

    private View.OnClickListener undoNredoBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) { // ReDo/UnDo function.
            // The clicked view is matched against the two button fields. After the undo or redo,
            // the enabled state is read straight back from the canvas instead of waiting for the
            // history listener.
            if (v.equals(mUndoBtn)) {
                mSCanvasView.undo();
            } else if (v.equals(mRedoBtn)) {
                mSCanvasView.redo();
            }
            mUndoBtn.setEnabled(mSCanvasView.isUndoable());
            mRedoBtn.setEnabled(mSCanvasView.isRedoable());
        }
    };

    /**
     * The first child of the decor view's root, cast to LinearLayout; its second child is the
     * FrameLayout that holds the Unity view.
     */
    private LinearLayout parentView;

    /**
     * All building happens in a runnable posted to the UI thread, so getInstance can return before
     * any view exists, and until the runnable has run every view field is still null.
     */
    private DrawingArea(final int gravity, final int width, final int height, final byte[] backgroundSource) {
        ZLog.d(TAG,"DrawingArea constructor start, width: " + width + "  height: " + height + "  gravity: " + gravity);
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCallingActivity = UnityPlayer.currentActivity;
                // The layout and the canvas are built with the application context, not the
                // activity itself.
                mMainView = new LinearLayout(mCallingActivity.getApplicationContext());
                mSCanvasView = new SCanvasView(mCallingActivity.getApplicationContext());
                // Inflates the drawing_area layout into mMainView; all the buttons and containers
                // below are looked up inside it.
                View.inflate(mCallingActivity.getApplicationContext(), R.layout.drawing_area, mMainView);
                ZLog.d(TAG,"DrawingArea constructor after inflate");
                Window window = UnityPlayer.currentActivity.getWindow();
                // With no window nothing is built or attached, and only an error is logged.
                if (window != null) {
                    // Casts the view tree directly, so the root's child 0 must be a LinearLayout
                    // and that view's child 1 a FrameLayout, or a ClassCastException is thrown.
                    parentView = (LinearLayout)((ViewGroup) window.getDecorView().getRootView()).getChildAt(0);
                    mRendererContainer = (FrameLayout) parentView.getChildAt(1);
                    mLayoutContainer = (FrameLayout) mMainView.findViewById(R.id.layout_container);
                    mCanvasContainer = (RelativeLayout) mMainView.findViewById(R.id.canvas_container);
                    mPenBtn = (ImageView) mMainView.findViewById(R.id.penBtn);
                    mEraserBtn = (ImageView) mMainView.findViewById(R.id.eraseBtn);
                    mTextBtn = (ImageView) mMainView.findViewById(R.id.textBtn);
                    mFillingBtn = (ImageView) mMainView.findViewById(R.id.fillingBtn);
                    mInsertBtn = (ImageView) mMainView.findViewById(R.id.insertBtn);
                    mColorPickerBtn = (ImageView) mMainView.findViewById(R.id.colorPickerBtn);
                    mRedoBtn = (ImageView) mMainView.findViewById(R.id.redoBtn);
                    mUndoBtn = (ImageView) mMainView.findViewById(R.id.undoBtn);
                    mSaveBtn = (ImageView) mMainView.findViewById(R.id.saveBtn);
                    // Both history buttons start disabled until mHistoryListener reports undoable
                    // or redoable work.
                    mUndoBtn.setEnabled(false);
                    mRedoBtn.setEnabled(false);
                    // The pen button starts as the selected tool.
                    mPenBtn.setSelected(true);
                    mPenBtn.setOnClickListener(mBtnListener);
                    mEraserBtn.setOnClickListener(mBtnListener);
                    mTextBtn.setOnClickListener(mBtnListener);
                    mFillingBtn.setOnClickListener(mBtnListener);
                    mInsertBtn.setOnClickListener(mBtnListener);
                    mColorPickerBtn.setOnClickListener(mBtnListener);
                    mUndoBtn.setOnClickListener(undoNredoBtnClickListener);
                    mRedoBtn.setOnClickListener(undoNredoBtnClickListener);
                    mSaveBtn.setOnClickListener(mBtnListener);
                    // Builds the resource maps the SDK setting panels need, overrides the resource
                    // path entry, and creates the panels inside mLayoutContainer.
                    HashMap<String, Integer> settingResourceMapInt = SPenSDKUtils.getSettingLayoutLocaleResourceMap(false, false, false, false);
                    HashMap<String, String> settingResourceMapString = SPenSDKUtils.getSettingLayoutStringResourceMap(false, false, false, false);
                    settingResourceMapString.put("R.string.sdk_resource_path", "spen_sdk_resource_default");
                    mSCanvasView.createSettingView(mLayoutContainer, settingResourceMapInt, settingResourceMapString);
                    // Runs after mSCanvasView and mMainView exist, because updateLayout sets the
                    // background on the canvas and layout parameters on the main view.
                    updateLayout(gravity, width, height, backgroundSource);
                    parentView.setOrientation(LinearLayout.VERTICAL);
                    // The panel is attached hidden and appears only after showDrawingArea or
                    // toggleDrawingAreaVisibility.
                    mMainView.setVisibility(View.GONE);
                    mCanvasContainer.addView(mSCanvasView);
                    // Puts the panel into the same FrameLayout as the Unity view, so the gravities
                    // set in updateLayout decide where each sits. Added last, the panel is drawn
                    // over the Unity view.
                    mRendererContainer.addView(mMainView);
                    ZLog.d(TAG,"DrawingArea constructor views added");
                    // Listeners are attached after the canvas has been added to its container.
                    mSCanvasView.setSCanvasInitializeListener(mCanvasInitializeListener);
                    mSCanvasView.setColorPickerColorChangeListener(mPickerListener);
                    mSCanvasView.setHistoryUpdateListener(mHistoryListener);
                    mSCanvasView.setSCanvasModeChangedListener(mModeListener);
                    // Stores true for all nine buttons in mBtnSettings and shows them.
                    setButtonVisibility(true, true, true, true, true, true, true, true, true); //Show all the buttons by default
                    ZLog.d(TAG,"DrawingArea constructor end");
                } else {
                    ZLog.e(TAG, "DrawingArea constructor - window is NULL!");
                }
            }
        });
    }

    /**
     * Maps the gravity to layout parameters: the panel gets the given width and height at that
     * edge, and the Unity view gets full-size parameters with the opposite gravity. For example,
     * Gravity.TOP with 800 by 400 puts an 800 by 400 panel at the top and gives the Unity view
     * Gravity.BOTTOM.
     */
    private void updateLayout(final int gravity, final int width, final int height, final byte[] backgroundSource) {
        ZLog.d(TAG, "DrawingArea updateLayout start, width: " + width + "  height: " + height + "  gravity: " + gravity);
        switch (gravity) {
            case Gravity.TOP:
                mMainViewParams = new FrameLayout.LayoutParams(width, height, Gravity.TOP);
                mUnityPlayerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.BOTTOM); //Unity
                break;
            case Gravity.BOTTOM:
                mMainViewParams = new FrameLayout.LayoutParams(width, height, Gravity.BOTTOM);
                mUnityPlayerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.TOP); //Unity
                break;
            case Gravity.LEFT:
                mMainViewParams = new FrameLayout.LayoutParams(width, height, Gravity.LEFT);
                mUnityPlayerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.RIGHT);
                break;
            case Gravity.RIGHT:
                mMainViewParams = new FrameLayout.LayoutParams(width, height, Gravity.RIGHT);
                mUnityPlayerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.LEFT);
                break;
            case Gravity.CENTER:
                mMainViewParams = new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
                mUnityPlayerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                break;
            // Any value other than the five single constants, such as Gravity.TOP | Gravity.LEFT,
            // takes this branch and places the panel at the bottom.
            default:
                mMainViewParams = new FrameLayout.LayoutParams(width, height, Gravity.BOTTOM);
                mUnityPlayerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.TOP); //Unity
                break;
        }
        // A null background leaves the canvas background unchanged. Otherwise the bytes are read
        // as any drawable format Android can decode from a stream.
        if (backgroundSource != null) {
            ByteArrayInputStream bin = new ByteArrayInputStream(backgroundSource);
            mSCanvasView.setBackgroundDrawable(Drawable.createFromStream(bin,  "backgroundDrawable"));
        }
        // Replaces the panel's parameters object, so later setSize calls change this new object.
        mMainView.setLayoutParams(mMainViewParams);
        //Position the unity view opposite to the drawing area
        Window window = UnityPlayer.currentActivity.getWindow();
        if (window != null) {
            // Walks the same path as the constructor and takes child 0 of the renderer container
            // as the Unity player view.
            mUnityPlayerView = (UnityPlayer)((FrameLayout)((LinearLayout)((ViewGroup) window.getDecorView().getRootView()).getChildAt(0)).getChildAt(1)).getChildAt(0);
            mUnityPlayerView.setLayoutParams(mUnityPlayerParams);
            ZLog.d(TAG, "DrawingArea updateLayout end");
        } else {
            ZLog.e(TAG, "DrawingArea updateLayout - window is NULL!");
            ZLog.e(TAG, "DrawingArea updateLayout end - something was null!");
        }
    }

    /**
     * The first call builds the panel with these arguments. Every later call ignores construction
     * and re-runs the layout with the new gravity, size and background on the existing panel.
     */
    public static DrawingArea getInstance(int gravity, int width, int height, byte[] backgroundImage) {
        ZLog.d(TAG, "DrawingArea getInstance start, gravity: " + gravity + "  width: " + width + "  height: " + height);
        if (mInstance == null) {
            mInstance = new DrawingArea(gravity, width, height, backgroundImage);
        } else {
            mInstance.modifyParams(gravity, width, height, backgroundImage);
        }
        return mInstance;
    }

    /**
     * Posts updateLayout to the UI thread, because it changes layout parameters of attached views.
     */
    private void modifyParams(final int gravity, final int width, final int height, final byte[] backgroundSource) {
        ZLog.d(TAG, "DrawingArea modifyInstance start, mInstance: " + mInstance);
        if (mInstance != null) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateLayout(gravity, width, height, backgroundSource);
                }
            });
        }
    }

    /**
     * Calls the canvas directly on the caller's thread without posting to the UI thread.
     */
    public void setBGColor(int color) {
        mSCanvasView.setBackgroundColor(color);
    }

    /**
     * Returns false and leaves the background unchanged when the bytes don't decode into a bitmap.
     */
    public boolean setBackgroundImage(byte[] bmpData) {
        boolean ret = false;
        ZLog.d(TAG, "DrawingArea setBackgroundImage start");
        Bitmap bitmap = BitmapFactory.decodeByteArray(bmpData, 0, bmpData.length);
        if (bitmap != null) {
            mSCanvasView.setBackgroundImage(bitmap);
            ret = true;
        }
        ZLog.d(TAG, "DrawingArea setBackgroundImage end, returning: " + ret);
        return ret;
    }

    /**
     * Unlike updateLayout, this always replaces the background and has no null check on the
     * source.
     */
    public void setBackgroundDrawable(byte[] source) {
        ZLog.d(TAG, "DrawingArea setBackgroundDrawable start");
        ByteArrayInputStream bin = new ByteArrayInputStream(source);
        mSCanvasView.setBackgroundDrawable(Drawable.createFromStream(bin, "backgroundDrawable"));
    }

    public void cancelDrawing() {
        ZLog.d(TAG, "DrawingArea cancelDrawing start");
        mSCanvasView.cancelDrawing();
    }

    /**
     * Posted to the UI thread, so the canvas is cleared after this method has already returned.
     */
    public void clearSCanvasView() {
        ZLog.d(TAG, "DrawingArea clearSCanvasView start");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSCanvasView.clearSCanvasView();
            }
        });
    }

    /**
     * Forwards one stroke point with its action, pressure and timing to the canvas and returns the
     * canvas's result.
     */
    public boolean drawSAMMStrokePoint(int action, float x, float y, float pressure, int sammMetaState, long downTime, long eventTime) {
        return mSCanvasView.drawSAMMStrokePoint(action, x, y, pressure, sammMetaState, downTime, eventTime);
    }

    public int getBGColor() {
        return mSCanvasView.getBGColor();
    }

    public boolean isRedoable() {
        return mSCanvasView.isRedoable();
    }

    public boolean isUndoable() {
        return mSCanvasView.isUndoable();
    }

    /**
     * Stays false until the canvas has called onInitialized.
     */
    public boolean isCanvasInitialized() {
        ZLog.d(TAG, "isCanvasInitialized start");
        return mIsCanvasInitialized;
    }

    public void setEraserCursorVisible(boolean visible) {
        mSCanvasView.setEraserCursorVisible(visible);
    }

    public boolean setSCanvasBitmapData(byte[] drawingData) {
        return mSCanvasView.setSCanvasBitmapData(drawingData);
    }

    public void setTextBoxDefaultSize(int width, int height) {
        mSCanvasView.setTextBoxDefaultSize(width, height);
    }

    /**
     * Returns the requested width from the current parameters, not the measured width, so a
     * MATCH_PARENT request reads back as -1.
     */
    public int getWidth() {
        ZLog.d(TAG, "DrawingArea getWidth start");
        return mMainViewParams.width;
    }

    /**
     * Like getWidth, returns the requested height, not the measured one.
     */
    public int getHeight() {
        ZLog.d(TAG, "DrawingArea getHeight start");
        return mMainViewParams.height;
    }

    /**
     * Changes the current parameters object in place and calls requestLayout so the new size takes
     * effect. Gravity stays as updateLayout last set it.
     */
    public void setSize(final int width, final int height) {
        ZLog.d(TAG, "DrawingArea setSize start, width: " + width + " height: " + height);
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMainViewParams.width = width;
                mMainViewParams.height = height;
                mMainView.requestLayout();
            }
        });
    }

    public void toggleDrawingAreaVisibility() {
        ZLog.d(TAG, "DrawingArea toggleDrawingAreaVisibility start");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only VISIBLE counts as shown; a panel in either GONE or INVISIBLE becomes
                // visible.
                if (mMainView.getVisibility() == View.VISIBLE) {
                    mMainView.setVisibility(View.GONE);
                } else {
                    mMainView.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    public void showDrawingArea() {
        ZLog.d(TAG, "DrawingArea showDrawingArea start");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMainView.setVisibility(View.VISIBLE);
            }
        });
    }

    public void hideDrawingArea() {
        ZLog.d(TAG, "DrawingArea hideDrawingArea start");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMainView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The runnable reads the map when it runs on the UI thread, so it applies the values stored at
     * that time. Each of the nine keys must be present, because every value is unboxed.
     */
    private void setupActionBar(final HashMap<String, Boolean> btnSettings) {
        ZLog.d(TAG, "DrawingArea setupActionBar start");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPenBtn.setVisibility(btnSettings.get("pen_button") ? View.VISIBLE : View.GONE);
                mEraserBtn.setVisibility(btnSettings.get("eraser_button") ? View.VISIBLE : View.GONE);
                mTextBtn.setVisibility(btnSettings.get("text_button") ? View.VISIBLE : View.GONE);
                mFillingBtn.setVisibility(btnSettings.get("filling_button") ? View.VISIBLE : View.GONE);
                mInsertBtn.setVisibility(btnSettings.get("insert_button") ? View.VISIBLE : View.GONE);
                mColorPickerBtn.setVisibility(btnSettings.get("color_picker_button") ? View.VISIBLE : View.GONE);
                mUndoBtn.setVisibility(btnSettings.get("undo_button") ? View.VISIBLE : View.GONE);
                mRedoBtn.setVisibility(btnSettings.get("redo_button") ? View.VISIBLE : View.GONE);
                mSaveBtn.setVisibility(btnSettings.get("save_button") ? View.VISIBLE : View.GONE);
                ZLog.d(TAG, "DrawingArea setupActionBar end");
            }
        });
    }

    /**
     * Encodes the canvas bitmap as PNG, for which the quality value of 100 has no effect because
     * the format is lossless. Returns null when the canvas gives no bitmap. The flag is passed
     * straight to getBitmap.
     */
    public byte[] getImage(boolean pOnlyIncludeForeground) {
        ZLog.d(TAG, "DrawingArea getImage start, pOnlyIncludeForeground: " + pOnlyIncludeForeground);
        Bitmap bitmap = mSCanvasView.getBitmap(pOnlyIncludeForeground);
        byte[] bsRet = null;
        if (bitmap != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            bsRet = stream.toByteArray();
        }
        return bsRet;
    }

    /**
     * Keeps the toolbar in step with the canvas mode. Entering eraser mode also turns picker mode
     * off and disables the picker button; for example, switching from pen with the picker on
     * leaves the picker button disabled and unselected.
     */
    private void updateModeState() {
        // Canvas modes: 10 pen, 11 eraser, 12 text, 14 filling
        int nCurMode = mSCanvasView.getCanvasMode();
        mPenBtn.setSelected(nCurMode == 10);
        mEraserBtn.setSelected(nCurMode == 11);
        mTextBtn.setSelected(nCurMode == 12);
        mFillingBtn.setSelected(nCurMode == 14);
        if (nCurMode == 11) {
            mSCanvasView.setColorPickerMode(false);
        }
        mColorPickerBtn.setEnabled(!(nCurMode == 11));
        // Reads picker mode back from the canvas, so the button shows the picker state after any
        // forced change above.
        mColorPickerBtn.setSelected(mSCanvasView.isColorPickerMode());
    }

    /**
     * Turns the returned content URI into a file path and inserts that image into the canvas as an
     * object. A null intent only logs a warning.
     */
    public void handleImageInsert(Intent data) {
        ZLog.d(TAG, "DrawingArea handleImageInsert start.");
        if (data != null) {
            Uri imageFileUri = data.getData();
            String imagePath = SPenSDKUtils.getRealPathFromURI(mCallingActivity, imageFileUri);
            SCanvasUtils.insertImageObject(mCallingActivity, mSCanvasView, imagePath);
        } else {
            ZLog.w(TAG, "DrawingArea handleImageInsert - null data returned!");
        }
    }

    /**
     * Note the argument order: the color picker comes fifth and insert sixth. Each flag is stored
     * under its key before the whole map is applied on the UI thread.
     */
    public void setButtonVisibility(boolean penBtn, boolean eraserBtn, boolean textBtn, boolean fillingBtn, boolean colorPickerBtn,
                                    boolean insertBtn, boolean undoBtn, boolean redoBtn, boolean saveBtn) {
        ZLog.d(TAG, "MainActivity setButtonVisibility start, undoBtn: " + undoBtn);
        mBtnSettings.put("pen_button", penBtn);
        mBtnSettings.put("eraser_button", eraserBtn);
        mBtnSettings.put("text_button", textBtn);
        mBtnSettings.put("filling_button", fillingBtn);
        mBtnSettings.put("insert_button", insertBtn);
        mBtnSettings.put("color_picker_button", colorPickerBtn);
        mBtnSettings.put("undo_button", undoBtn);
        mBtnSettings.put("redo_button", redoBtn);
        mBtnSettings.put("save_button", saveBtn);
        setupActionBar(mBtnSettings);
    }

    /**
     * Returns nine flags in this order: pen, eraser, text, filling, insert, color picker, undo,
     * redo, save. Insert comes before the color picker, the reverse of setButtonVisibility's
     * argument order, so index 4 is the insert flag and index 5 the picker flag.
     */
    public boolean[] getButtonVisibility() {
        ZLog.d(TAG, "MainActivity getButtonVisibility start");
        boolean[] buttons = new boolean[] {
                mBtnSettings.get("pen_button"),
                mBtnSettings.get("eraser_button"),
                mBtnSettings.get("text_button"),
                mBtnSettings.get("filling_button"),
                mBtnSettings.get("insert_button"),
                mBtnSettings.get("color_picker_button"),
                mBtnSettings.get("undo_button"),
                mBtnSettings.get("redo_button"),
                mBtnSettings.get("save_button"),
        };
        return buttons;
    }
}
