/*
 * Checks that ServerMessage.parseMessage splits a JSON message into op code, msgid, status and
 * payload, and how a push that lacks msgid and status reads.
 */
package com.zalveren.poker.server;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class ServerMessageTest
{
	@Test
	public void replyIsParsedIntoOpMsgidStatusAndPayload() throws Exception
	{
		ServerMessage msg = ServerMessage.parseMessage(
				"{\"op\":\"OP_PKR_SEND_CHAT\",\"msgid\":\"m7\",\"status\":3,\"payload\":{\"chat\":1}}");
		assertEquals("OP_PKR_SEND_CHAT", msg.getOpCode());
		assertEquals("m7", msg.getMsgid());
		assertEquals(3, msg.getStatus());
		// getPayload gives an object that holds its own "payload" key, so the chat value is read
		// one level down.
		assertEquals(1, msg.getPayload().getJSONObject("payload").getInt("chat"));
		// A freshly parsed message starts unprocessed.
		assertFalse(msg.processed);

		ServerMessage push = ServerMessage.parseMessage("{\"op\":\"OP_GAME_STATE\",\"payload\":{}}");
		// A missing status reads as 0 and a missing msgid as null.
		assertEquals(0, push.getStatus());
		assertNull(push.getMsgid());
	}
}
