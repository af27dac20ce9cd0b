/*
 * Resends, one at a time through a RemoteGameServer, the messages queued as failed in the game
 * bank. start enables sending and calls sendFailedMessage. When the server is connected and the
 * queue is not empty, that method starts a thread that takes the head of the queue, tags it with a
 * fresh message id and registers it as sending with a timeout timer. The thread then sends it. The
 * next message goes out only after sentSuccessfully or timerEndedOrFailedSending clears the
 * in-flight flag, and every flag change happens under the server's synchLock.
 */
package com.zalveren.poker.server;

import com.zalveren.poker.android.data.ClientMessage;
import com.zalveren.poker.utils.ErrorHandler;
import com.zalveren.poker.utils.MyTimer;
import com.zalveren.poker.utils.TimeOutTimerTask;

public class FailedMessagesSender {
	/**
	 * True while a resend is in flight; it blocks further sends until a completion callback clears
	 * it.
	 */
	private boolean sendingActive = false;

	/**
	 * Cleared by stopSending; a message already in flight is not cancelled.
	 */
	private boolean shouldSend = true;

	private RemoteGameServer communicatingServer;

	private static FailedMessagesSender selfInstance;

	private FailedMessagesSender(RemoteGameServer server) {
		this.communicatingServer = server;
	}
	
	/**
	 * Only the first call creates the instance and later calls ignore their argument, so start is
	 * what switches the target server.
	 */
	public static FailedMessagesSender getInstance(RemoteGameServer server) {
		if (selfInstance == null)
			selfInstance = new FailedMessagesSender(server);
		
		return selfInstance;
	}
	

	public void start(RemoteGameServer server) {
		try {
			this.communicatingServer = server;
			synchronized (communicatingServer.synchLock) {

				shouldSend = true;
			}
			sendFailedMessage();
		} catch (Throwable t) {
			ErrorHandler.handleException(t);
		}
	}

	public void sendFailedMessage() {
		try {
			synchronized (communicatingServer.synchLock) {

				if (shouldSend && !sendingActive && communicatingServer.isConnected()
						&& communicatingServer.callback.getGameBank().getFailedMessages().size() > 0) {

					sendingActive = true;

					// The thread locks the same synchLock, so it waits until this method's
					// synchronized block is left before it dequeues.
					new Thread() {
						@Override
						public void run() {
							try {
								synchronized (communicatingServer.synchLock) {

									// The id is the millisecond time followed by the text of a
									// random double; the same id goes into the payload, the
									// message and the timer.
									String msgId = String.valueOf(System.currentTimeMillis()) + String.valueOf(Math.random());
									MyTimer timer = new MyTimer(msgId, null);
									communicatingServer.timers.add(timer);

									ClientMessage now = communicatingServer.callback.getGameBank().getFailedMessages().remove(0);

									try {
										now.getPayload().put("msgid", msgId);
									} catch (Throwable t) {
										ErrorHandler.handleException(t);
									}
									now.setMsgId(msgId);
									now.setFromBackground(true);
									now.setNeedResending(true);

									communicatingServer.callback.getGameBank().addSendingMessage(now);

									// Schedules a TimeOutTimerTask for this timer after
									// GameServer.TIMEOUT_MILLISEC, which is 10 seconds.
									timer.schedule(new TimeOutTimerTask(communicatingServer, timer), GameServer.TIMEOUT_MILLISEC);

									try {
										communicatingServer.sendRequest(now.getOpCode(), now.getPayload());
									} catch (Throwable t) {
										ErrorHandler.handleException(t);
										// On a send error the id is handed to
										// removeSendingMessage, while the timer stays scheduled.
										communicatingServer.removeSendingMessage(now.getMsgId());
									}
								}
							} catch (Throwable t) {
								ErrorHandler.handleException(t);
							}
						}
					}.start();
				}
			}

		} catch (Throwable t) {
			ErrorHandler.handleException(t);
		}
	}

	public void sentSuccessfully() {
		try {
			synchronized (communicatingServer.synchLock) {

				sendingActive = false;
			}
			sendFailedMessage();
		} catch (Throwable t) {
			ErrorHandler.handleException(t);
		}
	}

	/**
	 * Clears the in-flight flag the same way sentSuccessfully does, then tries the next queued
	 * message.
	 */
	public void timerEndedOrFailedSending() {
		try {
			synchronized (communicatingServer.synchLock) {
				sendingActive = false;
			}
			sendFailedMessage();
		} catch (Throwable t) {
			ErrorHandler.handleException(t);
		}

	}

	public void stopSending() {
		synchronized (communicatingServer.synchLock) {
			shouldSend = false;
		}
	}
}
