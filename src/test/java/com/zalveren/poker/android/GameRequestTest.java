/*
 * Drives a play request from another user through to Home's answer. Setup starts a fresh process
 * and opens Home. Once Home's communicating server is connected, it builds a second
 * RemoteGameServer for a new user on the same host and port and sends a game request to this user.
 * Setup ends only when Home's request dialog shows the challenger's message, so each test starts
 * from that dialog. One test presses yes and checks the game it opens; the other presses no and
 * reads the reply pushed back to the requester's connection, which the teardown closes.
 */
package com.zalveren.poker.android;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.TextView;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.zalveren.poker.android.data.GameBank;
import com.zalveren.poker.android.game.MainGameActivity;
import com.zalveren.poker.android.game.MainGameActivityTest;
import com.zalveren.poker.android.user.AccountUser;
import com.zalveren.poker.server.GameServer;
import com.zalveren.poker.server.GameServerListener;
import com.zalveren.poker.server.PlayerDetails;
import com.zalveren.poker.server.RemoteGameServer;
import com.zalveren.poker.server.ServerMessage;

import java.lang.reflect.Proxy;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A game request from another user reaching Home. */
@RunWith(RobolectricTestRunner.class)
public class GameRequestTest
{
	HomeActivity home;
	RemoteGameServer other;
	/**
	 * The nanoTime suffix gives each run its own request id; the "m"-prefixed form of the same id
	 * is the second id passed with the request.
	 */
	String reqId = "req" + System.nanoTime() + "x";

	@Before
	public void requestFromAnotherUser() throws Exception
	{
		TestSupport.newProcess();
		// Without this, building MainGameActivity under Robolectric in yesOpensTheGameAsInvited
		// would try to load libGDX native libraries.
		GdxNativesLoader.disableNativesLoading = true;
		// These dialogs are static, so one left showing by an earlier test would satisfy the wait
		// at the end of setup.
		AbstractMasterActivity.progressDialog = null;
		AbstractMasterActivity.gameRequestDialog = null;
		home = MainGameActivityTest.home();
		TestSupport.idleUntil(() -> GameServer.communicatingServer != null && GameServer.communicatingServer.isConnected(), 30);
		// The other user's app: its own connection to the communicating server, sending the request.
		GameBank bank = new GameBank();
		// A listener with no app behind it: getGameBank returns this bank, boolean methods return
		// false, and every other call returns null.
		GameServerListener app = (GameServerListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { GameServerListener.class },
				(p, m, a) -> m.getName().equals("getGameBank") ? bank : m.getReturnType() == boolean.class ? false : null);
		String otherId = "friend" + System.nanoTime() + "x";
		other = new RemoteGameServer(otherId, null, GameServer.COMMUNICATING_SERVER)
		{
		};
		other.setCallback(app);
		// Uses the host and port Home's own connection reached, so both users are on the same
		// communicating server.
		other.connect(GameServer.communicatingServer.connectedToHost + ":" + GameServer.communicatingServer.connectedToPort, true);
		TestSupport.idleUntil(other::isConnected, 30);
		AccountUser me = GameApplication.getInstance().getGameData().getUser();
		other.sendGameRequest(new PlayerDetails(otherId, "Challenger", "", me.getRdsId(), me.getDisplayName(), me.getImageUrl()), "m" + reqId, reqId, 20000);
		TestSupport.idleUntil(() -> AbstractMasterActivity.gameRequestDialog != null && AbstractMasterActivity.gameRequestDialog.isShowing(), 30);
		assertEquals("Challenger has sent a request to play with you. Would you like to join?",
				((TextView) AbstractMasterActivity.gameRequestDialog.findViewById(R.id.message)).getText().toString());
	}

	@After
	public void hangUp() throws Exception
	{
		if (other != null)
		{
			other.disconnect();
		}
	}

	@Test
	public void yesOpensTheGameAsInvited()
	{
		AbstractMasterActivity.gameRequestDialog.findViewById(R.id.btn_retry).performClick();
		Intent intent = TestSupport.nextStarted(home, 30);
		MainGameActivity game = Robolectric.buildActivity(MainGameActivity.class, intent).setup().get();
		assertTrue(game.pokerGame.gameParameters.invited);
		assertEquals(reqId, game.pokerGame.gameParameters.reqid);
	}

	@Test
	public void noAnswersTheRequesterWithADecline() throws Exception
	{
		AbstractMasterActivity.gameRequestDialog.findViewById(R.id.btn_cancel).performClick();
		JSONObject[] answer = new JSONObject[1];
		// The lambda stores each poll's result in answer[0], so the wait ends with the decline
		// payload already captured.
		TestSupport.idleUntil(() -> (answer[0] = answer()) != null, 30);
		assertEquals(0, answer[0].getInt("req_accepted"));
	}

	/** The answer the communicating server pushed to the requester, or null. */
	JSONObject answer()
	{
		// The scan holds synchLock so that serverMessages is read under the same lock that guards
		// it elsewhere.
		synchronized (other.synchLock)
		{
			for (ServerMessage m : other.serverMessages)
			{
				JSONObject payload = m.getPayload().optJSONObject("payload");
				// Only OP_GAME_STATE pushes that carry this test's game_req_id count. Messages are
				// not marked as processed, so every poll sees the same reply again.
				if ("OP_GAME_STATE".equals(m.getOpCode()) && payload != null && reqId.equals(payload.optString("game_req_id")))
				{
					return payload;
				}
			}
		}
		return null;
	}
}
