package com.zalveren.poker.android.game;

import static com.zalveren.poker.android.game.MainGameActivityTest.fromHome;
import static org.junit.Assert.*;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.zalveren.poker.Assets;
import com.zalveren.poker.PlayingScreen;
import com.zalveren.poker.android.R;
import com.zalveren.poker.android.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The table's jobs through the real PlayingScreen, which runs on the stand-ins for the device's GL and
 * libgdx's native code (stubs/standin/device). The sgs stand-in does not seat the player yet, so the
 * join (P1) is followed as far as the table drawing its frames; the test is completed once it does.
 */
@RunWith(RobolectricTestRunner.class)
public class TableJobsTest
{
	@Before
	public void setUp() throws Exception
	{
		TestSupport.newProcess();
		GdxNativesLoader.disableNativesLoading = true;
	}

	@Test
	public void playNowLoadsTheTableAndDrawsIt()
	{
		MainGameActivity game = fromHome(R.id.multiplayer_playnow);
		TestSupport.idleUntil(() -> game.pokerGame.getScreen() instanceof PlayingScreen, 30);
		assertNotNull(Assets.font1);
		assertNotNull(Assets.font2);
		float shown = PlayingScreen.stateTime;
		TestSupport.idleUntil(() -> PlayingScreen.stateTime > shown, 10);
		assertTrue(game.pokerGame.getScreen() instanceof PlayingScreen);
	}
}
