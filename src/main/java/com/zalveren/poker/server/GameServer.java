/*
 * Abstract base for a game server connection, plus a static factory that caches one
 * RemoteGameServer per role: the game server and the communicating server. getGameServer and
 * getRemoteServer return the cached instance for the requested type and create it on first use.
 * Subclasses implement connecting, joining channels, game and chat requests and seat blocking.
 * They share public lists of timers and server messages and strings for the connected host and
 * port.
 */
package com.zalveren.poker.server;

import com.zalveren.poker.PlayerInfo;
import com.zalveren.poker.components.Player;
import com.zalveren.poker.utils.MyTimer;
import com.zalveren.poker.utils.TimerInterface;

import java.util.ArrayList;

public abstract class GameServer implements TimerInterface {
	/**
	 * Per-request timeout of 10 seconds; FailedMessagesSender schedules its resend timeout with
	 * it.
	 */
	public  static final int TIMEOUT_MILLISEC = 10000;
	public   static final int GAMEREQ_POPUP_TIMEOUT_MILLISEC = 13000;
	public static final int GAMEREQ_TIMEOUT_MILLISEC = 15000;

	/**
	 * Timers for outstanding requests; FailedMessagesSender adds one for each resent message.
	 */
	public ArrayList<MyTimer> timers = new ArrayList<MyTimer>();
	public ArrayList<ServerMessage> serverMessages = new ArrayList<ServerMessage>();
	
	public String connectedToHost = "";
	public String connectedToPort = "";
	
	/**
	 * Role codes passed as type to getRemoteServer; any other value yields null.
	 */
	public static  int GAME_SERVER = 1;
	public  static int COMMUNICATING_SERVER = 2;
	


	protected GameServer() {
	}

	public static GameServer getGameServer(String server, RdsServerInfo info, int type) {
		return getRemoteServer(server, info, type);
	}

	/**
	 * Cached instances for each role, filled lazily by getRemoteServer.
	 */
	public static  RemoteGameServer remoteServer;

	public static  RemoteGameServer communicatingServer;
	
	/**
	 * Returns null for a null or empty server name, for an unknown type, or when construction
	 * throws. Once an instance exists for a type it is returned as is, so a later server or info
	 * argument has no effect for that type.
	 */
	public static RemoteGameServer getRemoteServer(String server, RdsServerInfo info, int type) {

		try {
			if (server == null || server.length() == 0)
				return null;

			if (type == GAME_SERVER) {
				if (remoteServer == null)
					remoteServer = new RemoteGameServer(server, info, type);
				return remoteServer;

			} else if (type == COMMUNICATING_SERVER) {
				if (communicatingServer == null)
					communicatingServer = new RemoteGameServer(server, info, type);
				return communicatingServer;
			}
		} catch (Throwable t) {
		}
		return null;
	}





	public abstract void connect(String ipAddress) throws GameServerException;
	
	public abstract void disconnect() throws GameServerException;
	
	public abstract void setCallback(GameServerListener callback);

	
	public abstract GameServerListener getCallback();
	
	
	
	public abstract void createGame(Player me);

	public abstract void findPlayer();


	public abstract void sendJoinChannelMessage(PlayerInfo player, int seat, final String channelName, int initialBalance, boolean fromProfile, final String playerRdsId) throws GameServerException;



	public abstract boolean isConnected();
	
	public abstract void sendGameRequest(PlayerDetails players, String gameUrl, String data, double timeStampData) throws GameServerException ;

	
	public abstract void sendGameAcceptRequest(PlayerDetails players,
			String action, String myRdsId, boolean flag, int rating, int i,
			String playTable, String description) throws GameServerException;

	public abstract void sendGameRoomDetails(PlayerDetails players,
	String myRdsId, String opRdsId, boolean flag, int rating, int i,
	String playTable, String description) throws GameServerException;


	public abstract void sendSyncTimeMessage() throws GameServerException;

	
	public abstract void sendChatMessage(PlayerDetails players, ChatMessage message, String url_description) throws GameServerException ;

	public abstract void receiveChatMessages();

	public abstract void sendChatMessages();

	
	public abstract void receiveChatSession(PlayerDetails players,ChatSession session, String url_description) throws GameServerException ;



	public abstract void blockASeat(String rdsId, String action, String blocked,
			long timestamp,
			double blockAmount, ServerMessage newMsg) throws GameServerException;


}
