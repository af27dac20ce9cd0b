/*
 * TabHost that forwards window focus changes only once a tab's content view exists; before that,
 * they are dropped.
 */
package com.zalveren.poker.android.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

public class MyTabHost extends TabHost
{

	public MyTabHost(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public MyTabHost(Context context)
	{
		super(context);
	}

	@Override
	public void dispatchWindowFocusChanged(boolean hasFocus)
	{
		if (getCurrentView() != null)
		{
			super.dispatchWindowFocusChanged(hasFocus);
		}

	}

}
