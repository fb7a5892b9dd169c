package com.samsung.spenunity.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The gallery's answer turned into the picked file's path. */
@RunWith(RobolectricTestRunner.class)
public class SPenSDKUtilsTest {

	/** A gallery that knows one picture. */
	public static class Gallery extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// The cursor's columns are whatever the caller projects, and the row holds one value,
			// so MatrixCursor.addRow throws unless the projection has exactly one column.
			MatrixCursor cursor = new MatrixCursor(projection);
			// Only id 7 has a row; id 8 gives an empty cursor, which the last content assertion
			// expects to become null.
			if (uri.getLastPathSegment().equals("7")) {
				cursor.addRow(new Object[] {"/sdcard/DCIM/seven.png"});
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void realPathOfFileAndContentUris() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Robolectric.buildContentProvider(Gallery.class).create("gallery");
		assertEquals("/tmp/a.png", SPenSDKUtils.getRealPathFromURI(activity, Uri.parse("file:///tmp/a.png")));
		assertEquals("/sdcard/DCIM/seven.png", SPenSDKUtils.getRealPathFromURI(activity, Uri.parse("content://gallery/images/7")));
		assertNull(SPenSDKUtils.getRealPathFromURI(activity, Uri.parse("content://gallery/images/8")));
		assertNull(SPenSDKUtils.getRealPathFromURI(activity, null));
	}
}
