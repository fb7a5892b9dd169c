/*
 * Keeps one shared holder, created on the first getInstance call, through which a drawing Bitmap
 * can be stored, read back and cleared by separate callers.
 */
package com.samsung.spenunity.utils;

import android.graphics.Bitmap;

import com.samsung.spensdk.SCanvasView;

public class BitmapHolder {
	private static final String TAG = "Unity";
	
	private static BitmapHolder mInstance;
	
	private Bitmap mDrawActivityBitmap;
	
	private SCanvasView mSCanvas;

	private BitmapHolder() {
		ZLog.d(TAG, "BitmapHolder constructor start");
	}
	
	public static BitmapHolder getInstance() {
		ZLog.d(TAG, "BitmapHolder getInstance start");
		// Built only on the first call; each later call returns that same object.
		if(mInstance == null) {
			mInstance = new BitmapHolder();
		}
		return mInstance;
	}
	
	public Bitmap getDrawActivityBitmap(){
		return mDrawActivityBitmap;
	}
	
	public void setDrawActivityBitmap(Bitmap bitmap){
		ZLog.d(TAG, "BitmapHolder setDrawActivityBitmap start");
		mDrawActivityBitmap = bitmap;
	}
	
	/**
	 * Drops the held reference; getDrawActivityBitmap returns null afterwards until a new bitmap
	 * is set.
	 */
	public void forgetDrawActivityBitmap(){
		mDrawActivityBitmap = null;
	}
}
