package com.samsung.spensdk.applistener;

/** Part of the stand-in for the S Pen SDK (which cannot be had here); see SCanvasView. */
public interface SCanvasInitializeListener {
	void onInitialized();
}
