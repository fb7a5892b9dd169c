/*
 * Wraps android.util.Log so all output can be switched on or off at runtime. Each level method
 * logs only while debugLevel is above zero, and each single-argument overload uses the fixed tag.
 */
package com.samsung.spenunity.utils;

import android.util.Log;

public class ZLog {
	private static final String TAG = "Unity";

	// set the level
	private static int debugLevel = 1;

	public ZLog() {

	}

	public static int getDebugLevel() {
		return debugLevel;
	}

	/**
	 * Any value of zero or below silences every method here. Levels are not graded otherwise, so 1
	 * and 5 behave the same.
	 */
	public static void setDebugLevel(int pDebugLevel) {
		debugLevel = pDebugLevel;
	}

	public static void v(String tag, String msg) {
		if (debugLevel > 0)
			Log.v(tag, msg);
	}

	public static void v(String msg) {
		v(TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (debugLevel > 0)
			Log.d(tag, msg);
	}

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void i(String tag, String msg) {
		if (debugLevel > 0)
			Log.i(tag, msg);
	}

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void w(String tag, String msg) {
		if (debugLevel > 0)
			Log.w(tag, msg);
	}

	public static void w(String msg) {
		w(TAG, msg);
	}

	public static void e(String tag, String msg) {
		if (debugLevel > 0)
			Log.e(tag, msg);
	}

	public static void e(String msg) {
		e(TAG, msg);
	}
}
