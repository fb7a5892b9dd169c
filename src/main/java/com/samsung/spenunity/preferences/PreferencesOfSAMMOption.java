/*
 * Holds the preference key for save image quality and reads it as an int. getInt throws
 * ClassCastException if the value stored under that key is not an int.
 */
package com.samsung.spenunity.preferences;

import android.content.Context;
import android.preference.PreferenceManager;

public class PreferencesOfSAMMOption {

	public static final String PREFERENCE_SAVE_IMAGE_QUALITY = "save_image_quality";
	/**
	 * Returned whenever the key has never been written.
	 */
	public static final int DEFAULT_SAVE_IMAGE_QUALITY = 1;

	/**
	 * The saved image quality from the app's default SharedPreferences, or the default when unset.
	 */
	public static int getPreferenceSaveImageQuality(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(PREFERENCE_SAVE_IMAGE_QUALITY, DEFAULT_SAVE_IMAGE_QUALITY);
	}
}
