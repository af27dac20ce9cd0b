/*
 * Drives the splash, login and account flows through Robolectric activities and checks what ends
 * up in the application's shared game data. Each test builds an activity, presses a button or key,
 * then waits with TestSupport.idleUntil or nextStarted until the background work has posted its
 * result to the main looper. noFacebookUser resets the Facebook session and the facebook.user.*
 * system properties around every test. The Facebook tests set those properties and then expect the
 * same values on the stored user. Tests that reroute traffic keep the previous ProxySelector and
 * restore it in finally, so later tests reach the server normally.
 */
package com.zalveren.poker.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.zalveren.poker.android.user.AccountUser;
import com.zalveren.poker.android.user.FacebookManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.ProxySelector;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Splash and login, the retry path of a refused server, the score sync at login. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest
{
	/**
	 * Runs both before and after each test, so a Facebook session, user or property left by one
	 * test cannot carry into the next one's login.
	 */
	@Before
	@After
	public void noFacebookUser()
	{
		LoginManager.getInstance().logOut();
		FacebookManager.getInstance().facebookUser = null;
		System.clearProperty("facebook.user.id");
		System.clearProperty("facebook.user.name");
		System.clearProperty("facebook.user.picture");
	}

	/**
	 * Every caller here passes -1 as the LAST_ACTIVITY extra.
	 */
	private static LoginActivity login(int lastActivity)
	{
		return Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra(LoginActivity.LAST_ACTIVITY, lastActivity))
				.setup().get();
	}

	/**
	 * The stored user is read back after a login to check which account and fields were kept.
	 */
	private static AccountUser user()
	{
		return GameApplication.getInstance().getGameData().getUser();
	}

	@Test
	public void launcherShowsSplashThenHome()
	{
		MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(HomeActivity.class.getName(), TestSupport.nextStarted(splash, 10).getComponent().getClassName());
	}

	@Test
	public void splashStoppedAndStartedAgainOpensHomeOnce()
	{
		// The pause, stop, restart and resume cycle brings the splash back to the foreground after
		// it has already scheduled Home. The test then idles for two seconds and counts the Home
		// intents.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.pause().stop().restart().resume();
		TestSupport.idle(2000);
		int homes = 0;
		// getNextStartedActivity removes one intent per call and returns null once the queue is
		// empty, so this loop drains every intent started during the cycle; a second Home launch
		// would make the count 2.
		for (Intent next; (next = Shadows.shadowOf(controller.get()).getNextStartedActivity()) != null;)
		{
			homes += HomeActivity.class.getName().equals(next.getComponent().getClassName()) ? 1 : 0;
		}
		assertEquals(1, homes);
	}

	@Test
	public void guestLoginStoresTheNewAccountAndOpensHome()
	{
		LoginActivity login = TestSupport.guestLogin();
		AccountUser user = user();
		// The id must be p, word characters, n, digits, r: for example "pabcn42r" matches, while
		// "pabcn42" does not.
		assertTrue(user.getRdsId().matches("p\\w+n\\d+r"));
		assertEquals("62001", user.getRdsServerInfo().getPort());
		assertEquals("62002", user.getChatServerInfo().getPort());
		assertEquals(HomeActivity.class.getName(), TestSupport.nextStarted(login, 10).getComponent().getClassName());
	}

	@Test
	public void facebookLoginStoresTheFacebookUser()
	{
		// A prefix plus nanoTime gives a new Facebook id on every run, so the login creates or
		// finds a fresh account rather than one left by an earlier run.
		String fbid = "1" + System.nanoTime();
		System.setProperty("facebook.user.id", fbid);
		System.setProperty("facebook.user.name", "Ann " + fbid);
		System.setProperty("facebook.user.picture", "http://localhost/fb/" + fbid + ".png");
		LoginActivity login = login(-1);
		login.findViewById(R.id.facebookLoginButton).performClick();
		TestSupport.idleUntil(() -> GameApplication.getInstance().isLoggedIn(), 30);
		assertEquals(fbid, user().getFacebookId());
		assertEquals("Ann " + fbid, user().getDisplayName());
		assertEquals("http://localhost/fb/" + fbid + ".png", user().getImageUrl());
		assertTrue(GameApplication.getInstance().getGameData().isUseFacebookImage());
		assertEquals(HomeActivity.class.getName(), TestSupport.nextStarted(login, 10).getComponent().getClassName());
	}

	@Test
	public void privacyLinkOpensThePolicyPage()
	{
		LoginActivity login = login(-1);
		TextView text = login.findViewById(R.id.dtl_info_privacy_it);
		Spannable s = (Spannable) text.getText();
		// Calls the first clickable span's onClick directly, as a tap on the policy link would,
		// and then expects a VIEW intent for the policy page.
		s.getSpans(0, s.length(), ClickableSpan.class)[0].onClick(text);
		Intent view = TestSupport.nextStarted(login, 1);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://profile.example/im/policy.html", view.getDataString());
	}

	@Test
	public void backCancelsThePendingAccountRequest()
	{
		LoginActivity login = login(-1);
		login.findViewById(R.id.guestLoginButton).performClick();
		// Back is pressed while the guest account request is still in flight. The wait below ends
		// only when no thread named MWHttpConnection is alive, so the reply has arrived before the
		// main looper is drained.
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// the answer still comes in from the worker thread, and is dropped
		TestSupport.idleUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("MWHttpConnection")), 30);
		// Runs whatever the worker posted to the main looper, so the assertion sees the reply
		// after it has been handled rather than while it is still queued.
		ShadowLooper.idleMainLooper();
		assertFalse(GameApplication.getInstance().isLoggedIn());
	}

	@Test
	public void refusedServerIsTriedThreeTimesThenTheAlertShows() throws IOException
	{
		AtomicInteger tries = new AtomicInteger();
		// the account request's every way ends at a loopback port where nothing listens
		ProxySelector old = TestSupport.refuse("action=create_guest", tries::incrementAndGet);
		try
		{
			LoginActivity login = login(-1);
			login.findViewById(R.id.guestLoginButton).performClick();
			String alert = login.getString(R.string.checkInternetConnection);
			// The wait allows every retry to fail first and ends when the latest alert's message
			// equals the checkInternetConnection string.
			TestSupport.idleUntil(() -> alert.equals(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()), 60);
		}
		finally
		{
			ProxySelector.setDefault(old);
		}
		// The count is read after the selector is restored. Exactly three attempts must have been
		// made, and none of them may have logged the user in.
		assertEquals(3, tries.get());
		assertFalse(GameApplication.getInstance().isLoggedIn());
	}

	@Test
	public void higherNewerServerScoreReplacesTheCoinsAtLogin() throws IOException
	{
		// another device made the Facebook account and uploaded a score
		String fbid = "2" + System.nanoTime();
		// Creates the Facebook account as device "other" directly on the server. The regex keeps
		// only the rds_id value of the JSON reply; for example, {"ok":1,"rds_id":"pXn7r"} yields
		// pXn7r.
		String other = get("&action=create_fb&udid=other&fbid=" + fbid + "&fbname=Bo&imgurl=");
		String rds = other.replaceAll(".*\"rds_id\":\"([^\"]+)\".*", "$1");
		get("&action=update_score&rdsid=" + rds + "&score=987654321&ot=");
		System.setProperty("facebook.user.id", fbid);
		LoginActivity login = login(-1);
		login.findViewById(R.id.facebookLoginButton).performClick();
		// After this device logs in with the same fbid, the server's score of 987654321 must
		// replace the local coins. The user must also keep the rds id made by the other device.
		TestSupport.idleUntil(() -> GameApplication.getInstance().getGameData().getGameBank().getAvailableCoins() == 987654321, 30);
		assertEquals(rds, user().getRdsId());
	}

	/**
	 * Appends the query to a base URL that already ends in &. Callers that begin with & therefore
	 * leave an empty parameter between the two. The whole reply is read as UTF-8.
	 */
	private static String get(String query) throws IOException
	{
		try (InputStream in = new URL("https://profile.pokerserver.example:442/gameserver_pkr?websocket=1&" + query).openStream())
		{
			return new String(in.readAllBytes(), "UTF-8");
		}
	}
}
