/*
 * Animates a TextView counting up from a start value to a target. It posts itself a message every
 * 10 ms, adds a fixed step each time and writes the exact target at the end.
 */
package com.zalveren.poker.android.utils;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

public class RollingDigitsTextHandler extends Handler
{	
	private static final int INTERVAL = 10,DURATION =300;
	private final TextView textView;
	private final int digitValue;
	private int currentValue;
	private int stepValue;
	/**
	 * 300 / 10 gives 30 planned steps.
	 */
	private int count=DURATION/INTERVAL;
			
	public RollingDigitsTextHandler(TextView textView, int digitValue,int currentValue)
	{
		this.textView = textView;
		this.digitValue = digitValue;
		this.currentValue = currentValue;
		
		try
		{			
			// The step is diff / 30 when diff is at least 30, else the whole diff. So 0 to 100
			// gives step 3, showing 0, 3 ... 99 and then 100, while 0 to 10 jumps straight to 10.
			int diff=(digitValue - currentValue);
			if(diff>=count) stepValue=diff/count;
			else stepValue=diff;
			
			// Starts at once. The Handler is bound to the constructing thread's looper, so it must
			// be constructed on a looper thread.
			sendEmptyMessage(0);
		}
		catch (Exception e)
		{}
	}
	
	
	public RollingDigitsTextHandler(TextView textView, int digitValue)
	{
		this(textView, digitValue, 0);
	}

	public void handleMessage(Message msg)
	{
		try
		{			
			// A target at or below the start value is shown right away.
			if (currentValue < digitValue)
			{	
				textView.setText(String.valueOf(currentValue));
				currentValue += stepValue;
				sendEmptyMessageDelayed(0, INTERVAL);
			}
			else
			{
				textView.setText(String.valueOf(digitValue));						
			}
		}
		catch (Exception e)
		{}
	}	
}
