package com.samsung.spen.settings;

import android.graphics.Color;

/** Part of the stand-in for the S Pen SDK (which cannot be had here); see SCanvasView. */
public class SettingFillingInfo {
	private int mFillingColor = Color.BLACK;

	public int getFillingColor() {
		return mFillingColor;
	}

	public void setFillingColor(int color) {
		mFillingColor = color;
	}
}
