package com.zalveren.poker.server;

/**
 * One chat line; left is one side of the chat window, right the other.
 */
public class ChatMessage {
	private String message = "";
	private long timeStamp;
	private boolean left;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public boolean isLeft() {
		return left;
	}

	public void setLeft(boolean left) {
		this.left = left;
	}

	public void setRight(boolean right) {
		this.left = !right;
	}
}
