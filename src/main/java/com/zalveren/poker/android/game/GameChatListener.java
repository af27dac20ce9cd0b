/*
 * Shows game chat as one growing HTML string in the first child TextView of the chat panel, and
 * forwards chat box show, hide, enable and disable requests to the activity on the UI thread.
 * addChat appends colored sender and message fragments to chatString, re-renders the whole string
 * and then scrolls to the bottom. cleanChat empties the same buffer.
 */
package com.zalveren.poker.android.game;

import android.text.Html;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalveren.poker.ChatListener;
import com.zalveren.poker.ChatSenderInterface;
import com.zalveren.poker.utils.ErrorHandler;

public class GameChatListener implements ChatListener {

	private MainGameActivity act;
	private LinearLayout chatMsgsParent;
	private ScrollView chatScrollView;
	/**
	 * Shared markup buffer, written by addChat on the UI thread and cleared by cleanChat on the
	 * caller's thread.
	 */
	private StringBuilder chatString;
	
	public GameChatListener(MainGameActivity act, LinearLayout chatMsgsParent, ScrollView chatScrollView) {
		this.act = act;
		this.chatMsgsParent = chatMsgsParent;
		this.chatScrollView = chatScrollView;
		chatString = new StringBuilder();
	}
	
	
	@Override
	public void cleanChat() {
		try{
			// If clearing throws, a fresh builder replaces the old one.
			this.chatString.delete(0, this.chatString.length());
		}catch(Throwable e){
			this.chatString = null;
			this.chatString = new StringBuilder();
		}
		
	}

	@Override
	public void addChat(final String sender, final String msg) {
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				try{
					// Past 1024 characters the buffer is emptied rather than trimmed, so at 1030
					// characters the next message is shown on its own.
					if(GameChatListener.this.chatString.length() > 1024) {
						GameChatListener.this.chatString.delete(0, GameChatListener.this.chatString.length());
					}
				}catch(Throwable e){
					GameChatListener.this.chatString = null;
					GameChatListener.this.chatString = new StringBuilder();
				}
				
				try {
					
					// The panel's first child must be a TextView, because the cast requires it;
					// the full history is rendered into it.
					TextView chatTxt = (TextView)GameChatListener.this.chatMsgsParent.getChildAt(0);
					
					// sender and message text are escaped before being embedded in the HTML markup
					if(sender != null) {
						// The literal sender "Me" marks the local player in green; every other
						// sender is shown in red.
						if(sender.equals("Me"))
							GameChatListener.this.chatString.append("<font color='green'> Me: </font>");
						else
							GameChatListener.this.chatString.append("<font color='red'> "+TextUtils.htmlEncode(sender)+": </font>");
					}
					
					// A null sender or message skips only its own fragment; each message ends with
					// a line break.
					if(msg != null) {
						GameChatListener.this.chatString.append("<font color='white'> "+TextUtils.htmlEncode(msg)+" </font> <br>");
					}
					chatTxt.setText(Html.fromHtml(GameChatListener.this.chatString.toString()));
					// Scrolling is posted so it runs after the new text is laid out, letting
					// fullScroll reach the true bottom.
					GameChatListener.this.chatScrollView.post(new Runnable() {
		                  @Override
		                  public void run() {
		                	  GameChatListener.this.chatScrollView.fullScroll(ScrollView.FOCUS_DOWN);
		                  }
		                });
				} catch(Exception e) {
					ErrorHandler.handleException(e);
				}
				
			}
		});
	}

	/**
	 * Nothing is stored here; the callback goes straight to the activity.
	 */
	@Override
	public void setChatSenderCallback(ChatSenderInterface chatCallback) {
		act.setCallback(chatCallback);
	}

	
	@Override
	public void showChatBox() {
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				act.showChatBox();
			}
		});
	}

	@Override
	public void roundComplete() {
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				act.roundComplete();
			}
		});
	}

	@Override
	public void hideChatBox() {
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				act.hideChatBox();
			}
		});
	}

	@Override
	public void disableChatStuff() {
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				act.disableChatBoxAndPanel();
			}
		});
	}

	@Override
	public void enableChatStuff() {
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				act.enableChatBoxAndPanel();
			}
		});
	}

}
