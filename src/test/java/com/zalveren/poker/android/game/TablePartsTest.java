package com.zalveren.poker.android.game;

import static com.zalveren.poker.android.game.MainGameActivityTest.fromHome;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.mw.commonutils.MWDeviceGlobals;
import com.zalveren.poker.ChatSenderInterface;
import com.zalveren.poker.RoundBonus;
import com.zalveren.poker.android.ChatActivity;
import com.zalveren.poker.android.GameApplication;
import com.zalveren.poker.android.R;
import com.zalveren.poker.android.TestSupport;
import com.zalveren.poker.android.data.GameBank;
import com.zalveren.poker.android.user.AccountUser;
import com.zalveren.poker.server.ChatMessage;
import com.zalveren.poker.server.GameServer;
import com.zalveren.poker.server.GameServerListener;
import com.zalveren.poker.server.PlayerDetails;
import com.zalveren.poker.server.RemoteGameServer;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The game screen's Android parts at the table (jobs P10, P12, P19, P24). The libgdx
 * table never runs here, so where its click listeners start a job, the test starts from the joint
 * they call (AndroidSpecific, PokerGame, the ChatListener), and the table's own ChatSenderInterface
 * (PlayingScreen) is played by a recorder.
 */
@RunWith(RobolectricTestRunner.class)
public class TablePartsTest
{
	@Before
	public void setUp() throws Exception
	{
		TestSupport.newProcess();
		GdxNativesLoader.disableNativesLoading = true;
	}

	/** What ChannelCommunicator.joinedChannel does once seated; returns what the table is handed. */
	static List<String> seat(MainGameActivity game)
	{
		List<String> table = new ArrayList<String>();
		game.chatListner.setChatSenderCallback(new ChatSenderInterface()
		{
			public void sendChat(String message)
			{
				table.add("chat:" + message);
			}

			public void updateUI(int newState)
			{
				table.add("coins:" + newState);
			}
		});
		game.chatListner.showChatBox();
		return table;
	}

	/** Another user's app on the communicating server. */
	static RemoteGameServer other(String id) throws Exception
	{
		GameBank bank = new GameBank();
		RemoteGameServer other = new RemoteGameServer(id, null, GameServer.COMMUNICATING_SERVER)
		{
		};
		other.setCallback((GameServerListener) Proxy.newProxyInstance(TablePartsTest.class.getClassLoader(), new Class<?>[] { GameServerListener.class },
				(p, m, a) -> m.getName().equals("getGameBank") ? bank : m.getReturnType() == boolean.class ? false : null));
		TestSupport.idleUntil(() -> GameServer.communicatingServer != null && GameServer.communicatingServer.isConnected(), 30);
		other.connect(GameServer.communicatingServer.connectedToHost + ":" + GameServer.communicatingServer.connectedToPort, true);
		TestSupport.idleUntil(other::isConnected, 30);
		return other;
	}

	static PlayerDetails to(String from)
	{
		AccountUser me = GameApplication.getInstance().getGameData().getUser();
		return new PlayerDetails(from, "Friend", "", me.getRdsId(), me.getDisplayName(), me.getImageUrl());
	}

	/** The activity posts its toasts (showToast). */
	static void toast(String text)
	{
		TestSupport.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5);
	}

	@Test
	public void chatSendsAPresetLineAndTypedText()
	{
		MainGameActivity game = fromHome(R.id.multiplayer_holdemtables);
		List<String> table = seat(game);
		game.findViewById(R.id.chatButton).performClick();
		game.findViewById(MainGameActivity.DEFAULT_CHAT_ID_2).performClick();
		assertNull(game.findViewById(R.id.chatTextField));
		game.findViewById(R.id.chatButton).performClick();
		EditText field = (EditText) game.findViewById(R.id.chatTextField);
		field.setText("good luck all");
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(Arrays.asList("chat:Please play fast!", "chat:good luck all"), table);
		String log = ((TextView) ((ViewGroup) game.findViewById(R.id.chatmsgsparent)).getChildAt(0)).getText().toString();
		assertTrue(log, log.matches("(?s)\\s*Me:\\s+Please play fast!\\s+Me:\\s+good luck all\\s*"));
	}

	@Test
	public void giftWithTooFewCoinsIsRefused()
	{
		MainGameActivity game = fromHome(R.id.multiplayer_holdemtables);
		game.gameBank.setAvailableCoins(20);
		// Player.GiftClickListener (libgdx) opens the panel through Table.showGiftsPanel.
		game.pokerGame.platFormSpecific.showGiftsPanel(null);
		ViewGroup panel = (ViewGroup) game.findViewById(R.id.giftspanelparent);
		((GridView) panel.findViewById(R.id.shopItemsGrid)).performItemClick(null, 0, 0);
		assertEquals("You dont have excess money to buy gifts! Earn more!", ShadowToast.getTextOfLatestToast());
		assertEquals(20, game.gameBank.getAvailableCoins(), 0);
		panel.findViewById(R.id.closeGifts).performClick();
		assertEquals(View.GONE, panel.getVisibility());
	}

	@Test
	public void roundBonusComesAfterTheRoundsAndGoesToTheTable() throws Exception
	{
		MainGameActivity game = fromHome(R.id.multiplayer_holdemtables);
		MWDeviceGlobals.config.put(RoundBonus.BONUS_BEGIN, 1);
		List<String> table = seat(game);
		View box = game.findViewById(R.id.bonusroundBox);
		box.performClick();
		toast("1000 bonus available after 1 more round(s)!");
		game.chatListner.roundComplete();
		box.performClick();
		toast("1000 bonus given!");
		assertEquals(Arrays.asList("coins:1000"), table);
	}

	@Test
	public void chatNoticeAtTheTableShowsTheBubbleAndOpensTheChat() throws Exception
	{
		MainGameActivity game = fromHome(R.id.multiplayer_holdemtables);
		// ChannelCommunicator.joinedChannel hands the communicating server to the activity here.
		game.pokerGame.setCommunicatingServerCallback();
		String friend = "friend" + System.nanoTime() + "x";
		RemoteGameServer other = other(friend);
		try
		{
			ChatMessage message = new ChatMessage();
			message.setMessage("hello");
			other.sendChatMessage(to(friend), message, "m" + System.nanoTime());
			View bubble = game.findViewById(R.id.btnNewsBubble);
			TestSupport.idleUntil(() -> bubble.getVisibility() == View.VISIBLE, 30);
			bubble.performClick();
			assertEquals(View.VISIBLE, game.newsContainer.getVisibility());
			ListView list = (ListView) game.newsContainer.findViewById(R.id.newsListView);
			list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
			Intent next = TestSupport.nextStarted(game, 5);
			assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(friend, next.getStringExtra("frndsRdsId"));
		}
		finally
		{
			other.disconnect();
		}
	}

	@Test
	public void gameRequestAtTheTableYesLeavesForTheRequester() throws Exception
	{
		MainGameActivity game = fromHome(R.id.multiplayer_holdemtables);
		game.pokerGame.setCommunicatingServerCallback();
		String friend = "friend" + System.nanoTime() + "x";
		String reqId = "req" + System.nanoTime() + "x";
		RemoteGameServer other = other(friend);
		try
		{
			// A requester with no more than the table's minimum buy-in is asked about, not seated.
			other.sendGameRequest(to(friend), "m" + reqId, reqId, 0);
			TestSupport.idleUntil(() -> game.gameRequestDialog != null && game.gameRequestDialog.isShowing(), 30);
			game.gameRequestDialog.findViewById(R.id.btn_retry).performClick();
			assertTrue(game.pokerGame.gameParameters.invited);
			assertEquals(friend, game.pokerGame.gameParameters.opponentName);
			assertEquals(reqId, game.pokerGame.gameParameters.reqid);
			assertFalse(game.gameRunning);
		}
		finally
		{
			other.disconnect();
		}
	}
}
