/*
 * Tests the settings list, the behaviour toggles, avatar choice and the account screen against the
 * shared GameData and Settingsdata. Before each test, any Facebook session is logged out and
 * facebook.user.id is set to a fresh id held in fbId, so a Facebook login in a test links that id.
 * opened() clicks a settings row and returns the class of the activity it started. Several tests
 * first log in as a guest through TestSupport.guestLogin. They then wait until the account stored
 * in the application shows the expected Facebook id, name or e-mail.
 */
package com.zalveren.poker.android;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.mw.commonutils.MWDeviceGlobals;
import com.zalveren.poker.android.data.GameData;
import com.zalveren.poker.android.data.Settingsdata;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** Settings list, behaviour toggles, avatar and account screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest
{
	/**
	 * "100000" plus up to nine digits from nanoTime, made anew for each test instance, so every
	 * linking test uses a Facebook id no earlier run has linked.
	 */
	private final String fbId = "100000" + System.nanoTime() % 1000000000L;

	@Before
	public void noFacebookSession()
	{
		LoginManager.getInstance().logOut();
		System.setProperty("facebook.user.id", fbId);
	}

	/**
	 * Calls the item click listener directly with both position and id set to row, then returns
	 * the class of the next started activity within the wait.
	 */
	private static String opened(SettingsActivity s, int row)
	{
		ListView list = s.findViewById(R.id.settingslist);
		list.getOnItemClickListener().onItemClick(list, null, row, row);
		return TestSupport.nextStarted(s, 5).getComponent().getClassName();
	}

	@Test
	public void rowsOpenProfileBehaviourAvatarsAndConsent()
	{
		SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		ListView list = s.findViewById(R.id.settingslist);
		// no account yet: Login, which comes back to Account (-100)
		list.getOnItemClickListener().onItemClick(list, null, 0, 0);
		// Row 0 opens Login while no one is logged in. After the guest login below, the same row
		// opens Account.
		Intent login = TestSupport.nextStarted(s, 5);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(-100, login.getIntExtra(LoginActivity.LAST_ACTIVITY, 0));
		TestSupport.guestLogin();
		assertEquals(AccountActivity.class.getName(), opened(s, 0));
		assertEquals(SettingScreen1.class.getName(), opened(s, 1));
		assertEquals(ChooseAvatarActivity.class.getName(), opened(s, 2));

		// the consent row (listed in the EEA) asks with force and keeps the choice
		list.getOnItemClickListener().onItemClick(list, null, 3, 3);
		// Gives the consent dialog time to show before the latest alert is read.
		TestSupport.idle(100);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Ad Settings", Shadows.shadowOf(ask).getTitle());
		// The negative button must store NON_PERSONALIZED under #s_adconsent_s#, and the write may
		// happen after the click returns, hence the wait.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestSupport.idleUntil(() -> MWDeviceGlobals.config.has("#s_adconsent_s#"), 5);
		assertEquals("NON_PERSONALIZED", MWDeviceGlobals.config.optString("#s_adconsent_s#"));
	}

	@Test
	public void behaviourTogglesAreSaved()
	{
		SettingScreen1 s = Robolectric.buildActivity(SettingScreen1.class).setup().get();
		// Each of the five toggles is clicked once, and all five must then read off. This holds
		// only if each one starts on.
		int[] toggles = { R.id.soundEffectsToggle, R.id.gameMusicCheckBox, R.id.showNewsToggle, R.id.showPopUpsCheckBox,
				R.id.allownotifications };
		for (int id : toggles)
		{
			s.findViewById(id).performClick();
		}
		Settingsdata saved = Settingsdata.getInstance(s);
		assertFalse(saved.isSoundEffectsOn() || saved.isGameMusicOn() || saved.isShowNewsOn() || saved.isShowPopUpsOn()
				|| saved.isShowNotifyOn());
	}

	@Test
	public void avatarPickedThenFacebookPictureAfterLogin()
	{
		TestSupport.guestLogin();
		GameData data = GameApplication.getInstance().getGameData();
		ChooseAvatarActivity a = Robolectric.buildActivity(ChooseAvatarActivity.class).setup().get();
		GridView grid = a.findViewById(R.id.chooseAvatarGridView);
		// Position 5 must become avatar id 5 and turn the Facebook image off.
		grid.performItemClick(null, 5, 0);
		assertEquals(5, data.getPlayerAvatarId());
		assertFalse(data.isUseFacebookImage());

		// not linked yet, so Facebook login first, then the account gets the Facebook id
		a.findViewById(R.id.useMyFacebookImage).performClick();
		// Without a linked account, the Facebook button first logs in. The wait ends when the
		// stored user carries fbId.
		TestSupport.idleUntil(() -> fbId.equals(GameApplication.getInstance().getGameData().getUser().getFacebookId()), 20);
		// Once linked, the avatar id becomes -1 and the Facebook image is used instead.
		assertEquals(-1, data.getPlayerAvatarId());
		assertTrue(data.isUseFacebookImage());
	}

	@Test
	public void profileEditSentOnBack()
	{
		TestSupport.guestLogin();
		GameData data = GameApplication.getInstance().getGameData();
		AccountActivity a = Robolectric.buildActivity(AccountActivity.class).setup().get();
		// a harmless mistake first: a bad e-mail is refused and nothing is sent
		((EditText) a.findViewById(R.id.emailIdValue)).setText("not-an-address");
		// Back with an invalid e-mail must show the Account Update alert and keep the activity
		// open, so nothing is sent.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("Account Update", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertFalse(a.isFinishing());

		String name = "Ace" + System.nanoTime() % 100000;
		((EditText) a.findViewById(R.id.displayNameValue)).setText(name);
		((EditText) a.findViewById(R.id.emailIdValue)).setText(name + "@mail.example");
		// With a valid name and e-mail, Back finishes the activity. The update is applied to the
		// stored user later, which the wait below checks.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
		// the stand-in's reply becomes the stored user
		TestSupport.idleUntil(() -> name.equals(GameApplication.getInstance().getGameData().getUser().getDisplayName()), 20);
		assertEquals(name + "@mail.example", GameApplication.getInstance().getGameData().getUser().getEmailId());
	}

	@Test
	public void facebookLinkedThenLoggedOut()
	{
		TestSupport.guestLogin();
		AccountActivity a = Robolectric.buildActivity(AccountActivity.class).setup().get();
		// Links Facebook from the account screen, waiting until the stored user has fbId.
		a.findViewById(R.id.fblogin).performClick();
		TestSupport.idleUntil(() -> fbId.equals(GameApplication.getInstance().getGameData().getUser().getFacebookId()), 20);

		a.findViewById(R.id.fblogout).performClick();
		TestSupport.idle(100);
		// Logging out must leave no current Facebook access token; the idle gives the logout time
		// to run.
		assertNull(AccessToken.getCurrentAccessToken());
	}
}
