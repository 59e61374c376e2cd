package com.bm.library;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for com.bm.library's PhotoView (not served): an ImageView that zooms by pinch and double tap
 * once {@link #enable()} is called. The gestures and the image matrix are handed on to the served
 * uk.co.senab.photoview library, which has its zoom switched off until enable().
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setZoomable(false);
	}

	/** Turns on pinch and double-tap zoom. */
	public void enable() {
		setZoomable(true);
	}
}
