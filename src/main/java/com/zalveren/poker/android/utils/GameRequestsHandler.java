/*
 * Handler singleton that dismisses dialogs and keeps refreshing a news list on the looper it was
 * created with. REMOVE_DIALOG messages carry a DialogStructure. REMOVE_GAME_MESSAGE messages carry
 * the activity and reschedule themselves every 500 ms for as long as that activity's news
 * container is visible.
 */
package com.zalveren.poker.android.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.zalveren.poker.android.AbstractMasterActivity;
import com.zalveren.poker.android.game.MainGameActivity;
import com.zalveren.poker.utils.ErrorHandler;

public class GameRequestsHandler extends Handler
{

	private static GameRequestsHandler selfInstance;

	private GameRequestsHandler(Looper looper)
	{
		super(looper);
	}

	/**
	 * The looper is used only on the first call. Later calls return the existing instance, bound
	 * to that first looper, whatever their argument.
	 */
	public static GameRequestsHandler getInstance(Looper looper)
	{
		if (selfInstance == null)
		{
			selfInstance = new GameRequestsHandler(looper);
		}
		return selfInstance;
	}

	@Override
	public void handleMessage(Message msg)
	{
		try
		{
			if (msg.what == REMOVE_DIALOG)
			{
				DialogStructure dstr = (DialogStructure) msg.obj;
				AbstractMasterActivity.dismissDialog(dstr);

			}
			else if (msg.what == REMOVE_GAME_MESSAGE)
			{
				// AbstractMasterActivity and MainGameActivity get separate branches because each
				// exposes its own newsContainer and updateNewsList; any other object is ignored.
				if (msg.obj instanceof AbstractMasterActivity)
				{
					AbstractMasterActivity act = (AbstractMasterActivity) msg.obj;
					if (act.newsContainer.getVisibility() == View.VISIBLE)
					{
						// A fresh Message is built because the looper recycles msg after
						// handleMessage returns. The repeat stops once the container is no longer
						// visible.
						Message m = new Message();
						m.what = msg.what;
						m.obj = msg.obj;
						sendMessageDelayed(m, 500);
						act.updateNewsList();
					}
				}
				else if (msg.obj instanceof MainGameActivity)
				{
					MainGameActivity act = (MainGameActivity) msg.obj;
					if (act.newsContainer.getVisibility() == View.VISIBLE)
					{
						Message m = new Message();
						m.what = msg.what;
						m.obj = msg.obj;
						sendMessageDelayed(m, 500);
						act.updateNewsList();
					}
				}
			}
		}
		catch (Throwable e)
		{
			ErrorHandler.handleException(e);
		}
	}

	public static int REMOVE_DIALOG = 1;
	public static int REMOVE_GAME_MESSAGE = 2;

	public static Runnable removeDialogRunnale = new Runnable()
	{
		public void run()
		{
		}
	};

}
