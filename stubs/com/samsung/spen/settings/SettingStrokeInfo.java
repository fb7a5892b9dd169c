package com.samsung.spen.settings;

import android.graphics.Color;

/** Part of the stand-in for the S Pen SDK (which cannot be had here); see SCanvasView. */
public class SettingStrokeInfo {
	private int mStrokeColor = Color.BLACK;

	public int getStrokeColor() {
		return mStrokeColor;
	}

	public void setStrokeColor(int color) {
		mStrokeColor = color;
	}
}
