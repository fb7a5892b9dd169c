/*
 * Helpers that place a picture onto an S Pen canvas view and open an image picker.
 * insertImageObject checks the path and sizes the picture with getDefaultImageRect to fit a box
 * centred on the view. It then writes the saved image-quality preference into the canvas options
 * and inserts the picture, showing a toast when the path or the insert fails.
 * callGalleryForInputImage starts a picker for a result under a caller-chosen request code, such
 * as the two constants declared here.
 */
package com.samsung.spenunity.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.widget.Toast;

import com.samsung.samm.common.SObjectImage;
import com.samsung.samm.common.SOptionSCanvas;
import com.samsung.spensdk.SCanvasView;
import com.samsung.spenunity.R;
import com.samsung.spenunity.preferences.PreferencesOfSAMMOption;

public class SCanvasUtils {
	private static final String TAG = "Unity";
	
	public static final int REQUEST_CODE_INSERT_IMAGE_OBJECT_DRAWING_AREA = 101;
	public static final int REQUEST_CODE_INSERT_IMAGE_OBJECT_DRAW_ACTIVITY = 102;
	
	public static final String PEN_BUTTON = "pen_button";
	public static final String ERASER_BUTTON = "eraser_button";
	public static final String TEXT_BUTTON = "text_button";
	public static final String INSERT_BUTTON = "insert_button";
	public static final String FILLING_BUTTON = "filling_button";
	public static final String UNDO_BUTTON = "undo_button";
	public static final String REDO_BUTTON = "redo_button";
	public static final String SAVE_BUTTON = "save_button";
	public static final String COLORPICKER_BUTTON = "color_picker_button";
	
	/**
	 * Insert image (picture) to SCanvas
	 */
	public static boolean insertImageObject(Activity pActivity, SCanvasView pSCanvasView, String strImagePath) {
		// Stays false for an invalid path, a null canvas option (with no toast) or a failed
		// insert; only a successful insertSAMMImage sets it true.
		boolean ret = false;
		
		if (!SPenSDKUtils.isValidImagePath(strImagePath)) {
		    Toast.makeText(pActivity, pActivity.getResources().getString(R.string.image_error), Toast.LENGTH_LONG).show();
		} else {
		    RectF rectF = getDefaultImageRect(pSCanvasView, strImagePath);
		    SObjectImage sImageObject = new SObjectImage();
		    sImageObject.setRect(rectF);
		    sImageObject.setImagePath(strImagePath);
				        
		    SOptionSCanvas canvasOption = pSCanvasView.getOption();
		    if (canvasOption != null) {
		    	// The quality is written back with setOption before the insert, so the option the
		    	// view holds already carries the new value when insertSAMMImage runs.
		    	canvasOption.mSAMMOption.setContentsQuality(PreferencesOfSAMMOption.getPreferenceSaveImageQuality(pActivity));
		    	pSCanvasView.setOption(canvasOption);
		    	if (pSCanvasView.insertSAMMImage(sImageObject, true)) {			    	
		    		ret = true;
		        } else {
		        	Toast.makeText(pActivity, pActivity.getResources().getString(R.string.insert_image_error, strImagePath), Toast.LENGTH_LONG).show();
		        }
		    }
		}	
		
		return ret;
	}

	/**
	 * Fits the image in a square whose half-side is a quarter of the view's shorter side, centred
	 * on the view, keeping the aspect ratio so the longer image side fills the box. Example: a
	 * view of 800x1200 and an image of 400x200 give nBoxRadius 200 and centre (400,600). The
	 * half-height is 200*200/400 = 100, so the rect runs from (200,500) to (600,700).
	 */
	private static RectF getDefaultImageRect(SCanvasView pSCanvasView, String strImagePath) {
		BitmapFactory.Options option = SPenSDKUtils.getBitmapSize(strImagePath);

	    int nImageWidth = option.outWidth;
	    int nImageHeight = option.outHeight;	    	   
	    int nScreenWidth = pSCanvasView.getWidth();
	    int nScreenHeight = pSCanvasView.getHeight();
	    int nBoxRadius;
	    RectF imageRectf;
	    if (nScreenWidth > nScreenHeight) {
	    	nBoxRadius = nScreenHeight / 4;
	    } else {
	    	nBoxRadius = nScreenWidth / 4;
	    }
	    
        int nCenterX = nScreenWidth / 2;
        int nCenterY = nScreenHeight / 2;
        
        if (nImageWidth > nImageHeight) {
            // Multiplying before dividing keeps integer precision; the scaled half-extent is
            // truncated toward zero.
            imageRectf = new RectF(nCenterX - nBoxRadius, nCenterY - (nBoxRadius * nImageHeight / nImageWidth),
                    nCenterX + nBoxRadius, nCenterY + (nBoxRadius * nImageHeight / nImageWidth));
        } else {
            imageRectf = new RectF(nCenterX - (nBoxRadius * nImageWidth / nImageHeight), nCenterY - nBoxRadius,
                    nCenterX + (nBoxRadius * nImageWidth / nImageHeight), nCenterY + nBoxRadius);
        }
        return imageRectf;
	}

	public static void callGalleryForInputImage(Activity pActivity, int nRequestCode) {
        // Call External Gallery Application
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            // The first attempt targets one named gallery component. If no such activity exists,
            // the catch below sends a plain ACTION_GET_CONTENT intent so the system can pick any
            // image handler.
            intent.setClassName("com.cooliris.media", "com.cooliris.media.Gallery");
            pActivity.startActivityForResult(intent, nRequestCode);
        } catch (ActivityNotFoundException e) {
            ZLog.w(TAG, "SCanvasUtils callGalleryForInputImage - ActivityNotFoundException.");
            e.printStackTrace();

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            pActivity.startActivityForResult(intent, nRequestCode);
        }
	}

}
