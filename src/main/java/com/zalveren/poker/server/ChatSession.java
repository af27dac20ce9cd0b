/*
 * Holds the chat history of a two-player game as one message list per player, plus flags for how
 * much history was delivered. parseSession builds an instance from JSON and fills the lists
 * through their getters, which hand out the live lists, not copies. The setters refill those same
 * lists in place, so references taken earlier stay valid.
 */
package com.zalveren.poker.server;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatSession {

	/**
	 * Whether the whole history is held; getAllMessagesCode reports it as 0 when true and 1 when
	 * false.
	 */
	private boolean allMessages;

	private int beginMessageIndex;

	/**
	 * Both lists are created once and never replaced; the setters only clear and refill them.
	 */
	private ArrayList<ChatMessage> messagesOfPlayerA = new ArrayList<ChatMessage>();

	private ArrayList<ChatMessage> messagesOfPlayerB = new ArrayList<ChatMessage>();

	public int getAllMessagesCode() {
		return allMessages ? 0 : 1;
	}

	public boolean isHasAllMessages() {
		return allMessages;
	}

	public void setAllMessages(boolean allMessages) {
		this.allMessages = allMessages;
	}

	public int getBeginMessageIndex() {
		return beginMessageIndex;
	}

	public void setBeginMessageIndex(int beginMessageIndex) {
		this.beginMessageIndex = beginMessageIndex;
	}


	public ArrayList<ChatMessage> getMessagesOfPlayerA() {
		return messagesOfPlayerA;
	}

	/**
	 * Passing null just empties the list.
	 */
	public void setMessagesOfPlayerA(ArrayList<ChatMessage> messagesOfPlayerA) {
		this.messagesOfPlayerA.clear();
		if (messagesOfPlayerA != null)
			this.messagesOfPlayerA.addAll(messagesOfPlayerA);
	}

	public ArrayList<ChatMessage> getMessagesOfPlayerB() {
		return messagesOfPlayerB;
	}

	public void setMessagesOfPlayerB(ArrayList<ChatMessage> messagesOfPlayerB) {
		this.messagesOfPlayerB.clear();
		if (messagesOfPlayerB != null)
			this.messagesOfPlayerB.addAll(messagesOfPlayerB);
	}

	/**
	 * Throws JSONException if session has no "chat" object or an entry lacks a numeric tse or a
	 * string msg; a missing p1msgs or p2msgs array simply leaves that list empty.
	 */
	public static ChatSession parseSession(JSONObject session, boolean player1) throws JSONException {
		ChatSession chatSession = new ChatSession();
		JSONObject actualSession = session.getJSONObject("chat");
		// The flag is the opposite of player1, e.g. player1 true gives false; it is passed to
		// setLeft for p1msgs entries and to setRight for p2msgs entries.
		boolean left = !player1;

		if (actualSession.has("p1msgs")) {
			JSONArray msgs = actualSession.getJSONArray("p1msgs");
			for (int i = 0; i < msgs.length(); i++) {
				JSONObject msg = msgs.getJSONObject(i);
				long tse = msg.getLong("tse");
				String messge = msg.getString("msg");
				ChatMessage message = new ChatMessage();
				message.setTimeStamp(tse);
				message.setMessage(messge);
				message.setLeft(left);
				chatSession.getMessagesOfPlayerA().add(message);
			}
		}

		if (actualSession.has("p2msgs")) {
			JSONArray msgs = actualSession.getJSONArray("p2msgs");
			for (int i = 0; i < msgs.length(); i++) {
				JSONObject msg = msgs.getJSONObject(i);
				long tse = msg.getLong("tse");
				String messge = msg.getString("msg");
				ChatMessage message = new ChatMessage();
				message.setTimeStamp(tse);
				message.setMessage(messge);
				message.setRight(left);
				chatSession.getMessagesOfPlayerB().add(message);
			}
		}
		return chatSession;
	}
}
