/*
 * Callback interface through which a RemoteGameServer reports to the app its connection events,
 * raw traffic, the decoded JSON reply for each kind of request, send failures and timeouts.
 * getGameBank also gives senders such as FailedMessagesSender access to the queues of failed and
 * sending messages.
 */
package com.zalveren.poker.server;

import com.zalveren.poker.android.data.GameBank;
import com.sun.sgs.client.ClientChannel;

import org.json.JSONObject;

public interface GameServerListener  {
	
	/**
	 * Paired with the overload below, so an error can be reported as text or as an exception.
	 */
	boolean errorOccured(String error);

	
	

	
	

	
	void messageSendingFailed(String failedMessage);

	boolean errorOccured(Exception exception);

	GameBank getGameBank();

	boolean connectionFailed(RemoteGameServer server, String ipAddress, String error);

	boolean connected(RemoteGameServer gameServer, RemoteGameServer.SimpleCallbacks simpleCallbacks);

	boolean disconnected(RemoteGameServer gameServer, String ipAddress, String reason);

	boolean responseJSON(JSONObject response);

	boolean rawResponse(String message);

	boolean rawRequest(String message);

	boolean joinedChannel(ClientChannel welcomeString, RemoteChannelListener remoteChannelListener);

	boolean startGame(JSONObject message);

	boolean playerFound(JSONObject message);

	boolean chatSessionReceived(JSONObject message);

	boolean chatMessageSent(JSONObject message);

	boolean chatMessageReceived(JSONObject message);

	boolean gameCompleted(JSONObject message);

	boolean sessionSynced(JSONObject message);

	boolean gameResigned(JSONObject message);

	boolean gameStateSynched(JSONObject message, ServerMessage serverMessage);

	boolean gameCreated(JSONObject message);

	boolean seatBlocked(JSONObject message);

	boolean gameRequestSent(JSONObject message);

	boolean gameRoomDetailsSent(JSONObject message);

	/**
	 * Takes a message id; FailedMessagesSender generates such ids and keys its timers with them.
	 */
	void timedOut(String msgId);
	
	
}
