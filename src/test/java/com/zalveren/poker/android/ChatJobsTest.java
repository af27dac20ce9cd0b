package com.zalveren.poker.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zalveren.poker.android.user.AccountUser;
import com.zalveren.poker.server.ChatMessage;
import com.zalveren.poker.server.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Chat with a friend, the communicating server connected from Home. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest
{
	private String token;

	private AccountUser me;

	private FriendSide friend;

	@Before
	public void setUp() throws Exception
	{
		token = System.getProperty("firebase.token");
		// this phone has a push messaging id, so the app may push to friends
		System.setProperty("firebase.token", "fcm" + System.nanoTime());
		TestSupport.newProcess();
		TestSupport.guestLogin();
		me = GameApplication.getInstance().getGameData().getUser();
		friend = new FriendSide();
		FriendSide.home();
	}

	@After
	public void tearDown() throws Exception
	{
		friend.close();
		if (token == null)
		{
			System.clearProperty("firebase.token");
		}
		else
		{
			System.setProperty("firebase.token", token);
		}
	}

	/** A message sent is shown, pushed to the friend's phone, and read back later. */
	@Test
	public void aSentMessageIsPushedToTheFriendAndReadBackWhenTheChatIsOpenedAgain() throws Exception
	{
		ChatActivity chat = open();
		String text = send(chat);
		assertTrue(shows(chat, text));
		TestSupport.idleUntil(() -> inbox().contains("has sent you a message"), 20);
		assertTrue(inbox().contains(me.getDisplayName()));

		ChatActivity again = open();
		TestSupport.idleUntil(() -> shows(again, text), 20);
	}

	/** The friend's message appears in the open chat. */
	@Test
	public void theFriendsMessageAppearsInTheOpenChat() throws Exception
	{
		ChatActivity chat = open();
		// the opening fetch is answered (its timer is gone) before the friend writes
		TestSupport.idleUntil(() -> GameServer.communicatingServer.timers.isEmpty(), 20);
		ChatMessage message = fromFriend();
		TestSupport.idleUntil(() -> shows(chat, message.getMessage()), 20);
	}

	/** After a pause the chat shows the friend's message once, and the friend's next one still comes. */
	@Test
	public void aPausedAndResumedChatShowsEachMessageOnceAndGetsTheNextOne() throws Exception
	{
		ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, intent()).setup();
		ChatActivity chat = controller.get();
		TestSupport.idleUntil(() -> GameServer.communicatingServer.timers.isEmpty(), 20);
		ChatMessage first = fromFriend();
		TestSupport.idleUntil(() -> shows(chat, first.getMessage()) && GameServer.communicatingServer.timers.isEmpty(), 20);
		controller.pause().resume();
		TestSupport.idle(200);
		TestSupport.idleUntil(() -> GameServer.communicatingServer.timers.isEmpty() && shows(chat, first.getMessage()), 20);
		ChatMessage next = fromFriend();
		TestSupport.idleUntil(() -> shows(chat, next.getMessage()), 20);
		assertEquals(1, count(chat.findViewById(R.id.chatSessionsContainer), first.getMessage()));
	}

	/** A message sent while the connection is down times out, and is resent once it is back. */
	@Test
	public void aMessageSentWhileDisconnectedIsResent() throws Exception
	{
		ChatActivity chat = open();
		GameServer.communicatingServer.disconnect();
		String text = send(chat);
		friend.push("chat");
		ChatActivity again = open();
		TestSupport.idleUntil(() -> shows(again, text), 20);
	}

	/** The chat as the Friends screen's Message button opens it. */
	private ChatActivity open()
	{
		return Robolectric.buildActivity(ChatActivity.class, intent()).setup().get();
	}

	private Intent intent()
	{
		return new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
				.putExtra("frndsRdsId", friend.id()).putExtra("frndsPicUrl", friend.user.getImageUrl())
				.putExtra("frndsName", friend.user.getDisplayName());
	}

	/** A message that the friend sends from its own device. */
	private ChatMessage fromFriend() throws Exception
	{
		ChatMessage message = new ChatMessage();
		message.setMessage("from the friend " + System.nanoTime());
		message.setTimeStamp(System.currentTimeMillis());
		friend.chat.sendChatMessage(friend.to(me), message, "f" + System.nanoTime());
		return message;
	}

	private static String send(ChatActivity chat)
	{
		String text = "hello " + System.nanoTime();
		((EditText) chat.findViewById(R.id.chatEditText)).setText(text);
		chat.findViewById(R.id.buttonChatSend).performClick();
		return text;
	}

	private String inbox()
	{
		try
		{
			return friend.inbox();
		}
		catch (Exception e)
		{
			throw new AssertionError(e);
		}
	}

	private static boolean shows(ChatActivity chat, String text)
	{
		return count(chat.findViewById(R.id.chatSessionsContainer), text) > 0;
	}

	/** How many of the view's texts are the given one. */
	private static int count(View view, String text)
	{
		if (view instanceof TextView)
		{
			return text.equals(((TextView) view).getText().toString()) ? 1 : 0;
		}
		int n = 0;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			n += count(((ViewGroup) view).getChildAt(i), text);
		}
		return n;
	}
}
