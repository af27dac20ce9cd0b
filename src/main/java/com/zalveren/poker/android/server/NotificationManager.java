/*
 * Asks the game server to push a notification to a friend, identified either by an rdsId or by an
 * fbId together with the sending AccountUser. Each method posts a Runnable to a new Handler,
 * builds the request query through the AccountManager singleton and fetches it with an
 * MWHttpConnection whose callbacks do nothing. While the game data holds no cloud messaging id the
 * request is skipped, and any Throwable inside the Runnable is swallowed, so callers never learn
 * whether the send worked.
 */
package com.zalveren.poker.android.server;

import android.content.Context;
import android.os.Handler;

import com.mw.commonutils.MWHttpConnection;
import com.zalveren.poker.android.GameApplication;
import com.zalveren.poker.android.user.AccountManager;
import com.zalveren.poker.android.user.AccountUser;
import com.zalveren.poker.android.utils.BaseConnectionCallback;

public class NotificationManager {
	
	public static void sendNotificationUsingRdsId(Context context, final String rdsIdOfFriend, 
			final String message) {
		final AccountManager accountManager = AccountManager.getInstance();
		// A no-argument Handler binds to the calling thread's Looper, so this method must be
		// called on a thread that has one, such as the main thread; the Runnable then runs later
		// on that same thread.
		Handler handler = new Handler();
		handler.post(new Runnable() {

			@Override
			public void run() {
				try
				{
					// When no cloud messaging id is stored, nothing is sent and no error is
					// raised.
					if (GameApplication.getInstance().getGameData().getGoogleCloudMessagingId() != null)
					{
						String query = accountManager.sendNotificationUsingRdsIdQuery(
								rdsIdOfFriend, message);
						
						MWHttpConnection conn = new MWHttpConnection(query,
								new BaseConnectionCallback() {
									@Override
									public void connectionFailed(MWHttpConnection connection, int code, String error) {}

									@Override
									public void connectionSuccessful(MWHttpConnection connection, String response) {}

									@Override
									public void connectionSuccessful(MWHttpConnection connection, byte[] data, int length) {}
								});
						conn.fetch();
					}
				}
				catch (Throwable t)
				{
					
				}
			}
		});
		
		
	}
	
	public static void sendNotificationUsingFbId(Context context, final AccountUser accountUser, final String fbIdOfFriend, 
			final String message) {
		final AccountManager accountManager = AccountManager.getInstance();
		Handler handler = new Handler();
		handler.post(new Runnable() {

			@Override
			public void run() {
				try
				{
					if (GameApplication.getInstance().getGameData().getGoogleCloudMessagingId() != null)
					{
						String query = accountManager.sendNotificationQuery(accountUser, 
								fbIdOfFriend, message);
						
						MWHttpConnection conn = new MWHttpConnection(query,
								new BaseConnectionCallback() {
									@Override
									public void connectionFailed(MWHttpConnection connection, int code, String error) {}

									@Override
									public void connectionSuccessful(MWHttpConnection connection, String response) {}

									@Override
									public void connectionSuccessful(MWHttpConnection connection, byte[] data, int length) {}
								});
						conn.fetch();
					}
				}
				catch (Throwable t)
				{
					
				}
			}
		});
		
		
	}

}
