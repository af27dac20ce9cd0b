package com.mw.activity;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * A downloaded picture and the image views waiting to show it.
 */
public class MWBitmap {
	public Bitmap bitmap;
	public Map<ImageView, ImageView> imViews = new WeakHashMap<ImageView, ImageView>();

	public MWBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
