/*
 * Sends pending friend requests, one HTTP request per id in the game bank's list of failed friend
 * ids, with this object as the HTTP callback. start resets the retry count and begins at the given
 * index. Each success removes that entry and tries the same index again, which now holds the next
 * entry; each failure moves on to the next index. Reaching the end wraps to index 0 and counts a
 * retry. Sending stops once the list is empty, or when a wrap is needed after three earlier ones.
 * All state changes happen under the bank's synchLock.
 */
package com.zalveren.poker.server;

import com.mw.commonutils.MWHttpCallback;
import com.mw.commonutils.MWHttpConnection;
import com.zalveren.poker.android.data.GameBank;
import com.zalveren.poker.utils.ErrorHandler;

public class FriendsRdsIdSender implements MWHttpCallback {

	/**
	 * Only one request is in flight at a time; this flag blocks a second one until a callback
	 * clears it.
	 */
	private boolean sendingActive = false;

	private boolean shouldSend = false;

	/**
	 * Counts wraps back to index 0 during the current run; start resets it.
	 */
	public int retryCount = 0;

	private static FriendsRdsIdSender selfInstance;

	
	private final GameBank gameBank;
	
	
	
	
	/**
	 * Endpoint for the add-friend request; startSendingRdsId appends the query parameters.
	 */
	public final static String SERVER_URL = "http://profile.app.example/gameserver_pkr";

	
	/**
	 * If a connection is going on, to be able to stop it
	 */
	MWHttpConnection mwHttpConnection = null;

	private final String myRdsId;
	private FriendsRdsIdSender(GameBank gameBank, String myRdsId) {
		this.gameBank = gameBank;
		this.myRdsId = myRdsId;
	}
	
	/**
	 * The first call fixes the bank and the sender id; later arguments are ignored.
	 */
	public static FriendsRdsIdSender getInstance(GameBank gameBank, String myRdsId) {
		if (selfInstance == null)
			selfInstance = new FriendsRdsIdSender(gameBank, myRdsId);
		
		return selfInstance;
	}
	
	
	/**
	 * Cancels any running request; exceptions from stopAndCleanup, including when no request
	 * exists, are ignored.
	 */
	public void stopSending() {
		synchronized (gameBank.synchLock) {

			try {
				mwHttpConnection.stopAndCleanup();
			} catch (Throwable t) {
			}
			sendingActive = false;
			mwHttpConnection = null;
			shouldSend = false;
		}
	}

	public void start(int index) {

		synchronized (gameBank.synchLock) {
			shouldSend = true;
			retryCount = 0;
			startSendingRdsId(index);
		}
	}

	public void startSendingRdsId(int index) {
		try {
			synchronized (gameBank.synchLock) {
				if (shouldSend && !sendingActive) {
					sendingActive = true;
					// Example: with two ids left and index 2, the run wraps to index 0 and
					// retryCount becomes 1; with retryCount already 3 it stops instead.
					if (index >= gameBank.getFriendsFailedRdsIds().size()) {
						if (gameBank.getFriendsFailedRdsIds().size() == 0
								|| retryCount > 2) {
							sendingActive = false;
							return;
						}
						retryCount++;
						index = 0;
					}

					String rdsIdTo = gameBank.getFriendsFailedRdsIds().get(index);

					// A null entry or a missing own id ends the run without advancing, and the
					// entry stays in the list.
					if (rdsIdTo == null || myRdsId == null) {
						sendingActive = false;
						return;
					}

					String connString = SERVER_URL + "?action=add_pkr_friend" + "&req_sender=" + myRdsId + "&req_recv=" + rdsIdTo;

					mwHttpConnection = new MWHttpConnection(connString, this);

					// The index travels on the connection so the callbacks know which entry the
					// response belongs to.
					mwHttpConnection.id = index;
					mwHttpConnection.fetch();
				}
			}

		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
	}

	/**
	 * Calls startSendingRdsId while holding the lock; that method takes the same monitor again,
	 * which works because Java monitors are reentrant.
	 */
	@Override
	public void connectionSuccessful(final MWHttpConnection conn, final String output) {
		synchronized (gameBank.synchLock) {

			mwHttpConnection = null;
			// After the removal the following entry shifts into conn.id, so the same index is
			// tried next.
			gameBank.getFriendsFailedRdsIds().remove(conn.id);
			sendingActive = false;
			startSendingRdsId(conn.id);
		}
	}

	/**
	 * The byte-array variant only clears the in-flight flag and starts no next request.
	 */
	@Override
	public void connectionSuccessful(MWHttpConnection conn, byte[] output, int length) {
		synchronized (gameBank.synchLock) {

			sendingActive = false;
		}
	}

	@Override
	public void connectionFailed(MWHttpConnection conn, int source, String message) {

		synchronized (gameBank.synchLock) {

			mwHttpConnection = null;

			sendingActive = false;
			// A failure leaves the entry in place and moves on to the next index.
			startSendingRdsId(conn.id + 1);
		}
	}

}
