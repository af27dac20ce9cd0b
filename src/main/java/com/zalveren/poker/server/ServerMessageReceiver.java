package com.zalveren.poker.server;

/**
 * Receives the decoded messages of a game channel.
 */
public interface ServerMessageReceiver {
	void receivedMessageFromServer(String msg);

	void removedFromChannel();
}
