/*
 * Screen-fitting helpers for an Activity. One maps the display density to a resource folder
 * suffix. One stretches a background ImageView along one axis with an instant scale animation, so
 * the drawable's aspect ratio matches the screen. The last sizes an ImageView to the full display
 * width with proportional height.
 */
package com.zalveren.poker.android.utils;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

public class AndroidUtils
{
	public static String getDensityString(Activity activity)
	{
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		
		int density = metrics.densityDpi;

		// Only low and medium densities get their own suffix; every other density, including those
		// above high, falls through to "hdpi".
		if (density == DisplayMetrics.DENSITY_LOW)
		{
			return "ldpi";
		}
		else if (density == DisplayMetrics.DENSITY_MEDIUM)
		{
			return "mdpi";
		}
		else if (density == DisplayMetrics.DENSITY_HIGH)
		{
			return "hdpi";
		}
		else
		{
			return "hdpi";
		}
	}
	
	/**
	 * Needs the ImageView to already hold a drawable with a positive intrinsic size.
	 */
	public static void adjustBackgroundView(Activity activity, ImageView backgroundView)
	{
		Display display = activity.getWindowManager().getDefaultDisplay();
		
		int displayWidth = display.getWidth();
		int displayHeight = display.getHeight();
		
		Drawable backgroundImage = backgroundView.getDrawable();

		int imagewidth = backgroundImage.getIntrinsicWidth();
		int imageheight = backgroundImage.getIntrinsicHeight();

		float displayRatio = (float) displayHeight / displayWidth;
		float imageRatio = (float) imageheight / imagewidth;

		// A larger height-to-width ratio means the screen is taller than the image, so X is
		// stretched. For example, a 480x800 display (1.667) with a 480x600 image (1.25) gives 800
		// / 1.25 = 640, a horizontal factor of 640 / 480 = 1.333.
		if (displayRatio > imageRatio)
		{
			float scalingRatio = displayHeight / imageRatio;
			float sx = 1;
			float sy = scalingRatio / displayWidth;

			// Scales X from 1 to the computed factor around the view's centre while Y stays at 1.
			// The 10 ms duration makes the change effectively immediate, and fill-after keeps it
			// once the animation ends.
			ScaleAnimation animation = new ScaleAnimation(sx, sy, 1, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			animation.setDuration(10);
			animation.setFillAfter(true);
			animation.setFillEnabled(true);

			backgroundView.setAnimation(animation);
		}
		else
		{
			// Otherwise Y is stretched: a 480x800 display with a 400x800 image (ratio 2.0) gives
			// 480 * 2.0 = 960, a vertical factor of 960 / 800 = 1.2.
			float scalingRatio = displayWidth * imageRatio;
			float sx = 1;
			float sy = scalingRatio / displayHeight;

			ScaleAnimation animation = new ScaleAnimation(1, 1, sx, sy, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			animation.setDuration(10);
			animation.setFillAfter(true);
			animation.setFillEnabled(true);

			backgroundView.setAnimation(animation);
		}

	}
	
	public static void adjustImageViewHeight(Activity activity,ImageView imgView)
	{
		Display display = activity.getWindowManager().getDefaultDisplay();
		int displayWidth = display.getWidth();
		
		Drawable backgroundImage = imgView.getDrawable();

		int imageWidth = backgroundImage.getIntrinsicWidth();
		int imageHeight = backgroundImage.getIntrinsicHeight();

		// Width scale factor: a 720-pixel display with a 360x200 image gives 2.0 and a final
		// height of 400.
		float imageRatio = (float) displayWidth / imageWidth;

		int finalHeight = (int) (imageHeight * imageRatio);
		
		imgView.getLayoutParams().width = displayWidth;
		imgView.getLayoutParams().height = finalHeight;
		// The layout params were changed in place, so a new layout pass is requested to apply
		// them.
		imgView.requestLayout();
	}
}
