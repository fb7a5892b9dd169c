/*
 * Helpers for the drawing screens: checking that a path names a decodable image by reading only
 * its bounds, and turning a gallery Uri into a file path. They also build the two resource maps
 * that SCanvasView.createSettingView takes. In both maps the four booleans choose, per panel in
 * pen, eraser, text, filling order, whether its title comes from the app's resources or the SDK's
 * strings, so each title key lands in exactly one map.
 */
package com.samsung.spenunity.utils;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.samsung.spenunity.R;

import java.io.File;
import java.util.HashMap;

public class SPenSDKUtils {

	// Keys of the setting panels' titles, as SCanvasView.createSettingView reads them.
	private static final String[] SETTING_TITLE_KEYS = {"R.string.pen_settings", "R.string.eraser_settings",
			"R.string.text_settings", "R.string.filling_settings"};
	/**
	 * Index-matched with SETTING_TITLE_KEYS and SDK_SETTING_TITLES.
	 */
	private static final int[] SETTING_TITLE_IDS = {R.string.pen_settings, R.string.eraser_settings,
			R.string.text_settings, R.string.filling_settings};
	private static final String[] SDK_SETTING_TITLES = {"Pen", "Eraser", "Text", "Filling"};

	/**
	 * True for an existing file that decodes as an image.
	 */
	public static boolean isValidImagePath(String strImagePath) {
		// A null path or one that is not a regular file returns false before any decoding.
		if (strImagePath == null || !new File(strImagePath).isFile()) {
			return false;
		}
		BitmapFactory.Options option = getBitmapSize(strImagePath);
		// BitmapFactory leaves the out sizes at -1 when decoding fails, so a file that is not an
		// image fails this check.
		return option.outWidth > 0 && option.outHeight > 0;
	}

	/**
	 * The image's bounds, read without decoding its pixels.
	 */
	public static BitmapFactory.Options getBitmapSize(String strImagePath) {
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inJustDecodeBounds = true;
		// With inJustDecodeBounds the call returns no bitmap; only the sizes written into option
		// matter.
		BitmapFactory.decodeFile(strImagePath, option);
		return option;
	}

	/**
	 * The file path behind a gallery's answer: a file Uri's path, or the MediaStore DATA column of
	 * a content Uri; null when there is none.
	 */
	public static String getRealPathFromURI(Activity activity, Uri contentUri) {
		if (contentUri == null) {
			return null;
		}
		// A file Uri needs no lookup: its path is returned as is.
		if ("file".equals(contentUri.getScheme())) {
			return contentUri.getPath();
		}
		String[] projection = {MediaStore.Images.Media.DATA};
		Cursor cursor = activity.getContentResolver().query(contentUri, projection, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			// Only the first row is read; an empty cursor gives null, and a missing DATA column
			// throws.
			return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)) : null;
		} finally {
			// The cursor is closed on every path, including a throw.
			cursor.close();
		}
	}

	/**
	 * Resource ids of the setting panels' titles (pen, eraser, text, filling) in the app's locale,
	 * for each panel that does not use the SDK's own title.
	 */
	public static HashMap<String, Integer> getSettingLayoutLocaleResourceMap(boolean bSdkPenTitle, boolean bSdkEraserTitle,
			boolean bSdkTextTitle, boolean bSdkFillingTitle) {
		boolean[] sdkTitles = {bSdkPenTitle, bSdkEraserTitle, bSdkTextTitle, bSdkFillingTitle};
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		// For example, (false, true, false, false) maps pen, text and filling to their R.string
		// ids and leaves out the eraser.
		for (int i = 0; i < sdkTitles.length; i++) {
			if (!sdkTitles[i]) {
				map.put(SETTING_TITLE_KEYS[i], SETTING_TITLE_IDS[i]);
			}
		}
		return map;
	}

	/**
	 * The SDK's own titles for the panels that use them, and the SDK's resource path under
	 * "R.string.sdk_resource_path".
	 */
	public static HashMap<String, String> getSettingLayoutStringResourceMap(boolean bSdkPenTitle, boolean bSdkEraserTitle,
			boolean bSdkTextTitle, boolean bSdkFillingTitle) {
		boolean[] sdkTitles = {bSdkPenTitle, bSdkEraserTitle, bSdkTextTitle, bSdkFillingTitle};
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < sdkTitles.length; i++) {
			if (sdkTitles[i]) {
				map.put(SETTING_TITLE_KEYS[i], SDK_SETTING_TITLES[i]);
			}
		}
		// Added whatever the flags say.
		map.put("R.string.sdk_resource_path", "spen_sdk_resource");
		return map;
	}
}
