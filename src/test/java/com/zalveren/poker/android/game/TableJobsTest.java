package com.zalveren.poker.android.game;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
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
	 * Seated by the server, dealt two cards, calls or checks on its turn, and a later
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

	/**
	 * Raise, bet and fold, a hand won uncontested (MID_RESULT) and the score upload. Preflop the raise panel opens and is
	 * cancelled (raiseNo), opens again, its + is held and the raise goes with the chips it adds; on the
	 * flop a bet of the slider's value where it is tapped; on the turn a fold. The stand-in player, who
	 * called each, takes the pot, the app pays it, and its chips after the hand go up as its score.
	 */
	@Test
	public void raiseAndBetSendTheSliderValueAndAFoldLosesThePot() throws Exception
	{
		MainGameActivity game = TableSupport.playNow();
		PlayingScreen table = (PlayingScreen) game.pokerGame.getScreen();
		TestSupport.idleUntil(() -> table.actionsAllowed != null, 60);
		Player you = table.pokerTable.getYourPlayer();
		Player other = other(table);
		double start = you.getChips() + you.getPlayerBet();
		TableSupport.tap(Assets.btn_raise);
		assertTrue(Assets.raisePanel.isVisible());
		TableSupport.tap(Assets.raiseNo);
		assertFalse(Assets.raisePanel.isVisible());
		TableSupport.tap(Assets.btn_raise);
		// the least raise: the 100 to call and the big blind's 200 as the last increment
		assertEquals(table.pokerTable.bigBlind * 1.5, Assets.raiseSlider.getMinValue(), 0);
		hold(Assets.plusButton, 300);
		int raise = (int) Assets.raiseSlider.getValue();
		assertTrue(raise > Assets.raiseSlider.getMinValue());
		TableSupport.tap(Assets.raiseYes);
		assertMove("RAISE", raise, TableSupport.lastAction(1));
		TestSupport.idleUntil(() -> table.actionsAllowed != null, 30);
		TableSupport.tap(Assets.btn_bet);
		assertEquals(table.pokerTable.bigBlind, Assets.raiseSlider.getMinValue(), 0);
		TableSupport.tap(Assets.raiseSlider);
		int bet = (int) Assets.raiseSlider.getValue();
		TableSupport.tap(Assets.raiseYes);
		assertMove("BET", bet, TableSupport.lastAction(2));
		TestSupport.idleUntil(() -> table.actionsAllowed != null, 30);
		double lost = table.pokerTable.bigBlind / 2 + raise + bet;
		assertEquals(2 * lost, table.pokerTable.img_pot_coins_map.get(1).potVal, 0);
		TableSupport.tap(Assets.btn_fold);
		assertMove("FOLD", 0, TableSupport.lastAction(3));
		TestSupport.idleUntil(() -> you.sessionStats.getGamesPlayed() == 2, 30);
		assertEquals(start - lost, you.getChips() + you.getPlayerBet(), 0);
		assertEquals(start + lost, other.getChips() + other.getPlayerBet(), 0);
		TestSupport.idleUntil(() -> TableSupport.score() == (long) (start - lost), 10);
	}

	/**
	 * All-in, a showdown (RESULT) and out of chips. Preflop, facing the big blind, all-in goes as a RAISE of all the
	 * chips; the stand-in player calls all-in and the app's showdown of the seeded hand pays it the pot
	 * (its 5d 8h pair fives against 7s 2h on 4h 5h Kd 9h Ad). A new guest brings all its coins to the
	 * table, so with no chips, nothing in the bank and the free 1000 under the room's least buy-in
	 * (2000), the app shows OUT OF CHIPS and leaves the game server; OK closes the table with the 1000
	 * as coins, uploaded as the score.
	 */
	@Test
	public void allInLosesTheShowdownAndLeavesOutOfChips() throws Exception
	{
		MainGameActivity game = TableSupport.playNow();
		PlayingScreen table = (PlayingScreen) game.pokerGame.getScreen();
		TestSupport.idleUntil(() -> table.actionsAllowed != null, 60);
		Player you = table.pokerTable.getYourPlayer();
		Player other = other(table);
		double start = you.getChips() + you.getPlayerBet();
		double chips = you.getChips();
		TableSupport.tap(Assets.btn_allin);
		assertEquals(0, you.getChips(), 0);
		JSONObject allIn = TableSupport.lastAction(1);
		assertEquals("RAISE", allIn.getString("ACTION"));
		assertEquals(chips, allIn.getDouble("BETAMOUNT"), 0);
		assertTrue(allIn.getBoolean("ALLIN"));
		// The pot holds both stacks from the call until the next hand's READY clears it.
		TestSupport.idleUntil(() -> table.pokerTable.img_pot_coins_map.get(1) != null && table.pokerTable.img_pot_coins_map.get(1).potVal == 2 * start, 60);
		TestSupport.idleUntil(() -> TableSupport.find("OUT OF CHIPS!") != null, 60);
		assertEquals(2 * start, other.getChips(), 0);
		TestSupport.idleUntil(() -> !game.pokerGame.gameParameters.gameServer.isConnected(), 10);
		TableSupport.tap(TableSupport.find("OK"));
		TestSupport.idleUntil(game::isFinishing, 10);
		assertEquals(1000, game.gameBank.getAvailableCoins(), 0);
		TestSupport.idleUntil(() -> TableSupport.score() == 1000, 10);
	}

	/**
	 * After its call preflop, while the stand-in player acts, the app's pre-action panel opens;
	 * of two boxes ticked only the later stays ticked, and on the flop, with nothing to call, the
	 * ticked check is sent when the turn comes, with no tap.
	 */
	@Test
	public void aTickedPreActionIsSentWhenTheTurnComes() throws Exception
	{
		MainGameActivity game = TableSupport.playNow();
		PlayingScreen table = (PlayingScreen) game.pokerGame.getScreen();
		TestSupport.idleUntil(() -> table.actionsAllowed != null, 60);
		TableSupport.tap(Assets.btn_call);
		assertMove("CALL", table.pokerTable.bigBlind / 2, TableSupport.lastAction(1));
		TestSupport.idleUntil(() -> Assets.btn_presetBet.isVisible(), 30);
		TableSupport.tap(Assets.btn_presetBet);
		assertTrue(Assets.prebettingPanel.isVisible());
		TableSupport.tap(Assets.btn_prefold);
		TableSupport.tap(Assets.btn_precheck);
		assertTrue(Assets.btn_precheck.isChecked());
		assertFalse(Assets.btn_prefold.isChecked());
		assertMove("CHECK", 0, TableSupport.lastAction(2));
	}

	private static Player other(PlayingScreen table)
	{
		for (Player player : table.pokerTable.getPlayers())
		{
			if (!player.isYou())
			{
				return player;
			}
		}
		return null;
	}

	private static void assertMove(String action, double chips, JSONObject move) throws Exception
	{
		assertEquals(action, move.getString("ACTION"));
		assertEquals(chips, move.getDouble("BETAMOUNT"), 0);
		assertFalse(move.getBoolean("ALLIN"));
		assertFalse(move.getBoolean("TE"));
	}

	/** Holds a finger on the actor for a while, as on the raise panel's + or -, which act while held. */
	private static void hold(Actor actor, long millis)
	{
		Vector2 place = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
		actor.getStage().stageToScreenCoordinates(place);
		View view = ((AndroidGraphics) Gdx.graphics).getView();
		long down = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
		{
			MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, place.x, place.y, 0);
			view.dispatchTouchEvent(event);
			event.recycle();
			TestSupport.idle(millis);
		}
	}
}
