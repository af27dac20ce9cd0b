package com.zalveren.poker.android.utils;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;

import java.lang.reflect.Method;

public class WebViewUtils
{

	/**
	 * Reflection keeps this call off older API levels. 1 is View.LAYER_TYPE_SOFTWARE. If the call
	 * fails, only the transparent background applies.
	 */
	public static void makeTransparent(WebView view)
	{
		view.setBackgroundColor(Color.TRANSPARENT);
		// Use a software layer via reflection, only on API 11 and above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			try
			{
				Method method = View.class.getMethod("setLayerType", int.class, Paint.class);

				Paint layerPaint = new Paint();

				method.invoke(view, 1, layerPaint);

			}
			catch (Exception e)
			{
				// setLayerType is not present.
			}
		}

	}

}
