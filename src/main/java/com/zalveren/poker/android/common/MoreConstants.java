/*
 * Converts between dp and pixels using the display density, and reads layout sizes from a style.
 */
package com.zalveren.poker.android.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.ViewGroup;

/**
 * Screen unit conversions and sizes read from styles.
 */
public class MoreConstants {

	public static int convertDipToPixels(Context context, float dips) {
		// Adding 0.5 before truncation rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
		// + 0.5, so 5.
		return (int) (dips * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static float convertPixelsToDp(float px, Context context) {
		// densityDpi / 160 is the scale, and the result is not rounded.
		return px / (context.getResources().getDisplayMetrics().densityDpi / 160f);
	}

	/**
	 * The layout_width and layout_height a style gives.
	 */
	public static ViewGroup.LayoutParams layoutFromStyle(Context context, int styleRes) {
		TypedArray a = context.obtainStyledAttributes(styleRes,
				new int[] { android.R.attr.layout_width, android.R.attr.layout_height });
		// An attribute the style lacks falls back to WRAP_CONTENT; recycle must come after the
		// reads.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				a.getLayoutDimension(0, ViewGroup.LayoutParams.WRAP_CONTENT),
				a.getLayoutDimension(1, ViewGroup.LayoutParams.WRAP_CONTENT));
		a.recycle();
		return params;
	}
}
