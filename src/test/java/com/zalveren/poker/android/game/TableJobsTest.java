package com.zalveren.poker.android.game;

import static org.junit.Assert.*;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.zalveren.poker.Assets;
import com.zalveren.poker.PlayingScreen;
import com.zalveren.poker.android.TestSupport;
import com.zalveren.poker.components.Player;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The table's jobs through the real PlayingScreen, which runs on the stand-ins for the device's GL and
 * libgdx's native code (stubs/standin/device), at a table of the sgs stand-in (TableStandIn).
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

	/**
	 * P1, P3/P4 and P9: seated by the server, dealt two cards, calls or checks on its turn, and a later
	 * turn times out and folds (TE); the hand ends and, after the next READY, the next hand is dealt
	 * with the pot gone to its winner.
	 */
	@Test
	public void playNowSeatsDealsTakesTheTurnAndPlaysToTheNextHand() throws Exception
	{
		MainGameActivity game = TableSupport.playNow();
		assertNotNull(Assets.font1);
		PlayingScreen table = (PlayingScreen) game.pokerGame.getScreen();
		TestSupport.idleUntil(() -> table.actionsAllowed != null, 60);
		Player you = table.pokerTable.getYourPlayer();
		assertEquals(2, you.getHand().getCards().length);
		assertEquals(2, table.pokerTable.getPlayers().size());
		double chips = 0;
		for (Player player : table.pokerTable.getPlayers())
		{
			chips += player.getChips() + player.getPlayerBet();
		}
		boolean call = !Assets.btn_call.isDisabled();
		TableSupport.tap(call ? Assets.btn_call : Assets.btn_check);
		JSONObject first = TableSupport.lastAction(1);
		assertEquals(call ? "CALL" : "CHECK", first.getString("ACTION"));
		assertFalse(first.getBoolean("TE"));
		JSONObject timedOut = TableSupport.lastAction(2);
		assertEquals("FOLD", timedOut.getString("ACTION"));
		assertTrue(timedOut.getBoolean("TE"));
		TestSupport.idleUntil(() -> you.sessionStats.getGamesPlayed() == 2, 90);
		double next = 0;
		for (Player player : table.pokerTable.getPlayers())
		{
			next += player.getChips() + player.getPlayerBet();
		}
		assertEquals(chips, next, 0);
	}
}
