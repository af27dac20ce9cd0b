/*
 * Covers the device push token reaching the server and the handling of an incoming push. The first
 * test logs in as a guest and sets a firebase.token property that the token refresh reports. It
 * waits for the regid-sent flag, asks the server to send a notification to the user's rds id, and
 * then looks for the message at the push endpoint for that token. The second test passes a message
 * straight to the messaging service and checks the notification's text, where its intent leads,
 * and the coins added.
 */
package com.zalveren.poker.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;

import com.google.firebase.messaging.RemoteMessage;
import com.zalveren.poker.android.data.GameBank;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The device's push token reaching the server, and an incoming push. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest
{
	@Test
	public void refreshedTokenIsSavedForTheUser() throws IOException
	{
		// Cleared before the guest login so the login itself cannot send an earlier token; the new
		// token is set only afterwards.
		System.clearProperty("firebase.token");
		TestSupport.guestLogin();
		String token = "tok" + System.nanoTime();
		System.setProperty("firebase.token", token);
		try
		{
			// Calls onTokenRefresh directly on a created service. The wait then ends when the game
			// data records that the regid was sent.
			Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
			TestSupport.idleUntil(() -> GameApplication.getInstance().getGameData().getRegidSent(), 30);
		}
		finally
		{
			// Cleared in finally so the token property never leaks into other tests, even if the
			// wait fails.
			System.clearProperty("firebase.token");
		}
		// a push to this user now lands at the saved token
		String rds = GameApplication.getInstance().getGameData().getUser().getRdsId();
		get("https://profile.pokerserver.example:442/gameserver_pkr?websocket=1&&action=send_notification&fbid=abc&rdsid=" + rds
				+ "&msg=" + URLEncoder.encode("{\"title\":\"MSG\",\"message\":\"hi\"}", "UTF-8"));
		// The server's push record for this token must contain "hi", which shows the token was
		// saved against this user's rds id.
		assertTrue(get("http://localhost/push?regid=" + token).contains("hi"));
	}

	@Test
	public void pushShowsANotificationAndGivesTheReward()
	{
		GameBank bank = GameApplication.getInstance().getGameData().getGameBank();
		double coins = bank.getAvailableCoins();
		// The message carries the payload under "msg"; its title, message and rew fields drive the
		// notification and the reward.
		Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
				.onMessageReceived(new RemoteMessage(Map.of("msg", "{\"title\":\"MSG\",\"message\":\"Free chips\",\"rew\":1}")));
		NotificationManager nm = GameApplication.getInstance().getSystemService(NotificationManager.class);
		// The notification is looked up by R.id.notification_id, so the service must post it under
		// that id.
		Notification note = Shadows.shadowOf(nm).getNotification(R.id.notification_id);
		assertEquals("Free chips", note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(HomeActivity.class.getName(),
				Shadows.shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());
		// With rew set to 1, exactly 20000 coins must be added to the balance read before the
		// call.
		assertEquals(coins + 20000, bank.getAvailableCoins(), 0);
	}

	private static String get(String url) throws IOException
	{
		try (InputStream in = new URL(url).openStream())
		{
			return new String(in.readAllBytes(), "UTF-8");
		}
	}
}
