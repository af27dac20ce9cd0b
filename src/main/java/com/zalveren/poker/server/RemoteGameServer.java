/*
 * Runs the client side of a connection to a remote poker game or chat server through the SGS
 * SimpleClient. Outgoing requests are JSON objects prefixed by an opcode, gzip-compressed as UTF-8
 * and sent by sendRequest. Incoming messages are decoded, parsed into ServerMessage and handed to
 * the GameServerListener callback, on the UI thread when the callback is an Activity. Each tracked
 * request registers a MyTimer in timers and a ClientMessage in the game bank's sending list before
 * it is sent. A reply, a failure status or a timeout later removes both, and requests marked for
 * resending are queued as failed messages for FailedMessagesSender. synchLock guards the client,
 * the timers and the message lists shared by the network thread, the timer thread and the UI
 * thread.
 */
package com.zalveren.poker.server;

import android.app.Activity;

import com.mw.commonutils.MWActivity;
import com.zalveren.poker.PlayerInfo;
import com.zalveren.poker.android.data.ClientMessage;
import com.zalveren.poker.android.data.GameBank;
import com.zalveren.poker.components.Player;
import com.zalveren.poker.utils.BlockSeatParams;
import com.zalveren.poker.utils.ErrorHandler;
import com.zalveren.poker.utils.GameMessage;
import com.zalveren.poker.utils.MyTimer;
import com.zalveren.poker.utils.SequenceIdGenerator;
import com.zalveren.poker.utils.TimeOutTimerTask;
import com.sun.sgs.client.ClientChannel;
import com.sun.sgs.client.ClientChannelListener;
import com.sun.sgs.client.simple.SimpleClient;
import com.sun.sgs.client.simple.SimpleClientListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.PasswordAuthentication;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Properties;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipException;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteGameServer extends GameServer {
	/**
	 * Fallback host and port, returned by getRdsServerHost and getRdsServerPort when reading
	 * serverInfo throws, for example when serverInfo is null.
	 */
	public static final String DEFAULT_HOST = "192.168.2.101";
	public static final String DEFAULT_PORT = "1147";
	public static final String HOST_PROPERTY = "host";
	public static final String PORT_PROPERTY = "port";
	public static final String OPCODE_PROPERTY = "op";
	public static final String OPCODE_GETCHAT = "OP_GET_CHAT";
	public static final String OPCODE_SENDCHAT = "OP_PKR_SEND_CHAT";
	public static final String OPCODE_GAMESTATE = "OP_GAME_STATE";

	/**
	 * Used both to encode outgoing and to decode incoming text, so both directions must use the
	 * same charset.
	 */
	public static final String MESSAGE_CHARSET = "UTF-8";

	RdsServerInfo serverInfo;
	/**
	 * Replaced by a new, not yet logged-in client on every connect and set to null by disconnect.
	 */
	private SimpleClient simpleClient;

	/**
	 * Listener for the most recently joined channel; it is detached when the callback is cleared
	 * or on disconnect, so channel events stop reaching the old callback.
	 */
	public RemoteChannelListener latestChannelListener = null;
	/**
	 * Guards simpleClient, callbacks, timers, serverMessages and the game bank's sending list
	 * against concurrent access from network, timer and UI threads.
	 */
	public Object synchLock;

	/**
	 * Must be set before any tracked send or channel join, because those paths call
	 * callback.getGameBank() or callback.joinedChannel() without a null check.
	 */
	public GameServerListener callback;
	private SimpleCallbacks callbacks;
	/**
	 * Used as the login name, with a connection counter appended for game servers, and to tell
	 * which player in a payload is the other one.
	 */
	final String playerId;

	/**
	 * Compared with GAME_SERVER to choose between the raw JSON reply path and the tracked-request
	 * path in receivedMessage and timerEnded.
	 */
	public int serverType;

	/**
	 * Builds an initial client that is not logged in; connect replaces it before any login
	 * happens.
	 */
	protected RemoteGameServer(String playerId, RdsServerInfo serverInfo,
			int serverType) {
		this.playerId = playerId;
		this.serverInfo = serverInfo;
		this.serverType = serverType;
		synchLock = new Object();

		callbacks = new SimpleCallbacks();
		simpleClient = new SimpleClient(callbacks);
	}

	@Override
	public GameServerListener getCallback() {
		return callback;
	}

	@Override
	public void setCallback(GameServerListener callback) {
		this.callback = callback;

		// Clearing the callback also detaches the channel listener, so channel traffic is not
		// delivered to a listener that has gone away.
		if ((callback == null)) {
			try{
				if(this.latestChannelListener!= null){
					latestChannelListener.setCallback(null);
				}
			}catch(Exception ex){
				ErrorHandler.handleException(ex);
			}
		}

	}

	protected String getRdsServerHost() {
		// Any exception from serverInfo leaves the default in place, but a null returned by
		// getHost is passed on as is.
		String s = DEFAULT_HOST;
		try {
			s = this.serverInfo.getHost();
		} catch (Exception ex) {
		}
		return (s);
	}

	protected String getRdsServerPort() {
		String s = DEFAULT_PORT;
		try {
			s = this.serverInfo.getPort();
		} catch (Exception ex) {
		}
		return (s);
	}

	@Override
	public boolean isConnected() {
		// Reads simpleClient under the lock because connect and disconnect swap or clear it.
		synchronized (this.synchLock) {
			if (simpleClient == null)
				return false;
			else
				return simpleClient.isConnected();
		}
	}

	@Override
	public void connect(String key) throws GameServerException {
		this.connect(key, false);
	}

	/**
	 * Connects to the server given as "host:port" in key, or to the RDS server
	 * if key is empty or malformed.
	 */
	public void connect(String key, boolean isChat) throws GameServerException {
		try {
			synchronized (this.synchLock) {
				if (simpleClient != null && simpleClient.isConnected()) {
					// Marks the old listener as replaced before logging out, so its disconnected
					// event is not forwarded to the callback as a real disconnect.
					callbacks.replaced = true;
					simpleClient.logout(false);
				}
				// A fresh listener and client are built on each call, so state from an earlier
				// session, such as the replaced flag, never carries over.
				callbacks = new SimpleCallbacks();
				simpleClient = new SimpleClient(callbacks);
				if (!(simpleClient.isConnected())) {
					Properties props = new Properties();
					if (key != null && key.length() > 0) {
						try {
							String[] serverInfo = key.split(":");
							if (serverInfo.length == 2) {
								this.connectedToHost = serverInfo[0];
								this.connectedToPort = serverInfo[1];
							} else {
								this.connectedToHost = this.getRdsServerHost();
								this.connectedToPort = this.getRdsServerPort();
							}
						} catch (Throwable t) {
							this.connectedToHost = this.getRdsServerHost();
							this.connectedToPort = this.getRdsServerPort();
							ErrorHandler.handleException(t);
						}
					} else {
						this.connectedToHost = this.getRdsServerHost();
						this.connectedToPort = this.getRdsServerPort();
					}
					props.put(HOST_PROPERTY, this.connectedToHost);
					props.put(PORT_PROPERTY, this.connectedToPort);
					if(isChat){
						props.put("chat", "true");
					}
					simpleClient.login(props);
				}
				// Records the shared connection counter on the listener that is current once login
				// has been started.
				callbacks.connectionId = MWActivity.lastConnectionId;
			}
		} catch (IOException ioe) {
			throw new GameServerException(ioe);
		} catch (Exception e) {
			throw new GameServerException(e);
		}
	}

	@Override
	public void disconnect() throws GameServerException {
		try {
			synchronized (this.synchLock) {
				// Calling disconnect twice is harmless: the second call returns here.
				if (simpleClient == null) {
					return;
				}
				try{
					// The empty catch also covers a null latestChannelListener when no channel was
					// ever joined.
					latestChannelListener.setCallback(null);
				}catch(Exception ex){}
				
				if (simpleClient.isConnected())
					simpleClient.logout(false);
				// With both fields null, isConnected returns false and sendRequest returns without
				// sending until connect is called again.
				simpleClient = null;
				callbacks = null;
			}
		} catch (Exception e) {
			throw new GameServerException(e);
		}
	}

	/**
	 * One instance per connection attempt; it turns SimpleClient events into callback calls and
	 * dispatches incoming messages.
	 */
	public class SimpleCallbacks implements SimpleClientListener {
		public int connectionId = -1;
		// Set when connect replaces this client, so that its logout is not reported.
		boolean replaced;

		@Override
		public PasswordAuthentication getPasswordAuthentication() {
			// Each authentication advances the shared counter. For a game server the counter is
			// appended to the name: with playerId "p7" and the counter going from 4 to 5, the
			// login name becomes "p75". The password is always "guest".
			MWActivity.lastConnectionId += 1;
			String authname = playerId;

			if (serverType == GAME_SERVER) {
				authname += MWActivity.lastConnectionId;
			}

			// Writes to the outer callbacks field, that is, the listener most recently installed
			// by connect, not necessarily this instance.
			callbacks.connectionId = MWActivity.lastConnectionId;

			return new PasswordAuthentication(authname,
					new String("guest").toCharArray());

		}

		@Override
		public void reconnected() {
		}

		@Override
		public void reconnecting() {
		}

		@Override
		public void receivedMessage(ByteBuffer arg0) {
			// Any failure while decoding, parsing or dispatching is logged here and the message is
			// dropped.
			try {
				final String message = decodeString(arg0);
				final ServerMessage serverMessage = ServerMessage
						.parseMessage(message);

				// Game-server replies are passed to the callback as raw JSON. A block-seat reply
				// is first enriched from the BlockSeatParams stored on its pending request, and it
				// is forwarded only if its timer is still registered. A reply that arrives after
				// timerEnded has removed the timer is therefore dropped.
				if (serverType == GAME_SERVER) {

					JSONObject jsonObject = new JSONObject(message);
					if ("OP_PKR_BLOCK_SEAT".equals(serverMessage.getOpCode())) {
						ClientMessage clientMessage = null;
						synchronized (synchLock) {
							clientMessage = removeSendingMessage(serverMessage
									.getMsgid());
						}

						jsonObject.put("TIMESTAMP",
								((BlockSeatParams) clientMessage.customObj).timestamp);
						jsonObject
								.put("OP_SCORE",
										((BlockSeatParams) clientMessage.customObj).opponentScore);
						jsonObject
								.put("SERVER_MESSAGE",
										((BlockSeatParams) clientMessage.customObj).msg);

						if (cancelTimer(serverMessage)) {
							callback.responseJSON(jsonObject);
						}
					} else {
						callback.responseJSON(jsonObject);
					}
				} else {
					synchronized (synchLock) {
						// Caps the history: when 26 messages are held, one is removed before
						// adding, so the list never grows past 26.
						if (serverMessages.size() > 25) {
							serverMessages.remove(0);
						}

						serverMessages.add(serverMessage);
					}

					// A nonzero status hands the reply to the failure path, which may queue the
					// request for resending.
					if (serverMessage.getStatus() != 0) {
						sendingMessageFailed(serverMessage);
					} else {

						ClientMessage clientMessage = null;
						synchronized (synchLock) {
							clientMessage = removeSendingMessage(serverMessage
									.getMsgid());
						}
						// Replies to requests sent from the background only stop the timer and
						// notify the resending sender; they are never dispatched to the UI.
						if ((clientMessage != null)
								&& clientMessage.fromBackground) {
							cancelTimer(serverMessage);
							if (failedMessagesSender != null) {
								failedMessagesSender.sentSuccessfully();
							}
						} else if (cancelTimer(serverMessage)
								|| "OP_GAME_STATE"
										.equalsIgnoreCase(serverMessage
												.getOpCode())) {
							if (callback != null) {
								// Dispatch happens only for Activity callbacks, and it is posted
								// to the UI thread because the listener methods update the
								// interface.
								if (callback instanceof Activity) {
									serverMessage.processed = true;

									Activity activity = (Activity) callback;

									activity.runOnUiThread(new Runnable() {
										public void run() {
											try {
												// Checked again on the UI thread because the
												// callback can be cleared between posting and
												// running.
												if (callback != null) {
													// A payload whose status is not 0, or has no status,
													// throws here, skips the opcode dispatch and is
													// reported through errorOccured.
													parseStatus(serverMessage
															.getPayload());
													if ("OP_PKR_GET_CHAT"
															.equalsIgnoreCase(serverMessage
																	.getOpCode())) {
														callback.chatSessionReceived(serverMessage
																.getPayload());
													} else if ("OP_PKR_SEND_CHAT"
															.equalsIgnoreCase(serverMessage
																	.getOpCode())) {
														callback.chatMessageSent(serverMessage
																.getPayload());
													} else if ("OP_PKR_START_GAME"
															.equalsIgnoreCase(serverMessage
																	.getOpCode())) {
														callback.gameRequestSent(serverMessage
																.getPayload());
													} else if ("OP_PKR_GAME_STARTED"
															.equalsIgnoreCase(serverMessage
																	.getOpCode())) {
														callback.startGame(serverMessage
																.getPayload());
													} else if ("OP_PKR_GAME_ROOM_DETAILS"
															.equalsIgnoreCase(serverMessage
																	.getOpCode())) {
														callback.gameRoomDetailsSent(serverMessage
																.getPayload());
													} else if (OPCODE_GAMESTATE
															.equalsIgnoreCase(serverMessage
																	.getOpCode())) {
														// When the callback reports the game state as not
														// synchronised, a notification GameMessage is built
														// and added to the bank, unless the bank already
														// lists its id.
														if (!callback
																.gameStateSynched(
																		serverMessage
																				.getPayload(),
																		serverMessage)) {
															GameBank gameBank = callback
																	.getGameBank();
															GameMessage message = parseServerMessage(
																	gameBank,
																	serverMessage
																			.getPayload());
															if (!gameBank.msgIdList
																	.contains(message
																			.getMsgId())) {
																gameBank.addMessage(message);
															}
														}
													}
												}
											} catch (Exception ex) {
												ErrorHandler.handleException(ex);
												if (callback != null) {
													callback.errorOccured(ex);
												}
											} catch (Throwable th) {
												ErrorHandler
														.handleException(th);
											}
										}
									});

								}
							}
						}
					}

				}
			} catch (Throwable ex) {
				ErrorHandler.handleException(ex);
			}

		}

		@Override
		public void loggedIn() {
			if (callback != null) {
				// Passes this listener so the receiver can tell which connection attempt logged
				// in.
				callback.connected(RemoteGameServer.this, this);
			}

		}

		@Override
		public void loginFailed(String arg0) {
			if (callback != null) {
				// Reports the failed target as "host:port", built from the values chosen in
				// connect.
				callback.connectionFailed(RemoteGameServer.this, arg0,
						connectedToHost + ":" + connectedToPort);
			}

		}

		@Override
		public void disconnected(boolean arg0, String arg1) {
			// Logouts caused by connect replacing the client are suppressed; every other
			// disconnect reaches the callback.
			if (callback != null && !replaced) {
				callback.disconnected(RemoteGameServer.this, arg1,
						connectedToHost + ":" + connectedToPort);
			}

		}

		@Override
		public ClientChannelListener joinedChannel(ClientChannel arg0) {
			// The returned listener receives the channel's messages, and it is also kept so it can
			// be detached later. callback must not be null here.
			latestChannelListener = new RemoteChannelListener(arg0);
			callback.joinedChannel(arg0, latestChannelListener);
			
			return latestChannelListener;
		}

	}

	/**
	 * Null or empty text is sent as a single space, so the payload is never empty. The gzip stream
	 * must be closed before toByteArray so the trailer is written. On any error an empty buffer is
	 * returned.
	 */
	protected static ByteBuffer encodeString(String message) {
		ByteArrayOutputStream baos = null;
		GZIPOutputStream gzip = null;
		String toSend;
		try {
			if (message == null || message.length() == 0) {
				toSend = " ";
			} else {
				toSend = message;
			}
			// outgoing data
			baos = new ByteArrayOutputStream();
			gzip = new GZIPOutputStream(baos);
			gzip.write(toSend.getBytes(MESSAGE_CHARSET));
			gzip.flush();
			gzip.close();
			return (ByteBuffer.wrap(baos.toByteArray()));
		} catch (Exception ex) {
			ErrorHandler.handleException(ex);
		} finally {
			try {
				baos.close();
			} catch (Exception exx) {
			}
			try {
				gzip.close();
			} catch (Exception exx) {
			}
		}

		return (ByteBuffer.wrap(new byte[0]));
	}

	/**
	 * Consumes the buffer's remaining bytes and inflates them in reads of at most 6000 bytes, so a
	 * 15000-byte message needs at least three reads. A failure while inflating leaves str null and
	 * returns null. Only a failure outside that block, such as a null buffer, returns an empty
	 * string.
	 */
	protected static String decodeString(ByteBuffer arg0) {
		ByteArrayInputStream bais = null;
		GZIPInputStream gzip = null;
		ByteArrayOutputStream baos = null;
		String str = null;
		try {
			byte[] bytes = new byte[arg0.remaining()];
			arg0.get(bytes);
			try {
				// incoming data
				bais = new ByteArrayInputStream(bytes);
				gzip = new GZIPInputStream(bais);
				baos = new ByteArrayOutputStream();
				byte[] buf = new byte[6000];
				while (true) {
					int c = gzip.read(buf, 0, buf.length); // read n bytes from
															// in, put into buf
					// starting at byte 0, upto
					// buf.length max.
					if (c == -1)
						break; // no more data
					baos.write(buf, 0, c); // write c bytes from buf into out,
											// starting at byte 0.
				}
				str = new String(baos.toByteArray(), MESSAGE_CHARSET);
			} catch (ZipException ze) {
				ErrorHandler.handleException(ze);
			} catch (Exception e) {
				ErrorHandler.handleException(e);
			} finally {
				try {
					bais.close();
				} catch (Exception exx) {
				}
				try {
					gzip.close();
				} catch (Exception exx) {
				}
				try {
					baos.close();
				} catch (Exception exx) {
				}
			}
		} catch (Exception exx) {
			ErrorHandler.handleException(exx);
			return "";
		}

		return (str);
	}

	/**
	 * Accepts only a status of exactly 0; a missing "status" key also throws JSONException from
	 * getInt.
	 */
	protected void parseStatus(JSONObject message) throws JSONException {
		if (message.getInt("status") != 0) {
			throw new JSONException("Server response status in non negative.");
		}
	}

	@Override
	public void sendChatMessage(PlayerDetails pd, ChatMessage message,
			String msgID) throws GameServerException {
		// Each tracked send follows the same order. It builds params, then registers the timer and
		// pending message under the lock, schedules a 10000 ms timeout and only then sends.
		// Registering first lets a fast reply find both records. Send errors are only logged, so
		// an unsent request is resolved when the timer expires. Of the send methods here, this is
		// the only one that marks its message for resending.
		JSONObject params = new JSONObject();
		try {
			params.put("myrdsid", pd.myrdsid);
			params.put("opponentrdsid", pd.opponentrdsid);
			params.put("mydpname", pd.mydisplayname);
			params.put("myimgurl", pd.myimgurl);
			params.put("opponentdpname", pd.opponentdisplayname);
			params.put("opponentimgurl", pd.opponentimgurl);
			params.put("msgid", msgID);
			params.put("msg", message.getMessage());

			MyTimer timer = new MyTimer(msgID, callback);
			synchronized (synchLock) {
				timers.add(timer);
				ClientMessage clientMessage = new ClientMessage(params,
						OPCODE_SENDCHAT);
				clientMessage.setMsgId(msgID);
				clientMessage.setNeedResending(true);
				callback.getGameBank().addSendingMessage(clientMessage);
			}

			timer.schedule(new TimeOutTimerTask(this, timer), 10000);

			try {
				sendRequest(OPCODE_SENDCHAT, params);
			} catch (GameServerException e) {
				ErrorHandler.handleException(e);
			} catch (Exception e) {
				ErrorHandler.handleException(e);
			}
		} catch (JSONException e) {
			throw new GameServerException(e);
		} catch (Throwable e) {
			throw new GameServerException(e);
		}
	}
	
	@Override
	public void sendGameRoomDetails(PlayerDetails pd, String msgID, String gameId, boolean requestAccepted, int bigBlind, int minimumBuyIn, String channel, String serverInfo) throws GameServerException{
		// Null channel or server values are sent as empty strings, and the accepted flag is sent
		// as 1 or 0; the reply is dispatched to gameRoomDetailsSent.
		JSONObject params = new JSONObject();
		try {
			params.put("myrdsid", pd.myrdsid);
			params.put("opponentrdsid", pd.opponentrdsid);
			params.put("mydpname", pd.mydisplayname);
			params.put("myimgurl", pd.myimgurl);
			params.put("opponentdpname", pd.opponentdisplayname);
			params.put("opponentimgurl", pd.opponentimgurl);
					
			params.put("msgid", msgID);
			params.put("game_req_id", gameId);
			params.put("req_accepted", (requestAccepted)?1:0);
			params.put("bigBlind", bigBlind);
			params.put("minBuyIn", minimumBuyIn);
			params.put("channel", (channel==null)?"":channel);
			params.put("server", (serverInfo==null)?"":serverInfo);
			
			MyTimer timer = new MyTimer(msgID, callback);
			synchronized (synchLock) {
				timers.add(timer);
				ClientMessage clientMessage = new ClientMessage(params,
						"OP_PKR_GAME_ROOM_DETAILS");
				clientMessage.setMsgId(msgID);
				clientMessage.setNeedResending(false);
				callback.getGameBank().addSendingMessage(clientMessage);
			}

			timer.schedule(new TimeOutTimerTask(this, timer), 10000);

			try {
				sendRequest("OP_PKR_GAME_ROOM_DETAILS", params);
			} catch (GameServerException e) {
				ErrorHandler.handleException(e);
			} catch (Exception e) {
				ErrorHandler.handleException(e);
			}
		} catch (JSONException e) {
			throw new GameServerException(e);
		} catch (Throwable e) {
			throw new GameServerException(e);
		}
	}
	
	@Override
	public void sendGameAcceptRequest(PlayerDetails pd, String msgID, String gameId, boolean requestAccepted, int bigBlind, int minimumBuyIn, String channel, String serverInfo) throws GameServerException{
		// Sends the same fields as sendGameRoomDetails under opcode OP_PKR_GAME_STARTED, whose
		// reply is dispatched to callback.startGame.
		JSONObject params = new JSONObject();
		try {
			params.put("myrdsid", pd.myrdsid);
			params.put("opponentrdsid", pd.opponentrdsid);
			params.put("mydpname", pd.mydisplayname);
			params.put("myimgurl", pd.myimgurl);
			params.put("opponentdpname", pd.opponentdisplayname);
			params.put("opponentimgurl", pd.opponentimgurl);
					
			params.put("msgid", msgID);
			params.put("game_req_id", gameId);
			params.put("req_accepted", (requestAccepted)?1:0);
			params.put("bigBlind", bigBlind);
			params.put("minBuyIn", minimumBuyIn);
			params.put("channel", (channel==null)?"":channel);
			params.put("server", (serverInfo==null)?"":serverInfo);
			
			MyTimer timer = new MyTimer(msgID, callback);
			synchronized (synchLock) {
				timers.add(timer);
				ClientMessage clientMessage = new ClientMessage(params,
						"OP_PKR_GAME_STARTED");
				clientMessage.setMsgId(msgID);
				clientMessage.setNeedResending(false);
				callback.getGameBank().addSendingMessage(clientMessage);
			}

			timer.schedule(new TimeOutTimerTask(this, timer), 10000);

			try {
				sendRequest("OP_PKR_GAME_STARTED", params);
			} catch (GameServerException e) {
				ErrorHandler.handleException(e);
			} catch (Exception e) {
				ErrorHandler.handleException(e);
			}
		} catch (JSONException e) {
			throw new GameServerException(e);
		} catch (Throwable e) {
			throw new GameServerException(e);
		}
	}
	
	@Override
	public void sendGameRequest(PlayerDetails pd, String msgID, String gameId, double score) throws GameServerException{
		// The score is sent as SCORE, and the reply under OP_PKR_START_GAME reaches
		// gameRequestSent.
		JSONObject params = new JSONObject();
		try {
			params.put("myrdsid", pd.myrdsid);
			params.put("opponentrdsid", pd.opponentrdsid);
			params.put("mydpname", pd.mydisplayname);
			params.put("myimgurl", pd.myimgurl);
			params.put("opponentdpname", pd.opponentdisplayname);
			params.put("opponentimgurl", pd.opponentimgurl);
			params.put("game_req_id", gameId);
			params.put("msgid", msgID);
			params.put("SCORE", score);

			MyTimer timer = new MyTimer(msgID, callback);
			synchronized (synchLock) {
				timers.add(timer);
				ClientMessage clientMessage = new ClientMessage(params,
						"OP_PKR_START_GAME");
				clientMessage.setMsgId(msgID);
				clientMessage.setNeedResending(false);
				callback.getGameBank().addSendingMessage(clientMessage);
			}

			timer.schedule(new TimeOutTimerTask(this, timer), 10000);

			try {
				sendRequest("OP_PKR_START_GAME", params);
			} catch (GameServerException e) {
				ErrorHandler.handleException(e);
			} catch (Exception e) {
				ErrorHandler.handleException(e);
			}
		} catch (JSONException e) {
			throw new GameServerException(e);
		} catch (Throwable e) {
			throw new GameServerException(e);
		}
	}

	@Override
	public void receiveChatSession(PlayerDetails pd, ChatSession session, String msgID) throws GameServerException {
		// Asks for the session's messages from its begin index; the reply reaches
		// chatSessionReceived.
		JSONObject params = new JSONObject();
		try {
			params.put("myrdsid", pd.myrdsid);
			params.put("opponentrdsid", pd.opponentrdsid);
			params.put("mydpname", pd.mydisplayname);
			params.put("myimgurl", pd.myimgurl);
			params.put("opponentdpname", pd.opponentdisplayname);
			params.put("opponentimgurl", pd.opponentimgurl);
			params.put("msgid", msgID);
			params.put("all", session.getAllMessagesCode());
			params.put("lastMsgNum", session.getBeginMessageIndex());

			MyTimer timer = new MyTimer(msgID, callback);
			synchronized (synchLock) {
				timers.add(timer);
				ClientMessage clientMessage = new ClientMessage(params,
						"OP_PKR_GET_CHAT");
				clientMessage.setMsgId(msgID);
				clientMessage.setNeedResending(false);
				callback.getGameBank().addSendingMessage(clientMessage);
			}

			timer.schedule(new TimeOutTimerTask(this, timer), 10000);

			try {
				sendRequest("OP_PKR_GET_CHAT", params);
			} catch (GameServerException e) {
				ErrorHandler.handleException(e);
			} catch (Exception e) {
				ErrorHandler.handleException(e);
			}
		} catch (JSONException e) {
			throw new GameServerException(e);
		} catch (Throwable e) {
			throw new GameServerException(e);
		}
	}

	@Override
	public void sendSyncTimeMessage() {
		// Untracked: it has no timer and no pending record, so a lost reply is never reported.
		JSONObject params = new JSONObject();
		try {
			sendRequest("OP_SYNC_TIME", params);
		} catch (GameServerException e) {
			ErrorHandler.handleException(e);
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
	}

	@Override
	public void sendJoinChannelMessage(PlayerInfo player,
			int bet, String type, int sitgoTime, boolean isInvited, String channelName) {
		// Each field is added in its own try, so one failing put does not drop the rest. Only type
		// "Sitgo" adds the type and time fields. This send is untracked.
		JSONObject params = new JSONObject();
		if (type != null && type.equals("Sitgo")) {
			try {
				params.put("type", "Sitgo");
			} catch (Exception e) {
				ErrorHandler.handleException(e);
			}
			
			try {
				params.put("time", sitgoTime);
			} catch (Exception e) {
				ErrorHandler.handleException(e);
			}
		}
		
		try {
			params.put("invited", isInvited);
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
		
		try {
			params.put("channel", channelName);
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
		
		try {
			params.put("BET", bet);
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
		try {
			params.put("NAME", player.playername);
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
		try {
			params.put("SCORE", player.playertotalchips);
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
		try {
			params.put("HIGHESTWORTH", player.highestWorth);
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
		try {
			params.put("IM", player.imgurl);
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
		try {
			sendRequest(ChannelUtils.OP_JOIN, params);
		} catch (GameServerException e) {
			ErrorHandler.handleException(e);
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
	}

	public void sendRequest(String op, JSONObject dataObj)
			throws GameServerException {
		// Returns silently when there is no connected client; tracked callers still have their
		// timers running, so they later see a timeout.
		if (simpleClient == null) {
			return;
		}

		if (!(simpleClient.isConnected())) {
			return;
		}
		try {
			// Adds a fresh packetid to the caller's object, so every send carries a new sequence
			// id.
			dataObj.put("packetid",
					SequenceIdGenerator.generateNextId());

			// The wire text is the opcode, the delimiter and then the JSON text. The callback sees
			// this uncompressed text before it is gzip-encoded.
			String toSend = op + ChannelUtils.KEYVALUEDELIMITER + dataObj.toString();
			callback.rawRequest(toSend);

			ByteBuffer bb = encodeString(toSend);

			simpleClient.send(bb);

		} catch (Exception e) {
			throw new GameServerException(e);
		}

	}

	@Override
	public void blockASeat(String name, String channel, String msgID,
			long timeStamp, double opponentScore, ServerMessage serverMessage)
			throws GameServerException {
		// The timestamp, opponent score and server message are kept on the pending request, not
		// sent. The block-seat reply handler reads them back into TIMESTAMP, OP_SCORE and
		// SERVER_MESSAGE.
		JSONObject params = new JSONObject();
		try {
			params.put("NAME", name);
			params.put("msgid", msgID);
			params.put("channel", (channel==null)?"":channel);
			MyTimer timer = new MyTimer(msgID, callback);
			synchronized (synchLock) {
				timers.add(timer);
				ClientMessage clientMessage = new ClientMessage(params,
						"OP_PKR_BLOCK_SEAT");
				clientMessage.setMsgId(msgID);
				clientMessage.setNeedResending(false);
				clientMessage.customObj = new BlockSeatParams(timeStamp,
						opponentScore, serverMessage);
				callback.getGameBank().addSendingMessage(clientMessage);
			}

			timer.schedule(new TimeOutTimerTask(this, timer), 10000);

			try {
				sendRequest("OP_PKR_BLOCK_SEAT", params);
			} catch (GameServerException e) {
				ErrorHandler.handleException(e);
			} catch (Exception e) {
				ErrorHandler.handleException(e);
			}
		} catch (JSONException e) {
			throw new GameServerException(e);
		} catch (Throwable e) {
			throw new GameServerException(e);
		}

	}

	@Override
	public void sendChatMessages() {
	}

	@Override
	public void receiveChatMessages() {
	}

	@Override
	public void findPlayer() {
	}

	@Override
	public void createGame(Player player) {
	}

	/**
	 * Builds a chat notification from the payload for the player who is not playerId. Example:
	 * with playerId "u2", p1 "u1" and p2 "u2", the result takes p1, p1imgurl and p1dpname. Each
	 * lookup has its own try, so a missing field keeps its default: an empty id or URL and the
	 * name "Your Friend". Fields are filled only when chat is 1; otherwise an empty GameMessage is
	 * returned.
	 */
	public GameMessage parseServerMessage(GameBank bank, JSONObject serverMessage){
		GameMessage message = new GameMessage();
		try{
			JSONObject payload = serverMessage.getJSONObject("payload");
			String name = "", rdsID, imgURL;
			rdsID = imgURL = "";
			name = "Your Friend";
			// The id joins the current milliseconds and a random fraction, e.g. "1000" and "0.25"
			// give "10000.25".
			String msgID = System.currentTimeMillis()+""+Math.random();
			int chat = 0;
			try{
				chat = payload.getInt("chat");			
			}catch(Throwable t){}
			try{
				if(payload.has("p2") && payload.has("p1")){
					if(playerId.equals(payload.getString("p2"))){
						rdsID = payload.getString("p1");
					}else{
						rdsID = payload.getString("p2");
					}
				}
			}catch(Throwable t){}
			try{
				if(payload.has("p2imgurl") && payload.has("p1imgurl")){
					if(playerId.equals(payload.getString("p2"))){
						imgURL = payload.getString("p1imgurl");
					}else{
						imgURL = payload.getString("p2imgurl");
					}
				}
			}catch(Throwable t){}
			try{
				if(payload.has("p1dpname") && payload.has("p2dpname")){				
					if(playerId.equals(payload.getString("p2"))){
						name = payload.getString("p1dpname");
					}else{
						name = payload.getString("p2dpname");
					}
				}
			}catch(Throwable t){}			
						
			if(chat == 1){
				message.setTitle("CHAT");
				message.setMessage("sent a message. Tap to see!");
				message.setMsgId(msgID);
				message.setRdsId(rdsID);
				message.setImageUrl(imgURL);
				message.setName(name);
				message.setTimestamp(System.currentTimeMillis());
			}
		}catch(Throwable t){
			ErrorHandler.handleException(t);
		}
		return(message);
	}
	
	/**
	 * Same as the instance version, but takes the player id as an argument so it can be used
	 * without a server instance.
	 */
	public static GameMessage parseServerMessage(GameBank bank, JSONObject serverMessage, String playerId){
		GameMessage message = new GameMessage();
		try{
			JSONObject payload = serverMessage.getJSONObject("payload");
			String name = "", rdsID, imgURL;
			rdsID = imgURL = "";
			name = "Your Friend";
			String msgID = System.currentTimeMillis()+""+Math.random();
			int chat = 0;
			try{
				chat = payload.getInt("chat");			
			}catch(Throwable t){}
			try{
				if(payload.has("p2") && payload.has("p1")){
					if(playerId.equals(payload.getString("p2"))){
						rdsID = payload.getString("p1");
					}else{
						rdsID = payload.getString("p2");
					}
				}
			}catch(Throwable t){}
			try{
				if(payload.has("p2imgurl") && payload.has("p1imgurl")){
					if(playerId.equals(payload.getString("p2"))){
						imgURL = payload.getString("p1imgurl");
					}else{
						imgURL = payload.getString("p2imgurl");
					}
				}
			}catch(Throwable t){}
			try{
				if(payload.has("p1dpname") && payload.has("p2dpname")){				
					if(playerId.equals(payload.getString("p2"))){
						name = payload.getString("p1dpname");
					}else{
						name = payload.getString("p2dpname");
					}
				}
			}catch(Throwable t){}			
						
			if(chat == 1){
				message.setTitle("CHAT");
				message.setMessage("sent a message. Tap to see!");
				message.setMsgId(msgID);
				message.setRdsId(rdsID);
				message.setImageUrl(imgURL);
				message.setName(name);
				message.setTimestamp(System.currentTimeMillis());
			}
		}catch(Throwable t){
			ErrorHandler.handleException(t);
		}
		return(message);
	}

	/**
	 * Optional; while null, background resending gets no success or failure notifications and no
	 * queued resend is started.
	 */
	private FailedMessagesSender failedMessagesSender = null;

	public void setFailedMessageSender(FailedMessagesSender sender) {
		failedMessagesSender = sender;
	}
	
	/**
	 * Returns true whenever a timer with the reply's msgid is registered, even if it is not
	 * cancelled because needCancellation is false. Returning right after the removal stops the
	 * for-each loop from iterating further over the modified list.
	 */
	public boolean cancelTimer(ServerMessage serverMessage){
		try{
			synchronized (synchLock) {
				for (MyTimer timer : timers) {
					if (timer.msgid.equals(serverMessage.getMsgid())) {
						if (timer.needCancellation) {
							try{
								timer.cancel();						
							}catch(Throwable t){
								ErrorHandler.handleException(t);
							}
							try{
								timers.remove(timer);
							}catch(Throwable t){
								ErrorHandler.handleException(t);
							}
						}						
						return(true);
					}
				}
			}
		}catch(Throwable t){
			ErrorHandler.handleException(t);
		}
		return(false);
	}
	
	/**
	 * Removes and returns the first pending message with the given id, or null if none matches or
	 * the lookup throws, for example with a null callback. Every caller here holds synchLock.
	 */
	public ClientMessage removeSendingMessage(String msgId){
		ClientMessage sendingMessage = null;	
		try{
			GameBank gameBank = callback.getGameBank();
			ArrayList<ClientMessage> sendingMessageList = gameBank.getSendingMessages();			
			for (ClientMessage listMessage : sendingMessageList) {
				if (listMessage.getMsgId().equals(msgId)) {
					sendingMessage = listMessage;
					break;
				}
			}
			if(sendingMessage != null){
				sendingMessageList.remove(sendingMessage);
			}
		}catch(Throwable t){
			ErrorHandler.handleException(t);
		}

		return(sendingMessage);
	}

	/**
	 * Queues the message as failed. Only when startSending is true is the resending sender started
	 * with this server; background messages pass false.
	 */
	public void addFailedGameMessage(ClientMessage sendingMessage, boolean startSending) {
		try{
			GameBank gameBank = callback.getGameBank();
			gameBank.addFailedMessage(sendingMessage);
			if (startSending && (callback != null)) {
				try{
					if (failedMessagesSender != null) {
						failedMessagesSender.start(this);
					}
				}catch(Throwable t){
					ErrorHandler.handleException(t);
				}
			}
		}catch(Throwable t){
			ErrorHandler.handleException(t);
		}
	}
	
	/**
	 * Acts only if a timer for the msgid is still registered, so a failure reply for a request
	 * that already timed out is ignored. The failure is shown only to the callback that created
	 * the timer, so a newer Activity does not get a stale report. The loop breaks right after
	 * removing the timer.
	 */
	public void sendingMessageFailed(final ServerMessage serverMessage) {
		try{
			synchronized (synchLock) {
				for (final MyTimer timer : timers) {
					if (timer.msgid.equals(serverMessage.getMsgid())) {
						final ClientMessage sendingMessage = removeSendingMessage(serverMessage.getMsgid());
						if(sendingMessage != null){
							if(sendingMessage.needResending){
								if(sendingMessage.fromBackground){
									addFailedGameMessage(sendingMessage, false);
								}else{
									addFailedGameMessage(sendingMessage, true);
								}
							}
							
							// Background resends report back to the sender instead of the UI, so
							// it can continue its queue.
							if(sendingMessage.fromBackground && sendingMessage.needResending){
								if(failedMessagesSender != null){
									failedMessagesSender.timerEndedOrFailedSending();
								}
							}else{
								if (callback != null) {
									if (callback instanceof Activity) {
										if(callback == timer.callbackAct){
											Activity activity = (Activity) callback;
											activity.runOnUiThread(new Runnable() {
												public void run() {
													try{
														callback.messageSendingFailed(serverMessage.getMsgid());
													}catch(Throwable t){
														ErrorHandler.handleException(t);
													}
												}
											});
										}
									}
								}
							}
							try{
								timer.cancel();						
							}catch(Throwable t){
								ErrorHandler.handleException(t);
							}
							try{
								timers.remove(timer);
							}catch(Throwable t){
								ErrorHandler.handleException(t);
							}
						}
						break;						
					}
				}
			}
		}catch(Throwable th){
			ErrorHandler.handleException(th);
		}
	}
	
	@Override
    public void timerEnded(final MyTimer timer) {
		try{
			synchronized (synchLock) {
				// A timer already removed by a reply or a failure is ignored, so each request is
				// resolved once.
				if(timers.contains(timer)) {
					final ClientMessage sendingMessage = removeSendingMessage(timer.msgid);
					// For game servers the timeout is reported directly on the timer's thread, and
					// only to the ChannelCommunicator that created the timer. Messages are not
					// queued for resending on this path.
					if(serverType == GAME_SERVER){
						try {	
							timers.remove(timer);
							if (callback != null && callback instanceof ChannelCommunicator) {									
								if(callback == timer.callbackAct){
									callback.timedOut(timer.msgid);
								}									
							}
						} catch (Throwable th) {
							ErrorHandler.handleException(th);
						}
					}else{
						// Mirrors sendingMessageFailed, but reports timedOut instead of
						// messageSendingFailed. The timer is removed without being cancelled
						// because it has already fired.
						if(sendingMessage != null){
							if(sendingMessage.needResending){
								if(sendingMessage.fromBackground){
									addFailedGameMessage(sendingMessage, false);
								}else{
									addFailedGameMessage(sendingMessage, true);
								}									
							}
							if(sendingMessage.fromBackground && sendingMessage.needResending){
								if(failedMessagesSender != null){
									failedMessagesSender.timerEndedOrFailedSending();
								}
							}else{
								if (callback != null && callback instanceof Activity) {
									if(callback == timer.callbackAct){
										Activity activity = (Activity) callback;
										activity.runOnUiThread(new Runnable() {
											public void run() {
												try{
													callback.timedOut(timer.msgid);
												}catch(Throwable t){
													ErrorHandler.handleException(t);
												}
											}
										});
									}
								}
							}
							timers.remove(timer);
						}
					}
				}
			}
		}catch(Throwable th){
			ErrorHandler.handleException(th);
		}
		
	}
	
}
