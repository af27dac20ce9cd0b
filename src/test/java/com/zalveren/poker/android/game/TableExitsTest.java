package com.zalveren.poker.android.game;

import static com.zalveren.poker.android.game.MainGameActivityTest.fromHome;
import static com.zalveren.poker.android.game.TableSupport.playNow;
import static com.zalveren.poker.android.game.TableSupport.find;
import static com.zalveren.poker.android.game.TableSupport.score;
import static com.zalveren.poker.android.game.TableSupport.tap;
import static org.junit.Assert.*;

import android.app.Instrumentation;
import android.view.KeyEvent;
import android.view.View;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.mw.libgdxgeneral.Utils;
import com.zalveren.poker.Assets;
import com.zalveren.poker.PlayingScreen;
import com.zalveren.poker.android.R;
import com.zalveren.poker.android.TestSupport;
import com.zalveren.poker.android.data.GameBank;
import com.zalveren.poker.android.utils.NetworkUtils;
import com.zalveren.poker.components.Player;
import com.zalveren.poker.server.GameServer;
import com.zalveren.poker.server.GameServerListener;
import com.zalveren.poker.server.RemoteGameServer;
import com.zalveren.poker.server.ServerMessage;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Leaving the table and the game requests that only the table starts,
 * through the real PlayingScreen on the device stand-ins, each from a new guest's Home as a user
 * starts it, at a table of the sgs stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TableExitsTest
{
	@Before
	public void setUp() throws Exception
	{
		TestSupport.newProcess();
		GdxNativesLoader.disableNativesLoading = true;
	}

	/** Back on your turn, QUIT? YES folds, leaves, uploads the score and closes the game. */
	@Test
	public void backQuitYesFoldsLeavesAndUploadsTheScore() throws Exception
	{
		MainGameActivity game = playNow();
		PlayingScreen table = (PlayingScreen) game.pokerGame.getScreen();
		TestSupport.idleUntil(() -> table.actionsAllowed != null, 60);
		Player you = table.pokerTable.getYourPlayer();
		double total = game.gameBank.getAvailableCoins() + you.getChips() + you.getPlayerBet();
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		TestSupport.idleUntil(() -> find("QUIT?") != null, 10);
		assertNotNull(find("Do you want to leave the Table?"));
		tap(find("YES"));
		JSONObject fold = TableSupport.lastAction(1);
		assertEquals("FOLD", fold.getString("ACTION"));
		assertFalse(fold.getBoolean("TE"));
		TestSupport.idleUntil(() -> game.isFinishing() && !game.pokerGame.gameParameters.gameServer.isConnected(), 10);
		// the small blind is lost; the rest is back in the bank and uploaded (update_score)
		long left = (long) (total - table.pokerTable.smallBlind);
		assertEquals(left, game.gameBank.getAvailableCoins() + game.gameBank.getAvailableChips(), 0);
		TestSupport.idleUntil(() -> score() == left, 10);
	}

	/**
	 * A Sit-n-Go whose time (8 s here, as an operator sets it) runs out during the first hand;
	 * the user folds it, ends 2nd on chips and is credited the 2nd prize, 30% of five buy-ins.
	 */
	@Test
	public void sitNGoEndsOnItsTimeWithRankAndPrize() throws Exception
	{
		Path file = Paths.get("target/standin/sitngo.json");
		byte[] served = Files.readAllBytes(file);
		JSONObject list = new JSONObject(new String(served, "UTF-8"));
		JSONObject quick = list.getJSONArray("tournaments").getJSONObject(0).put("time", 8);
		MainGameActivity game;
		double[] coins = new double[1];
		try
		{
			Files.write(file, list.toString().getBytes("UTF-8"));
			game = fromHome(R.id.multiplayer_tournament);
			View slot = game.findViewById(R.id.tourt1);
			TestSupport.idleUntil(() -> "0".equals(slot.getTag()), 30);
			coins[0] = game.gameBank.getAvailableCoins();
			slot.performClick();
		}
		finally
		{
			Files.write(file, served);
		}
		TestSupport.idleUntil(() -> game.pokerGame.getScreen() instanceof PlayingScreen, 30);
		PlayingScreen table = (PlayingScreen) game.pokerGame.getScreen();
		TestSupport.idleUntil(() -> table.endTournament && table.actionsAllowed != null, 60);
		tap(Assets.btn_fold);
		TestSupport.idleUntil(() -> find("END OF TOURNAMENT!") != null, 30);
		int buyIn = quick.getInt("min_buyin"), prize = buyIn * 5 * 30 / 100;
		assertNotNull(find("You finished the Tournament at\n2nd place.\nYOU WIN $" + Utils.convertToShortForm(prize) + "."));
		assertEquals(prize, table.pokerTable.getYourPlayer().getChips(), 0);
		tap(find("OK"));
		TestSupport.idleUntil(game::isFinishing, 10);
		assertEquals(coins[0] - quick.getInt("max_buyin") - buyIn + prize, game.gameBank.getAvailableCoins() + game.gameBank.getAvailableChips(), 0);
	}

	/**
	 * The game server drops the session, as it does when the same name logs in again (here a
	 * RemoteGameServer of the communicating type, whose login name is the id as given, with no
	 * connection counter): NETWORK ERROR, and this hand's bet is given back when the game closes
	 * (addBetsToBank, which PlayingScreen.pause applies).
	 */
	@Test
	public void droppedSessionShowsNetworkErrorAndGivesTheBetsBack() throws Exception
	{
		MainGameActivity game = playNow();
		PlayingScreen table = (PlayingScreen) game.pokerGame.getScreen();
		TestSupport.idleUntil(() -> table.actionsAllowed != null, 60);
		GameBank bank = new GameBank();
		RemoteGameServer again = new RemoteGameServer(NetworkUtils.getCurrentRDSId(), null, GameServer.COMMUNICATING_SERVER)
		{
		};
		again.setCallback((GameServerListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { GameServerListener.class },
				(p, m, a) -> m.getName().equals("getGameBank") ? bank : m.getReturnType() == boolean.class ? false : null));
		again.connect(GameServer.remoteServer.connectedToHost + ":" + GameServer.remoteServer.connectedToPort);
		try
		{
			TestSupport.idleUntil(() -> find("NETWORK ERROR") != null, 30);
			assertNotNull(find("You are disconnected from server. \nCould be Network glitch or Server update in progress. \nPlease try again. \nAll your bet amounts are given back."));
			assertTrue(table.addBetsToBank);
			Player you = table.pokerTable.getYourPlayer();
			assertEquals(table.pokerTable.smallBlind, you.totalBetInThisHand, 0);
			double chips = you.getChips();
			tap(find("OK"));
			TestSupport.idleUntil(game::isFinishing, 10);
			// The finishing activity pauses: libgdx hands PlayingScreen.pause the refund on its GL thread.
			new Instrumentation().callActivityOnPause(game);
			assertFalse(table.addBetsToBank);
			assertEquals(chips + table.pokerTable.smallBlind, game.gameBank.getAvailableCoins() + game.gameBank.getAvailableChips(), 0);
		}
		finally
		{
			again.disconnect();
		}
	}

	/**
	 * A request from a user with more than the table's minimum buy-in reaches a cash table with a
	 * free chair: a chair is blocked (OP_PKR_BLOCK_SEAT) and the requester is sent the room's details.
	 */
	@Test
	public void requestAtACashTableWithAFreeChairBlocksASeatForTheRequester() throws Exception
	{
		MainGameActivity game = playNow();
		TestSupport.idleUntil(() -> !game.pokerGame.gameParameters.channelName.isEmpty() && game.gameRunning, 30);
		String friend = "friend" + System.nanoTime() + "x";
		String reqId = "req" + System.nanoTime() + "x";
		TestSupport.idleUntil(() -> GameServer.communicatingServer != null && GameServer.communicatingServer.isConnected(), 30);
		TablePartsTest.Other other = new TablePartsTest.Other(friend, GameServer.communicatingServer);
		try
		{
			other.sendGameRequest(other.to(), "m" + reqId, reqId, game.pokerGame.gameParameters.pinfo.tableInfo.minBuyIn + 1);
			JSONObject details = answer(other, reqId);
			assertEquals(1, details.getInt("req_accepted"));
			assertEquals(game.pokerGame.gameParameters.channelName, details.getString("channel"));
			assertEquals(GameServer.remoteServer.connectedToHost + ":" + GameServer.remoteServer.connectedToPort, details.getString("server"));
			assertEquals(game.pokerGame.gameParameters.pinfo.tableInfo.bigBlind, details.getInt("bigBlind"));
		}
		finally
		{
			other.disconnect();
		}
	}

	/**
	 * YES to a request at the table leaves it, logs in to the game server again, joins a table
	 * as invited and sends the requester the acceptance with that table's channel and server.
	 */
	@Test
	public void yesToARequestAtTheTableRejoinsAsInvitedAndAnswersTheRequester() throws Exception
	{
		MainGameActivity game = playNow();
		TestSupport.idleUntil(() -> !game.pokerGame.gameParameters.channelName.isEmpty() && game.gameRunning, 30);
		String table = game.pokerGame.gameParameters.channelName;
		String friend = "friend" + System.nanoTime() + "x";
		String reqId = "req" + System.nanoTime() + "x";
		TestSupport.idleUntil(() -> GameServer.communicatingServer != null && GameServer.communicatingServer.isConnected(), 30);
		TablePartsTest.Other other = new TablePartsTest.Other(friend, GameServer.communicatingServer);
		try
		{
			other.sendGameRequest(other.to(), "m" + reqId, reqId, 0);
			TestSupport.idleUntil(() -> game.gameRequestDialog != null && game.gameRequestDialog.isShowing(), 30);
			game.gameRequestDialog.findViewById(R.id.btn_retry).performClick();
			JSONObject accepted = answer(other, reqId);
			assertEquals(1, accepted.getInt("req_accepted"));
			assertTrue(((PlayingScreen) game.pokerGame.getScreen()).invited);
			assertEquals(game.pokerGame.gameParameters.channelName, accepted.getString("channel"));
			assertNotEquals(table, accepted.getString("channel"));
			assertEquals(GameServer.remoteServer.connectedToHost + ":" + GameServer.remoteServer.connectedToPort, accepted.getString("server"));
		}
		finally
		{
			other.disconnect();
		}
	}

	/** The answer to the request that the communicating server pushed to the requester. */
	static JSONObject answer(RemoteGameServer requester, String reqId)
	{
		JSONObject[] answer = new JSONObject[1];
		TestSupport.idleUntil(() -> {
			synchronized (requester.synchLock)
			{
				for (ServerMessage m : requester.serverMessages)
				{
					JSONObject payload = m.getPayload().optJSONObject("payload");
					if ("OP_GAME_STATE".equals(m.getOpCode()) && payload != null && reqId.equals(payload.optString("game_req_id")))
					{
						answer[0] = payload;
					}
				}
			}
			return answer[0] != null;
		}, 30);
		return answer[0];
	}
}
