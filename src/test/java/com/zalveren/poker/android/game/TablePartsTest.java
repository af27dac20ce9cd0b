package com.zalveren.poker.android.game;

import static com.zalveren.poker.android.game.TableSupport.playNow;
import static com.zalveren.poker.android.game.TableSupport.tap;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.mw.commonutils.MWActivity;
import com.mw.commonutils.MWDeviceGlobals;
import com.mw.libgdxgeneral.Utils;
import com.sun.sgs.client.ClientChannel;
import com.zalveren.poker.Assets;
import com.zalveren.poker.PlayerInfo;
import com.zalveren.poker.PlayingScreen;
import com.zalveren.poker.RoundBonus;
import com.zalveren.poker.android.ChatActivity;
import com.zalveren.poker.android.GameApplication;
import com.zalveren.poker.android.NewShareActivity;
import com.zalveren.poker.android.R;
import com.zalveren.poker.android.TestSupport;
import com.zalveren.poker.android.data.GameBank;
import com.zalveren.poker.android.user.AccountManager;
import com.zalveren.poker.android.user.AccountUser;
import com.zalveren.poker.android.utils.NetworkUtils;
import com.zalveren.poker.components.Player;
import com.zalveren.poker.server.ChatMessage;
import com.zalveren.poker.server.FriendsRdsIdSender;
import com.zalveren.poker.server.GameServer;
import com.zalveren.poker.server.GameServerListener;
import com.zalveren.poker.server.PlayerDetails;
import com.zalveren.poker.server.RemoteChannelListener;
import com.zalveren.poker.server.RemoteGameServer;
import com.zalveren.poker.server.ServerMessageReceiver;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The table's social parts (chat, poker faces, gifts, buddies, invites, round bonus, notices) through the real PlayingScreen on the device
 * stand-ins: each test opens the table from a new guest's Home with Play Now and taps as a user does;
 * what the table sends is read where a second client at the same table receives it. The game activity
 * runs in landscape, as its manifest entry holds it, so that the chairs' icons are on the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class TablePartsTest
{
	@Before
	public void setUp() throws Exception
	{
		TestSupport.newProcess();
		GdxNativesLoader.disableNativesLoading = true;
	}

	/** The other users' apps of a test, logged out after it, so that the next Play Now opens a new table. */
	private static final List<Other> others = new CopyOnWriteArrayList<Other>();

	@After
	public void tearDown() throws Exception
	{
		for (Other other : others)
		{
			other.disconnect();
		}
		others.clear();
	}

	/**
	 * Another user's app, with the app's own classes: a RemoteGameServer on the server that this app is
	 * connected to (its game or its communicating server), keeping the table's messages it receives.
	 */
	static final class Other extends RemoteGameServer implements ServerMessageReceiver
	{
		/** Its login name: the id by which the table knows it. */
		final String id;

		final List<String> received = new CopyOnWriteArrayList<String>();

		ClientChannel channel;

		Other(String rdsId, RemoteGameServer mine) throws Exception
		{
			super(rdsId, null, mine.serverType);
			GameBank bank = new GameBank();
			setCallback((GameServerListener) Proxy.newProxyInstance(TablePartsTest.class.getClassLoader(), new Class<?>[] { GameServerListener.class },
					(p, m, a) -> m.getName().equals("joinedChannel") ? joined((ClientChannel) a[0], (RemoteChannelListener) a[1])
							: m.getName().equals("getGameBank") ? bank : m.getReturnType() == boolean.class ? false : null));
			int connection = MWActivity.lastConnectionId;
			id = rdsId + (mine == GameServer.communicatingServer ? "" : connection + 1);
			connect(mine.connectedToHost + ":" + mine.connectedToPort, mine == GameServer.communicatingServer);
			TestSupport.idleUntil(this::isConnected, 30);
			// Its login took the next connection number, which this app's own id reads.
			MWActivity.lastConnectionId = connection;
			others.add(this);
		}

		/** A second client at the app's table: JOIN naming the table's channel, until the app's table shows it. */
		static Other at(MainGameActivity game, String rdsId) throws Exception
		{
			TestSupport.idleUntil(() -> !game.pokerGame.gameParameters.channelName.isEmpty(), 30);
			Other other = new Other(rdsId, GameServer.remoteServer);
			PlayerInfo kim = new PlayerInfo(rdsId, other.id, "Kim", "1", 0, 5000, 5000, null, null);
			other.sendJoinChannelMessage(kim, game.pokerGame.gameParameters.pinfo.tableInfo.bigBlind, null, -1, true,
					game.pokerGame.gameParameters.channelName);
			PlayingScreen table = (PlayingScreen) game.pokerGame.getScreen();
			TestSupport.idleUntil(() -> table.pokerTable.getPlayer(other.id) != null, 60);
			return other;
		}

		boolean joined(ClientChannel channel, RemoteChannelListener listener)
		{
			this.channel = channel;
			listener.setCallback(this);
			return true;
		}

		public void receivedMessageFromServer(String msg)
		{
			received.add(msg);
		}

		public void removedFromChannel()
		{
		}

		/** The next message of the table with this op from this sender (not the dealer's welcome) that it received, waiting for it. */
		JSONObject next(String op, String from) throws Exception
		{
			TestSupport.idleUntil(() -> received.stream().anyMatch(m -> m.startsWith(op + "@@@") && m.contains(from)), 30);
			String message = received.stream().filter(m -> m.startsWith(op + "@@@") && m.contains(from)).findFirst().get();
			received.remove(message);
			return new JSONObject(message.substring(op.length() + 3));
		}

		/** Sends on the table's channel, as ChannelCommunicator does. */
		void send(String op, JSONObject message) throws Exception
		{
			channel.send(encodeString(op + "@@@" + message));
		}

		/** A request of this user to the app's user, as the app fills it. */
		PlayerDetails to()
		{
			AccountUser me = GameApplication.getInstance().getGameData().getUser();
			return new PlayerDetails(id, "Kim", "", me.getRdsId(), me.getDisplayName(), me.getImageUrl());
		}
	}

	/**
	 * A preset line and typed text from the chat box, and a poker face picked from the
	 * player's own avatar, reach a second client at the table (OP_CHAT_SERVER, OP_POKER_FACE_SERVER);
	 * its chat shows in the app's chat log and in a bubble at its chair.
	 */
	@Test
	public void chatAndPokerFaceGoToTheTableAndChatComesBack() throws Exception
	{
		MainGameActivity game = playNow();
		PlayingScreen table = (PlayingScreen) game.pokerGame.getScreen();
		Other other = Other.at(game, "kim" + System.nanoTime() + "x");
		String me = NetworkUtils.getCurrentRDSId();
		game.findViewById(R.id.chatButton).performClick();
		game.findViewById(MainGameActivity.DEFAULT_CHAT_ID_2).performClick();
		game.findViewById(R.id.chatButton).performClick();
		EditText field = (EditText) game.findViewById(R.id.chatTextField);
		field.setText("good luck all");
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		for (String line : new String[] { "Please play fast!", "good luck all" })
		{
			JSONObject chat = other.next("OP_CHAT_SERVER", me);
			assertEquals("CHAT", chat.getString("OP_ACTION"));
			assertEquals(line, chat.getString("OP_CHAT_MESSAGE"));
			assertEquals(me, chat.getString("OP_CHAT_SENDER"));
		}

		tap(table.pokerTable.getYourPlayer().infoTouchButton);
		tap(Assets.choosePokerFacePanel.pokerface5);
		JSONObject face = other.next("OP_POKER_FACE_SERVER", me);
		assertEquals(4, face.getInt("OP_POKERFACE_ID"));
		assertEquals(me, face.getString("OP_POKERFACE_SENDER"));

		other.send("OP_CHAT_CLIENT", new JSONObject().put("OP_ACTION", "CHAT").put("OP_CHAT_MESSAGE", "nice hand").put("OP_CHAT_SENDER", other.id));
		Player kim = table.pokerTable.getPlayer(other.id);
		TestSupport.idleUntil(() -> kim.chatBubble.isVisible() && kim.chatBubble.getText().toString().equals("nice hand"), 10);
		String log = ((TextView) ((ViewGroup) game.findViewById(R.id.chatmsgsparent)).getChildAt(0)).getText().toString();
		assertTrue(log, log.matches("(?s)\\s*Me:\\s+Please play fast!\\s+Me:\\s+good luck all\\s+Kim:\\s+nice hand\\s*"));
	}

	/** A second client's chat line with an '@' in it shows in full, in the chat log and in its bubble. */
	@Test
	public void chatWithAnAtSignComesBackWhole() throws Exception
	{
		MainGameActivity game = playNow();
		PlayingScreen table = (PlayingScreen) game.pokerGame.getScreen();
		Other other = Other.at(game, "kim" + System.nanoTime() + "x");
		other.send("OP_CHAT_CLIENT", new JSONObject().put("OP_ACTION", "CHAT").put("OP_CHAT_MESSAGE", "mail kim@example.com").put("OP_CHAT_SENDER", other.id));
		Player kim = table.pokerTable.getPlayer(other.id);
		TestSupport.idleUntil(() -> kim.chatBubble.isVisible() && kim.chatBubble.getText().toString().equals("mail kim@example.com"), 10);
		String log = ((TextView) ((ViewGroup) game.findViewById(R.id.chatmsgsparent)).getChildAt(0)).getText().toString();
		assertTrue(log, log.matches("(?s)\\s*Kim:\\s+mail kim@example\\.com\\s*"));
	}

	/**
	 * A player's gift icon opens the gifts panel; an item for that player, then one for everyone,
	 * debit the coins (price, then price × players) and reach the second client as poker face -1 from
	 * from###to###toAll###giftId. With no more coins than the price, the gift is refused.
	 */
	@Test
	public void giftsAreBoughtForAPlayerAndForEveryone() throws Exception
	{
		MainGameActivity game = playNow();
		PlayingScreen table = (PlayingScreen) game.pokerGame.getScreen();
		Other other = Other.at(game, "kim" + System.nanoTime() + "x");
		String me = NetworkUtils.getCurrentRDSId();
		Player kim = table.pokerTable.getPlayer(other.id);
		ViewGroup panel = (ViewGroup) game.findViewById(R.id.giftspanelparent);
		game.gameBank.setAvailableCoins(1000);
		double coins = game.gameBank.getAvailableCoins();
		tap(kim.sendgift);
		TestSupport.idleUntil(() -> panel.getVisibility() == View.VISIBLE, 5);
		((GridView) panel.findViewById(R.id.shopItemsGrid)).performItemClick(null, 1, 0);
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals(coins - Utils.price[1], game.gameBank.getAvailableCoins(), 0);
		JSONObject gift = other.next("OP_POKER_FACE_SERVER", me);
		assertEquals(-1, gift.getInt("OP_POKERFACE_ID"));
		assertEquals(me + "###" + other.id + "###0###1", gift.getString("OP_POKERFACE_SENDER"));
		// The gift lands in place of the player's gift icon, and opens the panel as the icon did.
		TestSupport.idleUntil(() -> kim.giftreceived != null && kim.currentGift == 1, 10);

		tap(kim.giftreceived);
		TestSupport.idleUntil(() -> panel.getVisibility() == View.VISIBLE, 5);
		panel.findViewById(R.id.sendtoeveryone_parent).performClick();
		((GridView) panel.findViewById(R.id.shopItemsGrid)).performItemClick(null, 2, 0);
		assertEquals(coins - Utils.price[1] - Utils.price[2] * table.pokerTable.getPlayers().size(), game.gameBank.getAvailableCoins(), 0);
		assertEquals(me + "###" + me + "###1###2", other.next("OP_POKER_FACE_SERVER", me).getString("OP_POKERFACE_SENDER"));

		game.gameBank.setAvailableCoins(Utils.price[3]);
		tap(kim.giftreceived);
		TestSupport.idleUntil(() -> panel.getVisibility() == View.VISIBLE, 5);
		((GridView) panel.findViewById(R.id.shopItemsGrid)).performItemClick(null, 3, 0);
		toast("You dont have excess money to buy gifts! Earn more!");
		assertEquals(Utils.price[3], game.gameBank.getAvailableCoins(), 0);
	}

	/**
	 * P14: a tap on another player shows its info; ADD queues it as a friend, pushes "added you as a
	 * friend" to its phone (send_notification) and adds it at the web server (add_pkr_friend).
	 */
	@Test
	public void addBuddyFromAPlayersInfo() throws Exception
	{
		MainGameActivity game = playNow();
		PlayingScreen table = (PlayingScreen) game.pokerGame.getScreen();
		AccountManager accounts = AccountManager.getInstance();
		AccountUser friend = AccountManager.parseAccountResponse(get(accounts.getCreateUserQuery("kim" + System.nanoTime())));
		String regid = "fcm" + System.nanoTime();
		get(accounts.updateNotificationIdQuery(friend, regid));
		Other other = Other.at(game, friend.getRdsId());
		tap(table.pokerTable.getPlayer(other.id).infoTouchButton);
		tap(Assets.playerInfoPanel.btn_addBuddy);
		assertTrue(game.gameBank.getFriendsRdsId().contains(friend.getRdsId()));
		TestSupport.idleUntil(() -> get("http://localhost/push?regid=" + regid).contains("added you as a friend"), 20);
		String me = GameApplication.getInstance().getGameData().getUser().getRdsId();
		TestSupport.idleUntil(() -> get(FriendsRdsIdSender.SERVER_URL + "?action=get_pkr_friends&rdsid=" + me).contains(friend.getRdsId()), 20);
	}

	/** ADD on a player's info, after another player's info was opened and closed, asks only the player shown. */
	@Test
	public void addBuddyGoesOnlyToThePlayerShown() throws Exception
	{
		MainGameActivity game = playNow();
		PlayingScreen table = (PlayingScreen) game.pokerGame.getScreen();
		String first = "kim" + System.nanoTime() + "x";
		String second = "lee" + System.nanoTime() + "x";
		Other one = Other.at(game, first);
		Other two = Other.at(game, second);
		tap(table.pokerTable.getPlayer(one.id).infoTouchButton);
		tap(Assets.playerInfoPanel.btn_cancel);
		tap(table.pokerTable.getPlayer(two.id).infoTouchButton);
		tap(Assets.playerInfoPanel.btn_addBuddy);
		assertTrue(game.gameBank.getFriendsRdsId().contains(second));
		assertFalse(game.gameBank.getFriendsRdsId().contains(first));
	}

	static String get(String url)
	{
		try (InputStream in = new URL(url).openStream())
		{
			return new String(in.readAllBytes(), "UTF-8");
		}
		catch (Exception e)
		{
			throw new AssertionError(e);
		}
	}

	/** The activity posts its toasts (showToast); Home's may come after. */
	static void toast(String text)
	{
		TestSupport.idleUntil(() -> ShadowToast.showedToast(text), 5);
	}

	/** A tap on an empty chair of a cash table opens the invite (NewShareActivity). */
	@Test
	public void emptyChairOpensTheInvite()
	{
		MainGameActivity game = playNow();
		PlayingScreen table = (PlayingScreen) game.pokerGame.getScreen();
		TestSupport.idleUntil(() -> table.pokerTable.getPlayers().size() == 2 && System.currentTimeMillis() - table.communicator.resumedTime > 1000, 30);
		Actor chair = null;
		for (Actor actor : PlayingScreen.stage.getActors())
		{
			chair = actor instanceof Image && ((Image) actor).getDrawable() == Assets.emptychair_invite ? actor : chair;
		}
		tap(chair);
		Intent next = TestSupport.nextStarted(game, 5);
		assertEquals(NewShareActivity.class.getName(), next.getComponent().getClassName());
	}

	/** The round bonus box counts the rounds; after the hand, a tap adds its coins to the table's chips. */
	@Test
	public void roundBonusComesAfterTheRoundAndGoesToTheTable() throws Exception
	{
		MainGameActivity game = playNow();
		MWDeviceGlobals.config.put(RoundBonus.BONUS_BEGIN, 1);
		PlayingScreen table = (PlayingScreen) game.pokerGame.getScreen();
		TestSupport.idleUntil(() -> table.actionsAllowed != null, 60);
		View box = game.findViewById(R.id.bonusroundBox);
		box.performClick();
		toast("1000 bonus available after 1 more round(s)!");
		tap(Assets.btn_fold);
		TextView text = (TextView) game.findViewById(R.id.bonusroundText);
		TestSupport.idleUntil(() -> text.getText().toString().startsWith("Bonus Available NOW!"), 30);
		Player you = table.pokerTable.getYourPlayer();
		double chips = you.getChips() + you.getPlayerBet();
		box.performClick();
		toast("1000 bonus given!");
		TestSupport.idleUntil(() -> you.getChips() + you.getPlayerBet() == chips + 1000, 5);
	}

	/**
	 * At the table, a chat notice from another user on the communicating server shows the news
	 * bubble, whose item opens the chat with that user; a game request from a user with no more than
	 * the table's minimum buy-in asks.
	 */
	@Test
	public void chatNoticeAndGameRequestAtTheTable() throws Exception
	{
		MainGameActivity game = playNow();
		TestSupport.idleUntil(() -> !game.pokerGame.gameParameters.channelName.isEmpty(), 30);
		Other friend = new Other("friend" + System.nanoTime() + "x", GameServer.communicatingServer);
		ChatMessage message = new ChatMessage();
		message.setMessage("hello");
		friend.sendChatMessage(friend.to(), message, "m" + System.nanoTime());
		View bubble = game.findViewById(R.id.btnNewsBubble);
		TestSupport.idleUntil(() -> bubble.getVisibility() == View.VISIBLE, 30);
		bubble.performClick();
		assertEquals(View.VISIBLE, game.newsContainer.getVisibility());
		ListView list = (ListView) game.newsContainer.findViewById(R.id.newsListView);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent next = TestSupport.nextStarted(game, 5);
		assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(friend.id, next.getStringExtra("frndsRdsId"));

		String reqId = "req" + System.nanoTime() + "x";
		friend.sendGameRequest(friend.to(), "m" + reqId, reqId, 0);
		// Its YES at the table is tested in TableExitsTest.
		TestSupport.idleUntil(() -> game.gameRequestDialog != null && game.gameRequestDialog.isShowing(), 30);
	}
}
