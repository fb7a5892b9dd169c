package com.samsung.samm.common;

import android.graphics.RectF;

/** Part of the stand-in for the S Pen SDK (which cannot be had here); see SCanvasView. */
public class SObjectImage {
	private RectF mRect;
	private String mImagePath;

	public RectF getRect() {
		return mRect;
	}

	public void setRect(RectF rect) {
		mRect = rect;
	}

	public String getImagePath() {
		return mImagePath;
	}

	public void setImagePath(String imagePath) {
		mImagePath = imagePath;
	}
}
