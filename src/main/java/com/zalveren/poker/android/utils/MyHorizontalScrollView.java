package com.zalveren.poker.android.utils;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import com.zalveren.poker.android.HomeActivity;

/**
 * HorizontalScrollView that reports every scroll change to its HomeActivity by sending a
 * DRAW_ARROWS message to the activity's scrollArrowsHandler.
 */
public class MyHorizontalScrollView extends HorizontalScrollView
{

	private HomeActivity act;

	public MyHorizontalScrollView(Context context)
	{
		super(context);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * Must be called before the first scroll change; with no activity set, onScrollChanged throws
	 * on the null reference.
	 */
	public void setActivity(HomeActivity act)
	{
		this.act = act;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
		// A new message is sent for each scroll change, so a fast scroll queues many DRAW_ARROWS
		// messages.
		Message msg = new Message();
		msg.what = HomeActivity.DRAW_ARROWS;
		act.scrollArrowsHandler.sendMessage(msg);
	}

}
