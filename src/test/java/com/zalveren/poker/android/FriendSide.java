package com.zalveren.poker.android;

import com.zalveren.poker.android.data.GameBank;
import com.zalveren.poker.android.user.AccountManager;
import com.zalveren.poker.android.user.AccountUser;
import com.zalveren.poker.server.FriendsRdsIdSender;
import com.zalveren.poker.server.GameServer;
import com.zalveren.poker.server.GameServerListener;
import com.zalveren.poker.server.PlayerDetails;
import com.zalveren.poker.server.RemoteGameServer;
import com.zalveren.poker.server.ServerMessage;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.robolectric.Robolectric;

/**
 * The other user of the friends and chat tests, a second guest on another phone. Its app is played
 * here with the app's own classes, the way that app runs them: its web account (create_guest,
 * save_gcm_regid, add_pkr_friend as FriendsRdsIdSender sends it) and its own RemoteGameServer on the
 * communicating server, whose pushes it keeps (serverMessages).
 */
final class FriendSide
{
	final AccountUser user;

	final String regid = "fcm" + System.nanoTime();

	final RemoteGameServer chat;

	FriendSide() throws Exception
	{
		AccountManager accounts = AccountManager.getInstance();
		user = AccountManager.parseAccountResponse(get(accounts.getCreateUserQuery("friend" + System.nanoTime())));
		get(accounts.updateNotificationIdQuery(user, regid));
		GameBank bank = new GameBank();
		chat = new RemoteGameServer(user.getRdsId(), user.getChatServerInfo(), GameServer.COMMUNICATING_SERVER)
		{
		};
		chat.setCallback((GameServerListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {GameServerListener.class},
				(proxy, method, args) -> method.getName().equals("getGameBank") ? bank
						: method.getReturnType() == boolean.class ? Boolean.FALSE : null));
		chat.connect(null, true);
		TestSupport.idleUntil(chat::isConnected, 20);
	}

	String id()
	{
		return user.getRdsId();
	}

	/** This user's app asking the web server to add a friend. */
	void add(String rdsId) throws Exception
	{
		get(FriendsRdsIdSender.SERVER_URL + "?action=add_pkr_friend&req_sender=" + id() + "&req_recv=" + rdsId);
	}

	/** This user as the sender, the other as the opponent, as the app fills its requests. */
	PlayerDetails to(AccountUser other)
	{
		return new PlayerDetails(id(), user.getDisplayName(), user.getImageUrl(), other.getRdsId(),
				other.getDisplayName(), other.getImageUrl());
	}

	/** Waits for a push (OP_GAME_STATE) to this user whose payload has the key, and takes it. */
	JSONObject push(String key)
	{
		JSONObject[] found = new JSONObject[1];
		TestSupport.idleUntil(() -> {
			synchronized (chat.synchLock)
			{
				for (ServerMessage m : chat.serverMessages)
				{
					if (!m.processed && m.getPayload().optJSONObject("payload") != null
							&& m.getPayload().optJSONObject("payload").has(key))
					{
						m.processed = true;
						found[0] = m.getPayload().optJSONObject("payload");
						return true;
					}
				}
				return false;
			}
		}, 20);
		return found[0];
	}

	/** What push messaging hands to this user's phone. */
	String inbox() throws Exception
	{
		return get("http://localhost/push?regid=" + regid);
	}

	void close() throws Exception
	{
		chat.setCallback(null);
		chat.disconnect();
	}

	static String get(String url) throws Exception
	{
		try (InputStream in = new URL(url).openStream())
		{
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}


	/**
	 * The user's own app at Home once its communicating server is connected and the friend ids it
	 * had queued are sent.
	 */
	static HomeActivity home()
	{
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		GameBank bank = GameApplication.getInstance().getGameData().getGameBank();
		TestSupport.idleUntil(() -> GameServer.communicatingServer != null && GameServer.communicatingServer.isConnected()
				&& bank.getFriendsFailedRdsIds().isEmpty(), 20);
		return home;
	}
}
