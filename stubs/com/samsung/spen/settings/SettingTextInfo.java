package com.samsung.spen.settings;

import android.graphics.Color;

/** Part of the stand-in for the S Pen SDK (which cannot be had here); see SCanvasView. */
public class SettingTextInfo {
	private int mTextColor = Color.BLACK;

	public int getTextColor() {
		return mTextColor;
	}

	public void setTextColor(int color) {
		mTextColor = color;
	}
}
