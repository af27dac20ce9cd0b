/*
 * Checks that RemoteChannelListener decodes messages made by RemoteGameServer.encodeString and
 * hands them, and the leaving of the channel, to its ServerMessageReceiver callback. A message
 * that arrives before any callback is set must not reach the callback later.
 */
package com.zalveren.poker.server;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric with a plain Application lets the test run on the JVM without the app's own
 * Application class.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class RemoteChannelListenerTest
{
	@Test
	public void channelMessageReachesTheReceiverDecoded()
	{
		final List<String> received = new ArrayList<String>();
		RemoteChannelListener listener = new RemoteChannelListener(null);
		String move = "OP_MOVE_SERVER@@@{\"OP_TOKEN_NAME\":\"p1\"}";

		// This first copy arrives with no callback set; the size check below requires that it is
		// dropped, not queued.
		listener.receivedMessage(null, RemoteGameServer.encodeString(move));
		listener.setCallback(new ServerMessageReceiver()
		{
			public void receivedMessageFromServer(String msg)
			{
				received.add(msg);
			}

			public void removedFromChannel()
			{
				received.add("left");
			}
		});
		listener.receivedMessage(null, RemoteGameServer.encodeString(move));
		listener.leftChannel(null);

		assertEquals(2, received.size());
		// The text the callback gets must equal the text before encoding.
		assertEquals(move, received.get(0));
		assertEquals("left", received.get(1));
	}
}
