/*
 * Exercises the table's own controls: each test opens a table through TableSupport.playNow and
 * taps libgdx actors with TableSupport.tap. It checks the screenshot preview and its save and
 * close buttons, the buy-chips button starting PurchaseActivity, and the settings panel saving the
 * sound and music toggles. Setup matches MainGameActivityTest: the process state is reset and
 * native loading is off.
 */
package com.zalveren.poker.android.game;

import static com.zalveren.poker.android.game.TableSupport.playNow;
import static com.zalveren.poker.android.game.TableSupport.tap;
import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.zalveren.poker.Assets;
import com.zalveren.poker.PlayingScreen;
import com.zalveren.poker.android.PurchaseActivity;
import com.zalveren.poker.android.R;
import com.zalveren.poker.android.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/**
 * The table's own controls (screenshot, buy chips, settings), through the real PlayingScreen on the device stand-ins:
 * each test opens the table from a new guest's Home with Play Now and taps as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public class TableControlsTest
{
	@Before
	public void setUp() throws Exception
	{
		TestSupport.newProcess();
		GdxNativesLoader.disableNativesLoading = true;
	}

	@Test
	public void screenshotPreviewSavesAndCloses()
	{
		MainGameActivity game = playNow();
		tap(Assets.btn_screenshot);
		View preview = game.findViewById(R.id.screenshotContainer);
		TestSupport.idleUntil(() -> preview.getVisibility() == View.VISIBLE, 10);
		Bitmap shot = ((BitmapDrawable) game.findViewById(R.id.screenImage).getBackground()).getBitmap();
		// The preview bitmap must match the libgdx surface size, which means the shot covers the
		// whole screen.
		assertEquals(Gdx.graphics.getWidth(), shot.getWidth());
		assertEquals(Gdx.graphics.getHeight(), shot.getHeight());
		// The storage permission is granted before Save is tapped, and the toast checked next is
		// what the save step shows.
		Shadows.shadowOf(game.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
		game.findViewById(R.id.btnSave).performClick();
		assertEquals("Screenshot is being saved to your phone Gallery", ShadowToast.getTextOfLatestToast());
		game.findViewById(R.id.btnCloseScreenShot).performClick();
		assertEquals(View.GONE, preview.getVisibility());
		assertFalse(PlayingScreen.screenshotVisible);
	}

	@Test
	public void buyChipsOpensThePurchaseList()
	{
		MainGameActivity game = playNow();
		PlayingScreen table = (PlayingScreen) game.pokerGame.getScreen();
		// Buy chips is tapped only after the table's communicator has been resumed for more than a
		// second, with at most 5 s to wait.
		TestSupport.idleUntil(() -> System.currentTimeMillis() - table.communicator.resumedTime > 1000, 5);
		tap(Assets.btn_buychips);
		Intent next = TestSupport.nextStarted(game, 5);
		assertEquals(PurchaseActivity.class.getName(), next.getComponent().getClassName());
		// The purchase screen must be started with the "act" extra set to true.
		assertTrue(next.getBooleanExtra("act", false));
	}

	@Test
	public void settingsSlideOpenSaveTheSoundAndMusicTogglesAndClose()
	{
		MainGameActivity game = playNow();
		SharedPreferences prefs = game.getSharedPreferences(Assets.PREFS_NAME, Context.MODE_PRIVATE);
		// Each stored toggle is read now, and after each tap the test asserts that it flipped. The
		// old value is passed as the default, so a key that was never written makes the check
		// fail.
		boolean sound = prefs.getBoolean("keysfx", false);
		boolean music = prefs.getBoolean("keymusic", false);
		tap(Assets.btn_settings);
		assertTrue(PlayingScreen.settingsPanelON);
		// The close button becoming enabled marks the end of the slide, after which the panel must
		// sit at the top of the camera to within half a unit.
		TestSupport.idleUntil(() -> !Assets.btn_settings1.isDisabled(), 5);
		assertEquals(Assets.CAMERA_HEIGHT - Assets.settingPanel.getHeight(), Assets.settingPanel.getY(), 0.5f);
		tap(Assets.btn_sound);
		assertEquals(!sound, prefs.getBoolean("keysfx", sound));
		tap(Assets.btn_music);
		assertEquals(!music, prefs.getBoolean("keymusic", music));
		tap(Assets.btn_settings1);
		// Closing the panel hides it and shows buy chips again.
		TestSupport.idleUntil(() -> !Assets.settingPanel.isVisible() && Assets.btn_buychips.isVisible(), 5);
	}
}
