package com.samsung.samm.common;

/** Part of the stand-in for the S Pen SDK (which cannot be had here); see SCanvasView. */
public class SOptionSCanvas {
	public SAMMOption mSAMMOption = new SAMMOption();

	/** The options of the saved drawing. */
	public static class SAMMOption {
		private int mContentsQuality;

		public void setContentsQuality(int quality) {
			mContentsQuality = quality;
		}
	}
}
