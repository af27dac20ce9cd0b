/*
 * Connects a poker table screen to a channel-based game server: it joins the table, takes in
 * server messages and sends the player's moves, chat, faces and gifts back. Incoming move messages
 * are acknowledged, timestamped and put on msgsQueue. processFrontMessage handles the head of that
 * queue by its OP_ACTION and hands the table work to the MultiplayerGameStateUpdater.
 * processSecondMsg drops the head and schedules the next message. Most work that touches the queue
 * or the screen is posted with Gdx.app.postRunnable, so libGDX runs it on the render thread in the
 * order it was posted. Two flags, waitForNewGame and shouldShowGameWhileWaiting, decide whether a
 * client that joins during a hand plays along or only watches until the next READY.
 */
package com.zalveren.poker.server;

import com.badlogic.gdx.Gdx;
import com.zalveren.poker.Assets;
import com.zalveren.poker.GameType;
import com.zalveren.poker.MultiplayerGameStateUpdater;
import com.zalveren.poker.PlayingScreen;
import com.zalveren.poker.PokerGame;
import com.zalveren.poker.android.data.GameBank;
import com.zalveren.poker.components.Player;
import com.zalveren.poker.components.UserAction;
import com.zalveren.poker.utils.ErrorHandler;
import com.zalveren.poker.utils.SequenceIdGenerator;
import com.sun.sgs.client.ClientChannel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelCommunicator implements GameServerListener, ServerMessageReceiver {

	/**
	 * The channel is stored by joinedChannel, and every send method writes to it. A send made
	 * before then throws inside its own try block, and ErrorHandler receives the exception.
	 */
	ClientChannel ch;

	PlayingScreen playingScreen;

	PokerGame game;
	
	MultiplayerGameStateUpdater updater;

	public boolean hadPlayedPreviousHand = false;

	/**
	 * Set for every incoming message, including chat and poker-face messages, because it is
	 * stamped before the op is checked.
	 */
	public long lastPacketReceivedAt = 0;

	/**
	 * Holds seconds, not milliseconds. processFrontMessage divides the server value by 1000, so
	 * 15000 becomes 15.
	 */
	public static int WAIT_TIME_FOR_MSGS;

	/**
	 * sendClientMoveMsg reads ACTION, bet and allIn from this object when it builds an ACTION
	 * move. It is set only when the queue holds exactly one message.
	 */
	private UserAction userAction = null;

	/**
	 * Move payloads in arrival order. Index 0 is the message being handled, and the PROCESSING key
	 * marks it once handling has started. If more than 50 messages build up, the game is reset.
	 */
	private List<JSONObject> msgsQueue = new ArrayList<JSONObject>();

	/**
	 * Indexes into ops. ops[DEAL] is the wire name "DEAL" for that step.
	 */
	public static final int READY_EXPECT = 0, DEAL = 1, FLOP = 2, TURN = 3, RIVER = 4, ACTION = 5, RESULT = 6, MID_RESULT = 7;

	/**
	 * OP_ACTION values that processFrontMessage compares against. The order must match the index
	 * constants above.
	 */
	public static final String[] ops = new String[]{"READY", "DEAL", "FLOP", "TURN", "RIVER", "ACTION", "RESULT", "MID_RESULT"};

	/**
	 * Both flags start true, so a player who joins during a hand sees that hand's state once and
	 * then waits. Handling a READY clears both flags so that the next hand is played normally.
	 */
	public boolean waitForNewGame = true;

	public boolean shouldShowGameWhileWaiting = true;

	/**
	 * Baseline for the 35-second stall check in receivedMessageFromServer. Whichever is later,
	 * this value or the head message's timestamp, is used as the start of the wait.
	 */
	public long resumedTime = 0;
	
	/**
	 * Set on the first DEAL of a tournament so the end timer is scheduled only once. It also
	 * decides whether a READY that arrives while the app is paused forces a disconnect in a
	 * tournament.
	 */
	private boolean tournamentTimerStarted = false;
	
	/**
	 * Key put into a queued payload when processFrontMessage starts on it. It stops the same head
	 * from being handled twice.
	 */
	public static String PROCESSING = "processing";

	/**
	 * Sender value for chat that processChatMessage shows as a dealer message rather than as
	 * player chat.
	 */
	public static String chat_sender_dealer = "##DEALER##";
	
	/**
	 * Four clock-sync values, all starting at 1 and reset to 1 when a sync reply cannot be read.
	 * They hold the client send time, the client receive time, the server's stamp and the
	 * estimated client time at which the server stamped its reply.
	 */
	public long synctime_client_senttime = 1;
	
	public long synctime_client_receivedtime = 1;
	
	public long server_senttime = 1;

	public long time_at_client_when_server_sent_msg = 1;
	
	public ChannelCommunicator(final PlayingScreen playingScreen,
			MultiplayerGameStateUpdater u) {
		
		this.playingScreen = playingScreen;
		
		this.game = playingScreen.game;
		
		this.updater = u;
		
		game.gameParameters.gameServer.setCallback(this);
		
		try{
			synctime_client_senttime = System.currentTimeMillis();
			game.gameParameters.gameServer.sendSyncTimeMessage();
		}catch(GameServerException e){
			ErrorHandler.handleException(e);
		}catch(Exception e){
			ErrorHandler.handleException(e);
		}
		
		// The join request runs on the render thread. Tournaments join with "Sitgo", the
		// tournament time and invited set to false. Other games pass null and -1 and use the
		// screen's invited flag.
		Gdx.app.postRunnable(new Runnable() {
			public void run() {
				try {
					if (game.gameParameters.gameType == GameType.TOURNAMENT) {
						game.gameParameters.gameServer
								.sendJoinChannelMessage(
										game.gameParameters.pinfo,
										game.gameParameters.pinfo.tournamentInfo.bigBlind,
										"Sitgo",
										game.gameParameters.pinfo.tournamentInfo.tournamentTime,
										false,
										game.gameParameters.channelName);
					} else {
						game.gameParameters.gameServer
								.sendJoinChannelMessage(
										game.gameParameters.pinfo,
										game.gameParameters.pinfo.tableInfo.bigBlind,
										null, -1, playingScreen.invited,
										game.gameParameters.channelName);
					}

					playingScreen.setActionString("Please wait... Connecting...");
				} catch (GameServerException e) {
					ErrorHandler.handleException(e);
				} catch (Exception e) {
					ErrorHandler.handleException(e);
				}
			}
		});

	}

	@Override
	public void receivedMessageFromServer(final String msg) {
		try {

			// The overflow check is posted before the new payload is queued, so it sees the queue
			// as it stands when this runnable runs. Clearing it also restores both waiting flags,
			// so the client watches until the next READY.
			Gdx.app.postRunnable(new Runnable() {
				public void run() {
			if (msgsQueue.size() > 50) {

				msgsQueue.clear();

				waitForNewGame = true;

				shouldShowGameWhileWaiting = true;

				updater.resetGame();

				playingScreen.reset(false);

			}
				}
			});

			boolean valid = isValid(msg);

			if (!valid) {
				return;
			}

			lastPacketReceivedAt = System.currentTimeMillis();

			// op is the text before the first "@@@", and message is everything after it.
			final int sep = msg.indexOf(ChannelUtils.KEYVALUEDELIMITER);

			// If the delimiter is missing, sep is -1 and substring throws. The outer catch then
			// hands the exception to ErrorHandler, and the message is dropped.
			String op = msg.substring(0, sep);

			String message = msg.substring(sep + ChannelUtils.KEYVALUEDELIMITER.length());

			if (op == null || !op.equals(ChannelUtils.OP_MOVE_SERVER)) {
				if (op == null || !op.equals("OP_CHAT_SERVER")) {

					if (op == null || !op.equals("OP_POKER_FACE_SERVER")) {

						return;

					} else {
						// The posted runnable splits msg again because the op and message locals
						// are not final.
						Gdx.app.postRunnable(new Runnable() {
							public void run() {

								int sep = msg.indexOf(ChannelUtils.KEYVALUEDELIMITER);

								String op = msg.substring(0, sep);

								String message = msg.substring(sep + ChannelUtils.KEYVALUEDELIMITER.length());

								processPokerFaceMessage(message);
							}
						});

						return;
					}

				} else {
					Gdx.app.postRunnable(new Runnable() {
						public void run() {
							int sep = msg.indexOf(ChannelUtils.KEYVALUEDELIMITER);
							String op = msg.substring(0, sep);
							String message = msg.substring(sep + ChannelUtils.KEYVALUEDELIMITER.length());
							processChatMessage(message);
						}
					});

					return;
				}
			}

			JSONObject payload = null;

			// If parsing fails, payload stays null and the next line throws. The outer catch
			// handles it, so no ack is sent and nothing is queued.
			try {
				payload = new JSONObject(message);
			} catch (Exception e) {
				ErrorHandler.handleException(e);
			}

			JSONObject opLastMove = payload.getJSONObject("OP_LAST_MOVE");
			
			String actionToTake = opLastMove.getString("OP_ACTION");
			
			// A READY that arrives while the app is paused (and, in a tournament, only after play
			// has begun) makes the client disconnect and leave the game instead of queuing the
			// message. The disconnectedDueToNetworkIssue check below makes sure the exit dialog is
			// shown only once.
			if(Assets.activityPaused && actionToTake.equals(ops[READY_EXPECT]) && (playingScreen.game.gameParameters.gameType != GameType.TOURNAMENT || tournamentTimerStarted)){
				playingScreen.disconnectToGameServer(true);
				Gdx.app.postRunnable(new Runnable(){
					public void run(){
						msgsQueue.clear();
					}
				});
				if(!playingScreen.disconnectedDueToNetworkIssue){
					playingScreen.disconnectedDueToNetworkIssue = true;
					playingScreen.setChipsToZero = true;
					Gdx.app.postRunnable(new Runnable(){
						public void run(){
							playingScreen.getOutOfGame("SORRY, PLEASE REJOIN.", "You are disconnected from server. All your bet amounts are given back.", false);	
							playingScreen.needExitDialog = false;
						}
					});
				}
				return;
			}
			
			// Every move message that gets past the pause check is acknowledged before it is
			// queued, including ones that will later be skipped.
			sendAck(payload);

			// MESSAGE_ARRIVED_TIME is written once. MESSAGE_ARRIVED_TIME_NEW is refreshed whenever
			// the queue moves and serves as the clock for the stall check.
			payload.put("MESSAGE_ARRIVED_TIME", System.currentTimeMillis());

			try{
				payload.put("MESSAGE_ARRIVED_TIME_NEW", System.currentTimeMillis());
			}catch(Throwable e){
				ErrorHandler.handleException(e);
			}
			
			final JSONObject newPayloadRef = payload;

			Gdx.app.postRunnable(new Runnable() {
				public void run() {
					
					msgsQueue.add(newPayloadRef);
					
					try{
						newPayloadRef.put("MESSAGE_ARRIVED_TIME_NEW", System.currentTimeMillis());
					}catch(Throwable e){
						ErrorHandler.handleException(e);
					}
					
					boolean processing = false;
					try{
						processing = newPayloadRef.getBoolean(PROCESSING);
					}catch(Throwable e){
						ErrorHandler.handleException(e);
					}

					// A message is handled at once only when it is alone in the queue and not yet
					// started. Otherwise it waits until processSecondMsg reaches it.
					if (msgsQueue.size() == 1 && !processing) {
						processFrontMessage();
					} else if (msgsQueue.size() > 1) {
						
						try{
							JSONObject topObject = msgsQueue.get(0);
							
							long lastdata = topObject.getLong("MESSAGE_ARRIVED_TIME_NEW");
							
							long current = newPayloadRef.getLong("MESSAGE_ARRIVED_TIME_NEW");
							
							// Example: the head was stamped at 10000 and resumedTime is 0, so the
							// start is 10000. A message arriving at 46000 gives 36000, which is
							// more than 35000, so the player is removed. If resumedTime were
							// 30000, the wait would be measured from 30000 instead.
							if((resumedTime >= lastdata && (current - resumedTime) > 35000) || (resumedTime < lastdata && (current - lastdata) > 35000)){
								dequeueMsgsQueue();
								playingScreen.setChipsToZero = true;
								playingScreen.getOutOfGame("UNKNOWN ERROR", "Your Internet connection is Intermittent. \nWe cannot continue your multiplayer game." , false);
								playingScreen.needExitDialog = false;
								playingScreen.disconnectToGameServer(true);
								playingScreen.actionToTake = null;
								playingScreen.disconnectedDueToNetworkIssue = true;
								return;
							}
							
						}catch(Throwable e){
							ErrorHandler.handleException(e);
						}
						
					}

				}

			});

		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
	}

	public boolean isValid(String msg) {
		return true;
	}

	/**
	 * Does nothing when the queue is empty or the head has already started. In most branches the
	 * head stays queued after the table update, and processSecondMsg moves on later.
	 */
	public void processFrontMessage() {
		try {
			if (msgsQueue.size() > 0) {

				JSONObject top = msgsQueue.get(0);

				boolean processing = false;
				try{
					processing = top.getBoolean(PROCESSING);
				}catch(Throwable e){
					ErrorHandler.handleException(e);
				}

				if (processing) {
					return;
				}

				// Marks the head as started and restarts its stall clock before any table work, so
				// a slow update does not count toward the 35-second limit.
				top.put(PROCESSING, true);

				top.put("MESSAGE_ARRIVED_TIME_NEW", System.currentTimeMillis());
				
				JSONObject topOpLastMove = top.getJSONObject("OP_LAST_MOVE");

				JSONArray players = topOpLastMove.getJSONObject(
						"OP_GAME_STATE_DATA").getJSONObject("poker")
						.getJSONArray("players");

				JSONArray new_players = top.getJSONArray("OP_PLAYING");

				JSONObject table = topOpLastMove.getJSONObject(
						"OP_GAME_STATE_DATA").getJSONObject("poker")
						.getJSONObject("table");

				// Players who are no longer listed in OP_PLAYING are removed before the rest are
				// updated from the game-state player data.
				updater.removeDroppedPlayers(new_players);

				updater.updatePlayers(players, new_players);

				String actionToTake = topOpLastMove.getString("OP_ACTION");

				try {
					WAIT_TIME_FOR_MSGS = top.getJSONObject("OP_LAST_MOVE")
							.getJSONObject("OP_GAME_STATE_DATA")
							.getJSONObject("poker")
							.getInt("WAIT_TIME_FOR_MSGS");
				} catch (Exception e) {
					WAIT_TIME_FOR_MSGS = 15000;
					ErrorHandler.handleException(e);
				}

				WAIT_TIME_FOR_MSGS = WAIT_TIME_FOR_MSGS / 1000;

				// Checked before the action, so a finished tournament stops the timers and
				// returns. The head is left in the queue, marked as started.
				if (playingScreen.game.gameParameters.gameType == GameType.TOURNAMENT
						&& playingScreen.tournamentHasToBeFinished()) {

					playingScreen.finishTournament();

					PlayingScreen
							.changeGameState(PlayingScreen.WAITSTATE, 0f);

					try {
						playingScreen.actionToTake = null;
						playingScreen.pokerTable.getTimer().stop();
						playingScreen.pokerTable.getTimer().setCallBack(null);
					} catch (Exception e) {
						ErrorHandler.handleException(e);
					}

					return;
				}

				if (actionToTake.equals(ops[READY_EXPECT])) {

					playingScreen.actionToTake = null;
					playingScreen.pokerTable.getTimer().stop();
					playingScreen.pokerTable.getTimer().setCallBack(null);

					waitForNewGame = false;
					shouldShowGameWhileWaiting = false;

					// READY is answered only when nothing newer is waiting behind this message.
					// The reply carries this player's chips and highest worth.
					if (msgsQueue.size() == 1) {
						sendClientMoveMsg(msgsQueue.get(0), ops[READY_EXPECT]);
					}

					updater.resetGame();

				} else if (actionToTake.equals(ops[DEAL])) {

					// Each DEAL starts a new hand on screen. Exceptions from resetGame are handled
					// and the deal continues.
					playingScreen.shouldReset = true;
					try{
						playingScreen.resetGame();
					}catch(Throwable e){
						ErrorHandler.handleException(e);
					}
					// Set again after resetGame so the flag is true whatever resetGame did with
					// it.
					playingScreen.shouldReset = true;

					if (playingScreen.game.gameParameters.gameType == GameType.TOURNAMENT && !tournamentTimerStarted) {
						// tournament end task is scheduled 7 seconds early
						int t = (playingScreen.game.gameParameters.pinfo.tournamentInfo.tournamentTime - 7);
						playingScreen.tournamentTimer.scheduleTask(playingScreen.endTournamentTask, t);
						// The start time is moved back by the same 7 seconds as the early end
						// task. Example: a tournamentTime of 600 schedules the task at 593.
						playingScreen.sysmillis = System.currentTimeMillis() - 7000;
						tournamentTimerStarted = true;
						playingScreen.waitforplayers.setVisible(false);
						playingScreen.waitforplayers.remove();
						playingScreen.waitforplayers = null;
					}

					try {
						// In an invited cash game, the waiting-for-friends overlay is removed when
						// the first deal arrives.
						if (game.gameParameters.gameType != GameType.TOURNAMENT
								&& playingScreen.waitforplayers != null
								&& playingScreen.invited) {
							playingScreen.waitforplayers.setVisible(false);
							playingScreen.waitforplayers.remove();
							playingScreen.waitforplayers = null;
						}
					} catch (Throwable r) {
						// ignored
					}

					playingScreen.actionToTake = null;
					playingScreen.pokerTable.getTimer().stop();
					playingScreen.pokerTable.getTimer().setCallBack(null);

					updater.updateScores(players, new_players);

					// Join-during-a-hand path, repeated for FLOP, TURN, RIVER and ACTION: the
					// first message draws the full table from the server state and clears
					// shouldShowGameWhileWaiting. Later messages in that hand are dropped while
					// the wait text is shown. If the state cannot be applied, the table is rebuilt
					// and the head is left in the queue.
					if (waitForNewGame && shouldShowGameWhileWaiting) {

						if (shouldShowGameWhileWaiting) {

							boolean updated = updater.updateGameState(table,
									players, new_players);

							if (!updated) {

								playingScreen.cleanuptableOnError();
								playingScreen.initTableOnError();
								PlayingScreen.changeGameState(
										PlayingScreen.RESETGAME, 0f);

								return;
							}

							shouldShowGameWhileWaiting = false;

						}

						playingScreen.setActionString(waittillnextgame);

						dequeueMsgsQueue();

					} else {

						// Normal play: the previous round's bets are collected before the new
						// cards are dealt.
						updater.throwPlayersBet(new_players, players);

						updater.dealcards(table, players, new_players);

					}

				} else if (actionToTake.equals(ops[FLOP])) {

					playingScreen.shouldReset = true;
					playingScreen.actionToTake = null;
					playingScreen.pokerTable.getTimer().stop();
					playingScreen.pokerTable.getTimer().setCallBack(null);

					if (waitForNewGame && shouldShowGameWhileWaiting) {

						if (shouldShowGameWhileWaiting) {

							boolean updated = updater.updateGameState(table,
									players, new_players);

							if (!updated) {

								playingScreen.cleanuptableOnError();
								playingScreen.initTableOnError();
								PlayingScreen.changeGameState(
										PlayingScreen.RESETGAME, 0f);

								return;
							}

							shouldShowGameWhileWaiting = false;

						}

						playingScreen.setActionString(waittillnextgame);

						dequeueMsgsQueue();

					} else {

						updater.dealFlopCards(table);

					}

				} else if (actionToTake.equals(ops[TURN])) {

					playingScreen.shouldReset = true;
					playingScreen.actionToTake = null;
					playingScreen.pokerTable.getTimer().stop();
					playingScreen.pokerTable.getTimer().setCallBack(null);

					if (waitForNewGame && shouldShowGameWhileWaiting) {

						if (shouldShowGameWhileWaiting) {

							boolean updated = updater.updateGameState(table,
									players, new_players);

							if (!updated) {

								playingScreen.cleanuptableOnError();
								playingScreen.initTableOnError();
								PlayingScreen.changeGameState(
										PlayingScreen.RESETGAME, 0f);

								return;
							}

							shouldShowGameWhileWaiting = false;

						}

						playingScreen.setActionString(waittillnextgame);

						dequeueMsgsQueue();

					} else {

						updater.dealTurnCard(table);

					}

				} else if (actionToTake.equals(ops[RIVER])) {

					playingScreen.shouldReset = true;
					playingScreen.actionToTake = null;
					playingScreen.pokerTable.getTimer().stop();
					playingScreen.pokerTable.getTimer().setCallBack(null);

					if (waitForNewGame && shouldShowGameWhileWaiting) {

						if (shouldShowGameWhileWaiting) {

							boolean updated = updater.updateGameState(table,
									players, new_players);

							if (!updated) {

								playingScreen.cleanuptableOnError();
								playingScreen.initTableOnError();
								PlayingScreen.changeGameState(
										PlayingScreen.RESETGAME, 0f);

								return;
							}

							shouldShowGameWhileWaiting = false;

						}

						playingScreen.setActionString(waittillnextgame);

						dequeueMsgsQueue();

					} else {

						updater.dealRiverCard(table);

					}

				} else if (actionToTake.equals(ops[ACTION])) {

					playingScreen.shouldReset = true;
					playingScreen.actionToTake = null;
					playingScreen.pokerTable.getTimer().stop();
					playingScreen.pokerTable.getTimer().setCallBack(null);

					// An ACTION that arrives before this client's deal has finished is skipped by
					// moving straight to the next message.
					if (!updater.dealDone && !waitForNewGame) {
						processSecondMsg();
					} else if (waitForNewGame && shouldShowGameWhileWaiting) {

						if (shouldShowGameWhileWaiting) {

							boolean updated = updater.updateGameState(table,
									players, new_players);

							if (!updated) {

								playingScreen.cleanuptableOnError();
								playingScreen.initTableOnError();
								PlayingScreen.changeGameState(
										PlayingScreen.RESETGAME, 0f);

								return;
							}

							shouldShowGameWhileWaiting = false;

							// While waiting, the action is still passed to takeAction with false
							// after the full state is drawn. During play it is passed with true.
							updater.takeAction(top, false);

						}

						playingScreen.setActionString(waittillnextgame);

						dequeueMsgsQueue();

					} else {
						updater.takeAction(top, true);
					}

				} else if (actionToTake.equals(ops[RESULT])) {

					playingScreen.shouldReset = true;
					playingScreen.actionToTake = null;
					playingScreen.pokerTable.getTimer().stop();
					playingScreen.pokerTable.getTimer().setCallBack(null);

					if (!updater.dealDone && !waitForNewGame) {
						processSecondMsg();
					} else if (waitForNewGame && shouldShowGameWhileWaiting) {
						dequeueMsgsQueue();
					} else {
						updater.updateLastMove(top, true);
					}

				} else if (actionToTake.equals(ops[MID_RESULT])) {

					playingScreen.shouldReset = true;
					playingScreen.actionToTake = null;
					playingScreen.pokerTable.getTimer().stop();
					playingScreen.pokerTable.getTimer().setCallBack(null);

					if (!updater.dealDone && !waitForNewGame) {
						processSecondMsg();
					} else if (waitForNewGame && shouldShowGameWhileWaiting) {
						dequeueMsgsQueue();
					} else {
						updater.announceMidResult(top);
					}

				} else {
					// An OP_ACTION that matches no known step is skipped.
					processSecondMsg();
				}
			}
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
	}

	public static String friendswaitforplayers1 = "WAITING FOR YOUR FRIENDS TO JOIN.";

	public static String friendswaitforplayers2 = "WAITING FOR YOUR FRIENDS TO JOIN..";

	public static String friendswaitforplayers3 = "WAITING FOR YOUR FRIENDS TO JOIN...";

	public static String waitforplayers1 = "PLEASE WAIT FOR OTHER PLAYERS TO JOIN.";

	public static String waitforplayers2 = "PLEASE WAIT FOR OTHER PLAYERS TO JOIN..";

	public static String waitforplayers3 = "PLEASE WAIT FOR OTHER PLAYERS TO JOIN...";

	/**
	 * Text shown while this client watches a hand it joined partway through.
	 */
	public static String waittillnextgame = "PLEASE WAIT TILL THE NEXT HAND...";

	/**
	 * Closes the action panels and sends the move like sendActions does. It does not record
	 * userActionToCompare and does not advance the queue.
	 */
	public void sendActionsDumb(UserAction ua) {
		try {
			playingScreen.actionsAllowed = null;
			playingScreen.pokerTable.getYourPlayer().acted = true;
			playingScreen.pokerTable.getYourPlayer().stopPlayerWait();

			updater.closePanels();

			if (msgsQueue.size() == 1) {
				userAction = ua;
				sendClientMoveMsg(msgsQueue.get(0), ops[ACTION]);
			}

		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
	}

	public void sendActions(UserAction ua) {
		sendActions(ua, false);
	}

	/**
	 * The move is sent only when the prompting message is the only one queued. If newer server
	 * messages have arrived, nothing is sent. The queue moves on in either case, and
	 * tournamentEntry is sent as the TE flag.
	 */
	public void sendActions(UserAction ua, final boolean tournamentEntry) {
		try {
			playingScreen.actionsAllowed = null;
			playingScreen.pokerTable.getYourPlayer().acted = true;
			playingScreen.pokerTable.getYourPlayer().stopPlayerWait();

			updater.closePanels();

			playingScreen.userActionToCompare = ua;

			if (msgsQueue.size() == 1) {
				userAction = ua;
				sendClientMoveMsg(msgsQueue.get(0), ops[ACTION], tournamentEntry);
			}

			processSecondMsg();

		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
	}

	/**
	 * Removing the head restarts the stall clock of every message still waiting, so the 35-second
	 * check measures from this moment. On an empty queue it does nothing.
	 */
	public void dequeueMsgsQueue() {
		if (msgsQueue.size() > 0) {
			msgsQueue.remove(0);
		}
		try{
			for(JSONObject msg : msgsQueue){
				msg.put("MESSAGE_ARRIVED_TIME_NEW", System.currentTimeMillis());
			}
		}catch(Throwable e){
			ErrorHandler.handleException(e);
		}
	}

	/**
	 * The next message is handled on a later render-thread run rather than by direct recursion.
	 * Returns true only if a message remains.
	 */
	public boolean processSecondMsg() {

		dequeueMsgsQueue();

		if (msgsQueue.size() > 0) {
			Gdx.app.postRunnable(new Runnable() {
				public void run() {
					processFrontMessage();
				}

			});

			return true;
		}

		return false;

	}

	/**
	 * If OP_TOKEN or OP_PACKETID is missing, -1 is sent in its place. Example: packet 42 with
	 * token 7 is sent as OP_ACK_CLIENT@@@{ "OP_PACKETID" : "42_ACK","OP_TOKEN" : 7,"OP_TOKEN_NAME"
	 * : followed by the rdsid and a closing brace.
	 */
	public void sendAck(JSONObject payload) {

		int opToken = -1;

		try {
			opToken = payload.getInt("OP_TOKEN");
		} catch (Exception e) {

		}

		int opPacketID = -1;

		try {
			opPacketID = payload.getInt("OP_PACKETID");
		} catch (Exception e) {

		}

		String op = "OP_ACK_CLIENT@@@{ \"OP_PACKETID\" : \""
				+ opPacketID
				+ "_ACK\",";

		op = op
				+ "\"OP_TOKEN\" : "
				+ opToken + ",";

		op = op
				+ "\"OP_TOKEN_NAME\" : "
				+ game.gameParameters.pinfo.rdsid + "}";

		try {
			ch.send(RemoteGameServer.encodeString(op));
			// The sequence id advances only after a send that did not throw. Every send method in
			// this class follows the same pattern.
			SequenceIdGenerator.generateNextId();
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}

	}

	public void sendClientMoveMsg(JSONObject payload, String action) {
		sendClientMoveMsg(payload, action, false);

	}

	/**
	 * Builds an OP_MOVE_CLIENT string whose packet id ends in "_MOVE". ACTION moves add an
	 * ACTION_PAYLOAD with TE, ACTION, BETAMOUNT and ALLIN taken from userAction. READY moves add
	 * SCORE and HIGHESTWORTH.
	 */
	public void sendClientMoveMsg(JSONObject payload, String action, boolean te) {

		try {

			int opToken = -1;

			try {
				opToken = payload.getInt("OP_TOKEN");
			} catch (Exception e) {

			}

			int opPacketID = -1;

			try {
				opPacketID = payload.getInt("OP_PACKETID");
			} catch (Exception e) {

			}

			String op = "OP_MOVE_CLIENT@@@{ \"OP_PACKETID\" : \""
					+ opPacketID
					+ "_MOVE\",";

			op = op
					+ "\"OP_TOKEN\" : "
					+ opToken + ",";

			op = op + "\"OP_ACTION\" : \"" + action
					+ "\"";

			if (action.equals(ops[ACTION])) {

				try {

					String tokenName = payload.getString("OP_TOKEN_NAME");

					// An ACTION is sent only when the prompting message names this player's rdsid.
					// If the name is missing, the exception is swallowed and the move is sent
					// anyway.
					if (!tokenName.equals(game.gameParameters.pinfo.rdsid)) {
						return;
					}

				} catch (JSONException e) {

				}

				op = op + ",";

				JSONObject betPayload = new JSONObject();

				try{
					betPayload.put("TE", te);
				}catch(JSONException e){

				}

				try {
					betPayload.put("ACTION", userAction.action);
				} catch (JSONException e) {

				}

				try {
					betPayload.put("BETAMOUNT", userAction.bet);
				} catch (JSONException e) {

				}

				try {
					betPayload.put("ALLIN", userAction.allIn);
				} catch (JSONException e) {

				}

				op = op + "\"ACTION_PAYLOAD\":" + betPayload.toString();

			} else if (action.equals(ops[READY_EXPECT])) {

				op = op
						+ ",\"SCORE\":"
						+ playingScreen.pokerTable.getYourPlayer().getChips();

				op = op + ",\"HIGHESTWORTH\":"
						+ playingScreen.pokerTable.getYourPlayer().getHighestWorth();

			}

			op = op + "}";

			try {
				ch.send(RemoteGameServer.encodeString(op));
				SequenceIdGenerator.generateNextId();
			} catch (Exception e) {
				ErrorHandler.handleException(e);
			}

		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}

	}
	
	/**
	 * Built with JSONObject so the text is escaped. Because the sender is set to the dealer
	 * marker, receivers show it as a dealer message.
	 */
	public void sendWelcomeChatMessage(String message){
		try {

			JSONObject messagePayload = new JSONObject();

				messagePayload.put("OP_ACTION", "CHAT");
				messagePayload.put("OP_CHAT_MESSAGE", message);
				messagePayload.put("OP_CHAT_SENDER", chat_sender_dealer);

			String op = "OP_CHAT_CLIENT@@@" + messagePayload.toString();

			try {
				ch.send(RemoteGameServer.encodeString(op));
				SequenceIdGenerator.generateNextId();
			} catch (Exception e) {
				ErrorHandler.handleException(e);
			}

		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
	}

	public void sendChatMessage(String message) {
		try {

			// the message is quoted so that it cannot break the JSON payload
			String op = "OP_CHAT_CLIENT@@@{ \"OP_ACTION\" : \"CHAT\", \"OP_CHAT_MESSAGE\" : "
					+ JSONObject.quote(message) + ",";

			op = op
					+ " \"OP_CHAT_SENDER\" : \""
					+ playingScreen.pokerTable.getYourPlayer().player_rds_id
					+ "\" }";

			try {
				ch.send(RemoteGameServer.encodeString(op));
				SequenceIdGenerator.generateNextId();
			} catch (Exception e) {
				ErrorHandler.handleException(e);
			}

		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
	}
	
	/**
	 * Gifts use the poker-face op with id -1. The sender field packs from###to###toAll###giftId,
	 * for example "a###b###0###3", and processPokerFaceMessage reads it back in that order.
	 */
	public void sendGameGiftMessage(boolean toAll, int giftId, String to){
		try {

			String from = playingScreen.pokerTable.getYourPlayer().player_rds_id;
			
			String op = "OP_POKER_FACE_CLIENT@@@{ \"OP_ACTION\" : \"POKERFACE\", \"OP_POKERFACE_ID\" : " + (-1)
					+ ",";

			op = op
					+ " \"OP_POKERFACE_SENDER\" : \""
					+ (from + "###" + to + "###" + (toAll ? 1 : 0) + "###" + giftId)
					+ "\" }";

			try {
				ch.send(RemoteGameServer.encodeString(op));
				SequenceIdGenerator.generateNextId();
			} catch (Exception e) {
				ErrorHandler.handleException(e);
			}

		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
	}

	public void sendPokerFaceMessage(int pokerfaceId) {
		try {

			String op = "OP_POKER_FACE_CLIENT@@@{ \"OP_ACTION\" : \"POKERFACE\", \"OP_POKERFACE_ID\" : "
					+ pokerfaceId + ",";

			op = op
					+ " \"OP_POKERFACE_SENDER\" : \""
					+ playingScreen.pokerTable.getYourPlayer().player_rds_id
					+ "\" }";

			try {
				ch.send(RemoteGameServer.encodeString(op));
				SequenceIdGenerator.generateNextId();
			} catch (Exception e) {
				ErrorHandler.handleException(e);
			}

		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
	}

	/**
	 * Returns the name of the first seated player whose id matches. Returns "Guest" if no player
	 * matches or if the lookup throws, for example on a null id.
	 */
	public String getPlayerName(String player_rds_id) {

		try {
			for (Player p : playingScreen.pokerTable.getPlayers()) {
				if (p != null && player_rds_id.equals(p.player_rds_id)) {
					return p.player_name;
				}
			}
		} catch (Exception e) {

		}

		return "Guest";
	}

	/**
	 * Runs on the render thread. A message without a sender or text is dropped. Dealer messages
	 * are always shown. This player's own messages are not shown again, and other players'
	 * messages appear as a bubble and in the chat list.
	 */
	public void processChatMessage(String json) {

		JSONObject messageobject = null;

		try {
			messageobject = new JSONObject(json);

			String sender = null;
			try {
				sender = messageobject.getString("OP_CHAT_SENDER");
			} catch (Exception e) {
				ErrorHandler.handleException(e);
			}

			String message = null;

			try {
				message = messageobject.getString("OP_CHAT_MESSAGE");
			} catch (Exception e) {

				ErrorHandler.handleException(e);
			}

			if (sender == null || message == null) {
				return;
			}
			
			if(sender.equals(chat_sender_dealer)){
				playingScreen.showDealerMessage(message);
				return;
			}

			if (!sender.equals(playingScreen.pokerTable.getYourPlayer().player_rds_id)) {

				playingScreen.showChatBubble(updater.getPlayerForName(sender), message);

				playingScreen.game.gameParameters
						.chatListener.addChat(getPlayerName(sender), message);

			}

		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
	}

	public void processPokerFaceMessage(String json) {

		JSONObject messageobject = null;

		try {
			messageobject = new JSONObject(json);

			String sender = null;
			try {
				sender = messageobject.getString("OP_POKERFACE_SENDER");
			} catch (Exception e) {
				ErrorHandler.handleException(e);
			}

			int pokerfaceId = -1;

			try {
				pokerfaceId = messageobject.getInt("OP_POKERFACE_ID");
			} catch (Exception e) {

				ErrorHandler.handleException(e);
			}

			if (sender == null) {
				return;
			}

			// Ids 0 to 8 show a face on the sender's seat, except for the player's own faces. An
			// id of -1 is a gift, and any other id is ignored. A missing id stays -1, so it is
			// handled as a gift.
			if (pokerfaceId >= 0 && pokerfaceId <= 8) {

				if (!sender
						.equals(playingScreen.pokerTable.getYourPlayer().player_rds_id)) {
					updater.getPlayerForName(sender).showPokerFace(pokerfaceId);
				}

			} else if (pokerfaceId == -1) {
				
				try{
					
					// gift message: from###to###toAll###giftId
					String[] details = sender.split("###");
					
					// Anything that does not split into exactly four parts is ignored. Gifts sent
					// by this player are skipped.
					if(details.length == 4){
						String from = details[0];
						if(!from.equals(playingScreen.pokerTable.getYourPlayer().player_rds_id)){
							String to = details[1];
							boolean toAll = Integer.valueOf(details[2]) == 1;
							int giftId = Integer.valueOf(details[3]);
							
							if(toAll){
								playingScreen.anims.moveGiftToAll(updater.getPlayerForName(from), giftId);
							}else{
								playingScreen.anims.moveGift(updater.getPlayerForName(from), updater.getPlayerForName(to), giftId);
							}
							
						}
					}
					
				}catch(Throwable e){
					ErrorHandler.handleException(e);
				}
				
			}

		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
	}
	
	/**
	 * Reacts only to the game-server connection. If the client did not start the disconnect, the
	 * network-error exit is shown once. If the client did start it and the hand has ended, the
	 * platform layer is notified instead.
	 */
	public boolean disconnected(final RemoteGameServer gs, String reason,
			String details) {

		Gdx.app.postRunnable(new Runnable() {
			public void run() {
				
				if (gs.serverType == GameServer.GAME_SERVER) {
					if (!playingScreen.disconnectedDueToNetworkIssue && !playingScreen.disconnectionStarted) {
						playingScreen.disconnectedDueToNetworkIssue = true;
						playingScreen.setChipsToZero = true;
						playingScreen.getOutOfGame("NETWORK ERROR",
								"You are disconnected from server. \nCould be Network glitch or Server update in progress. \nPlease try again. \nAll your bet amounts are given back.", false);
						playingScreen.needExitDialog = false;
					}

					if (playingScreen.disconnectionStarted
							&& playingScreen.currentGameEnded) {
						playingScreen.game.platFormSpecific.hidePD();
						playingScreen.game.platFormSpecific
								.disconnectedCurrentGame();
					}

				}
			}
		});

		return false;
	}

	public boolean connected(RemoteGameServer gs,
			RemoteGameServer.SimpleCallbacks simpleCallbacks) {
		return false;
	}

	public boolean connectionFailed(RemoteGameServer gs, String reason,
			String details) {
		return false;
	}

	public boolean rawResponse(String response) {
		return false;
	}

	public boolean rawRequest(String request) {
		return false;
	}

	/**
	 * Handles only the OP_SYNC_TIME and OP_PKR_BLOCK_SEAT replies, on the render thread. Any other
	 * op is ignored, and the method always returns true.
	 */
	public boolean responseJSON(final JSONObject jsonobj) {
		Gdx.app.postRunnable(new Runnable() {
			public void run() {
				try {		
					if (jsonobj.getString("op").equals("OP_SYNC_TIME")) {
						try{
							synctime_client_receivedtime = System.currentTimeMillis();
							if ("OP_SYNC_TIME".equals(jsonobj.getString("op"))) {
								if(jsonobj.getInt("status") == 0) {
									server_senttime = jsonobj.getLong("server_time");
								}
							}
							
							// The midpoint of send and receive is taken as the moment the server
							// stamped its reply. Example: sent at 1000 and received at 1200 gives
							// 1100.
							time_at_client_when_server_sent_msg = (synctime_client_receivedtime + synctime_client_senttime)/2L;
						}catch(Throwable e){
							synctime_client_senttime = 1;
							synctime_client_receivedtime = 1;
							server_senttime = 1;
							time_at_client_when_server_sent_msg = 1;
							ErrorHandler.handleException(e);
						}
					} else if (jsonobj.getString("op").equals("OP_PKR_BLOCK_SEAT")) {
						try{
							// Seat-block replies are ignored while the app is paused. Status 0
							// sends the room details, but only for invited games. Any other status
							// reports the failure with the score, timestamp and server message
							// from the reply.
							if(!Assets.activityPaused){
								if(jsonobj.getInt("status") == 0) {
									if(game.gameParameters.invited){
										game.sendGameRoomDetails(game.gameParameters.opponentName,
												game.gameParameters.opponentDisplayName,
												game.gameParameters.opponentImgurl,
												game.gameParameters.reqid);
									}
								} else {
									game.blockSeatFailed(game.gameParameters.opponentName,
											game.gameParameters.opponentDisplayName,
											game.gameParameters.opponentImgurl,
											game.gameParameters.reqid,
											jsonobj.getDouble("OP_SCORE"), jsonobj.getLong("TIMESTAMP"), (ServerMessage)jsonobj.get("SERVER_MESSAGE"));
								}
							}
						}catch(Throwable e){
							ErrorHandler.handleException(e);
						}
					}
				}catch(Throwable e){
					ErrorHandler.handleException(e);
				}
			}
		});

		return true;
	}

	public void messageSendingFailed(String msg) {
	}

	public boolean chatMessageSent(JSONObject jsonobj) {
		return false;
	}
	
	/**
	 * Stores the channel used by the send methods, records its name in the game parameters and
	 * makes this object the channel listener's callback. It then opens chat and, for an invited
	 * game, sends the accept request.
	 */
	public boolean joinedChannel(ClientChannel channel,
			RemoteChannelListener channelListener) {

		try {
			
			this.ch = channel;

			game.gameParameters.channelName = channel.getName();

			channelListener.setCallback(this);
			
			playingScreen.game.gameParameters.chatListener.setChatSenderCallback(playingScreen);

			playingScreen.game.gameParameters.chatListener.showChatBox();

			playingScreen.game.setCommunicatingServerCallback();

			if (playingScreen.game.gameParameters.invited) {
				playingScreen.game.sendGameAcceptRequest(
						playingScreen.game.gameParameters.opponentName,
						game.gameParameters.opponentDisplayName,
						game.gameParameters.opponentImgurl,
						playingScreen.game.gameParameters.reqid, true);
			}
		}catch(Throwable e){
			ErrorHandler.handleException(e);
		}
		return false;
	}

	public boolean chatMessageReceived(JSONObject jsonobj) {
		return false;
	}

	public GameBank getGameBank() {
		return game.gameParameters.scoreListener.getGameBank();
	}

	public boolean gameCreated(JSONObject jsonobj) {
		return false;
	}

	@Override
	public boolean gameStateSynched(JSONObject jsonobj, ServerMessage message) {
		return false;
	}

	@Override
	public boolean gameCompleted(JSONObject jsonobj) {
		return false;
	}

	@Override
	public boolean errorOccured(String errormsg) {
		return false;
	}

	@Override
	public boolean gameRoomDetailsSent(JSONObject jsonobj) {
		return true;
	}

	@Override
	public boolean gameResigned(JSONObject jsonobj) {
		return false;
	}

	@Override
	public boolean sessionSynced(JSONObject jsonobj) {
		return false;
	}

	@Override
	public void timedOut(String msgid) {
		try{
			if(!Assets.activityPaused){
				playingScreen.game.sendGameAcceptRequest(
						playingScreen.game.gameParameters.opponentName,
						game.gameParameters.opponentDisplayName,
						game.gameParameters.opponentImgurl,
						playingScreen.game.gameParameters.reqid, false);
			}
		}catch(Throwable e){
			ErrorHandler.handleException(e);
		}
	}

	@Override
	public boolean playerFound(JSONObject jsonobj) {
		return false;
	}

	@Override
	public boolean gameRequestSent(JSONObject jsonobj) {
		return false;
	}

	@Override
	public boolean startGame(JSONObject jsonobj) {
		return false;
	}

	@Override
	public boolean chatSessionReceived(JSONObject jsonobj) {
		return false;
	}
	
	@Override
	public boolean errorOccured(Exception e) {
		return false;
	}
	
	@Override
	public void removedFromChannel() {
		
	}
	
	public void blockASeat(long channelId, double score, ServerMessage sm) {
		try {
			// Appending Math.random to the milliseconds makes repeats unlikely. For example,
			// 123456 and 0.25 give "1234560.25".
			String timestamp = String.valueOf(System.currentTimeMillis()) + String.valueOf(Math.random());
			game.gameParameters.gameServer.blockASeat(game.gameParameters.pinfo.rdsid, game.gameParameters.channelName, timestamp, channelId, score, sm);
		}catch(Throwable e){
			ErrorHandler.handleException(e);
		}
	}
	
	@Override
	public boolean seatBlocked(JSONObject jsonobj) {
		return false;
	}

}
