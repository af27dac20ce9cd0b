package com.zalveren.poker.server;

import com.sun.sgs.client.ClientChannel;
import com.sun.sgs.client.ClientChannelListener;
import com.zalveren.poker.utils.ErrorHandler;

import java.nio.ByteBuffer;

/**
 * Listens to one joined game channel and hands its messages, decoded, to the receiver set last.
 */
public class RemoteChannelListener implements ClientChannelListener {
	private volatile ServerMessageReceiver callback = null;

	public RemoteChannelListener(ClientChannel channel) {
		// each message names its channel again
	}

	public void setCallback(ServerMessageReceiver callback) {
		this.callback = callback;
	}

	@Override
	public void receivedMessage(ClientChannel channel, ByteBuffer message) {
		try {
			ServerMessageReceiver cb = callback;
			String msg = RemoteGameServer.decodeString(message);
			if (cb != null && msg != null) {
				cb.receivedMessageFromServer(msg);
			}
		} catch (Throwable t) {
			ErrorHandler.handleException(t);
		}
	}

	@Override
	public void leftChannel(ClientChannel channel) {
		try {
			ServerMessageReceiver cb = callback;
			if (cb != null) {
				cb.removedFromChannel();
			}
		} catch (Throwable t) {
			ErrorHandler.handleException(t);
		}
	}
}
