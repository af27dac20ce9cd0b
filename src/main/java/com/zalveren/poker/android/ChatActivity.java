/*
 * Shows a one-to-one chat between the signed-in user and a friend named by intent extras, and
 * closes at once if no friend id is given. On resume, a SyncSessionsHandler message either
 * connects the inherited communicatingServer or asks it for the full chat session. The reply
 * arrives in chatSessionReceived, and mergeMessages turns it into time-sorted bubbles grouped into
 * left (own) and right (friend) blocks with date headers. When a state sync names this friend,
 * only messages from lastChatIndex on are requested and appended. Sent text is drawn locally
 * first, then sent to the server and pushed as a notification, with mergeMessages and chat sharing
 * the grouping state in recentChatSession, leftLastMsgTime and lastMessageWasLeft.
 */
package com.zalveren.poker.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.mw.activity.MWBitmap;
import com.mw.commonutils.ImageDownloader;
import com.zalveren.poker.android.server.NotificationManager;
import com.zalveren.poker.android.utils.CustomImageButton1;
import com.zalveren.poker.server.ChatMessage;
import com.zalveren.poker.server.ChatSession;
import com.zalveren.poker.server.PlayerDetails;
import com.zalveren.poker.server.ServerMessage;
import com.zalveren.poker.utils.ErrorHandler;
import com.zalveren.poker.utils.GameMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONObject;

public class ChatActivity extends AbstractMasterActivity {

	/**
	 * One minute in milliseconds. A message more than this after the previous one gets a date
	 * header and a new block. With the previous message at second 0, one at second 50 joins the
	 * block, while one at second 90 (90,000 ms later) starts a new one.
	 */
	private static final long TIME_STAMP_DIFF_MILLS = 1000*60;
	private ViewGroup chatSessionsContainer;
	private EditText chatEditText;
	private ScrollView chatScrollView;
	private ChatSession chatSession;
	private SyncSessionsHandler syncSessionsHandler;
	private ArrayList<ImageView> leftPlayerImageViews;
	private PlayerDetails pd;
	private String frndsRdsId;
	private String frndsName;
	private String frndsImageUrl;
	private Button chatSendButton;
	private Bitmap avatarBitmap1;
	private ImageDownloader imageDownloader;
	private MWBitmap rightPlayerBitmap;
	private ArrayList<ImageView> rightPlayerImageViews;
	private MWBitmap leftPlayerBitmap;
	private ViewGroup recentChatSession;
	/**
	 * Counts the right-side bubbles added since the last full reload; incremental requests start
	 * from this index.
	 */
	private int lastChatIndex=0;
	/**
	 * Despite the name, this holds the time of the last shown message from either side. It is 0
	 * after a reload, so the first message always gets a date header.
	 */
	private long leftLastMsgTime = 0;
	/**
	 * Records the side of the bubble added last; a change of side opens a new block.
	 */
	private boolean lastMessageWasLeft = true;
	private SimpleDateFormat simpleDateFormat = null;
	public boolean fromgamescreen = false;
	
	@Override
	public boolean fromGameScreen(){
		return fromgamescreen;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		try {
			super.onCreate(savedInstanceState);
			try {
				frndsRdsId = getIntent().getStringExtra("frndsRdsId");
				// The inherited currentChatFrndsRdsId is set before the null check, so it also
				// takes a null id.
				currentChatFrndsRdsId=frndsRdsId;
				if (frndsRdsId == null) {
					finish();
					return;
				}
				frndsName = getIntent().getStringExtra("frndsName");
				frndsImageUrl = getIntent().getStringExtra("frndsPicUrl");
				try{
				fromgamescreen =getIntent().getBooleanExtra("act", false);}catch(Throwable e)
				{
					ErrorHandler.handleException(e);
				}
			} catch (Throwable e) {
				finish();
				return;
			}
		
			setContentView(R.layout.activity_chat);

			chatSessionsContainer = (ViewGroup) (findViewById(R.id.chatSessionsContainer));
			chatEditText = (EditText) findViewById(R.id.chatEditText);
			chatScrollView = (ScrollView) findViewById(R.id.chatScrollView);
			chatSendButton = (Button) findViewById(R.id.buttonChatSend);

			leftPlayerImageViews = new ArrayList<ImageView>();
			rightPlayerImageViews = new ArrayList<ImageView>();
			// Formats 12-hour time with an AM/PM marker, in the default locale, for the date
			// headers.
			simpleDateFormat = new SimpleDateFormat("dd MMM, yyyy : hh:mm aa");


			try {
				imageDownloader = GameApplication.getInstance()
						.getImageDownloader();
				imageDownloader.loadImageArr();
			} catch (Throwable e) {
			}

			// Created on the thread running onCreate, so its messages are handled on the UI
			// thread.
			syncSessionsHandler = new SyncSessionsHandler();

			chatSendButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						playButtonClickSound();
						chat();
					} catch (Throwable e) {
					}
				}
			});

			scrollToBottom();

			pd = new PlayerDetails(gameData.getUser().getRdsId(), gameData
					.getUser().getDisplayName(), gameData.getUser()
					.getImageUrl(), frndsRdsId, frndsName, frndsImageUrl);

		} catch (Throwable e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Each resume reloads the whole chat when connected, so messages that arrived while
			// paused are shown.
			if (!accquireCommunicatingServer().isConnected()) {
				syncSessionsHandler.sendEmptyMessage(SyncSessionsHandler.MESSAGE_CONNECT_SERVER);
			}else{
				syncSessionsHandler.sendEmptyMessage(SyncSessionsHandler.MESSAGE_GET_CHAT);
			}
		} catch (Throwable t) {
			ErrorHandler.handleException(t);
		}
	}

	@Override
	public void onPause() {
		try {
			// Dropping queued fetches keeps a reload from running after the activity leaves the
			// foreground.
			syncSessionsHandler.removeMessages(SyncSessionsHandler.MESSAGE_GET_CHAT);
		} catch (Throwable t) {
			ErrorHandler.handleException(t);
		}
		
		try {
			// The avatar bitmap is recycled and cleared, so the next buildSession decodes it
			// again.
			if (avatarBitmap1 != null) {
				avatarBitmap1.recycle();
				avatarBitmap1 = null;
			}
		} catch (Throwable e) {
			ErrorHandler.handleException(e);
		}

		super.onPause();
	}
	
	@Override
	public void finish(){
		super.finish();
	}

	private void getChatFromCommunicatingServer() {
		try {
			if (communicatingServer.isConnected()) {
				// The whole history is shown again in place of what is shown.
				chatSessionsContainer.removeAllViews();
				// Grouping state is reset along with the views. The first reloaded message
				// therefore gets a header and a new block, and lastChatIndex recounts from zero.
				recentChatSession = null;
				leftLastMsgTime = 0;
				lastChatIndex = 0;
				ChatSession session = new ChatSession();
					session.setAllMessages(true);
					session.setBeginMessageIndex(0);
					// The id is the current millis followed by Math.random() as text; for example,
					// "12345" and "0.42" give "123450.42".
					String messageId = String.valueOf(System
							.currentTimeMillis())
							+ String.valueOf(Math.random());
					communicatingServer.receiveChatSession(pd, session,
							messageId);
			} else {
				syncSessionsHandler
						.sendEmptyMessage(SyncSessionsHandler.MESSAGE_CONNECT_SERVER);
			}
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
	}

	@Override
	public boolean chatSessionReceived(JSONObject object) {
		try {
			JSONObject chatSessionJsonObject = object
					.getJSONObject("payload");
			// The comparison ignores case, and the result tells parseSession whether the friend is
			// p1.
			boolean isPlayerA = chatSessionJsonObject.getString(
					"p1").equalsIgnoreCase(frndsRdsId);
			chatSession = ChatSession.parseSession(chatSessionJsonObject,
					isPlayerA);
			mergeMessages();
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
		return true;
	}

	private void sendChatMessage(ChatMessage chatMessage,
			String messageId) {
		try {
			
			communicatingServer.sendChatMessage(pd,chatMessage, messageId);					
			
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
	}

	@Override
	public boolean chatMessageSent(JSONObject object) {
		return true;
	}

	@Override
	public boolean gameStateSynched(JSONObject object, ServerMessage message) {

		try {
			JSONObject chatSessionJsonObject = object
					.getJSONObject("payload");
			String p1 = "";
			String p2 = "";
			
			boolean isChat = true;
			try{
				// A payload without an int "chat" field is treated as chat.
				isChat = chatSessionJsonObject.getInt("chat")==1;
			}catch(Throwable t){
				isChat = true;
			}
			
			try {
				// A missing p1 or p2 stays empty, and an empty string matches no non-empty friend
				// id.
				p1 = chatSessionJsonObject.getString("p1");
				p2 = chatSessionJsonObject.getString("p2");

			} catch (Throwable e1) {
			}			
			if (isChat && (p1.equals(frndsRdsId) || p2.equals(frndsRdsId))){
				ChatSession session = new ChatSession();
				session.setAllMessages(false);
				// Only messages from lastChatIndex on are requested. The reply goes through
				// chatSessionReceived and mergeMessages, which append to the shown views without
				// clearing them.
				session.setBeginMessageIndex(lastChatIndex);
				String messageId = String.valueOf(System
						.currentTimeMillis())
						+ String.valueOf(Math.random());
				communicatingServer.receiveChatSession(pd, session,
						messageId);
			}
			// The superclass sync runs for every payload, whether it is chat or not.
			super.gameStateSynched(object, message);
				
		} catch (Exception e) {
			ErrorHandler.handleException(e);
			Toast.makeText(this, "Some exception occured!", Toast.LENGTH_LONG)
					.show();
			finish();
			return false;
		} finally {
			// The progress dialog is hidden on every path, including the failure that closes the
			// activity.
			hideProgressDialog();
		}
		
		return true;
		
	}
	
	private void mergeMessages() {
		try {

			if (chatSession == null) {
				return;
			}

			ArrayList<ChatMessage> chatMessages = new ArrayList<ChatMessage>();
			chatMessages.addAll(chatSession.getMessagesOfPlayerA());
			chatMessages.addAll(chatSession.getMessagesOfPlayerB());

			Collections.sort(chatMessages, new Comparator<ChatMessage>() {

				public int compare(ChatMessage a, ChatMessage b) {
					try {
						// The sign of the long difference is mapped to -1, 0 or 1 rather than cast
						// to int, because a cast could flip the sign for gaps over about 24.8
						// days.
						long diff = a.getTimeStamp() - b.getTimeStamp();
						return diff < 0 ? -1 : (diff > 0 ? 1 : 0);
					} catch (Throwable e) {
						ErrorHandler.handleException(e);
						return -1;
					}
				}
			});
			// Each merge starts as if the previous bubble were on the left.
			lastMessageWasLeft = true;
			for (ChatMessage chatMessage : chatMessages) {
				long messageTimeStamp = chatMessage.getTimeStamp();
				// A header also inflates a fresh block for the message's side, so the side check
				// below sees no change and adds no second block.
				if(messageTimeStamp - leftLastMsgTime > TIME_STAMP_DIFF_MILLS){
					TextView dateTimeView = (TextView)getLayoutInflater().inflate(R.layout.chat_session_datetime, chatSessionsContainer, false);
					Date dateTime = new Date(messageTimeStamp);
					dateTimeView.setText(simpleDateFormat.format(dateTime));
					chatSessionsContainer.addView(dateTimeView);
					try {
						recentChatSession = buildSession(chatMessage.isLeft());
						chatSessionsContainer.addView(recentChatSession);
					} catch (Throwable e) {
						ErrorHandler.handleException(e);
					}					
					lastMessageWasLeft = chatMessage.isLeft();					
				}
				if (recentChatSession == null	|| lastMessageWasLeft != chatMessage.isLeft()) {
					try {
						recentChatSession = buildSession(chatMessage.isLeft());
						chatSessionsContainer.addView(recentChatSession);
					} catch (Throwable e) {
						ErrorHandler.handleException(e);
					}
				}
				addMessageBubble(chatMessage.isLeft(), recentChatSession,chatMessage);
				// Every message's time is stored here, so each gap is measured from the message
				// just before it.
				leftLastMsgTime = messageTimeStamp;
				lastMessageWasLeft = chatMessage.isLeft();
			}
			
			// The scroll code is posted to the inherited gameServerHandler, not to
			// syncSessionsHandler.
			gameServerHandler
					.sendEmptyMessage(SyncSessionsHandler.MESSAGE_SCROLL_TO_END);
		} catch (Throwable e){
			ErrorHandler.handleException(e);
		}
	}

	private void addMessageBubble(boolean isLeft, ViewGroup recentChatSession,
		ChatMessage chatMessage) {
		try {			
			// Inflating with the block as parent, but unattached, gives the bubble its layout
			// params before it goes into chatSessionMessages.
			TextView tv = (TextView) getLayoutInflater().inflate(
					R.layout.chat_message_bubble, recentChatSession, false);
					
			if (isLeft) {
				tv.setBackgroundResource(R.drawable.bbb);
			} else {
				tv.setBackgroundResource(R.drawable.ccc);
				// Only right-side bubbles advance lastChatIndex, so it counts the friend's
				// messages shown.
				lastChatIndex++;
			}
			tv.setText(chatMessage.getMessage());
			((ViewGroup) recentChatSession.findViewById(R.id.chatSessionMessages)).addView(tv);
			gameServerHandler.sendEmptyMessage(SyncSessionsHandler.MESSAGE_SCROLL_TO_END);
			scrollToBottom();
		} catch (Throwable e) {
		}
	}

	void scrollToBottom() {
		try {
			final ScrollView sv = (ScrollView)findViewById(R.id.chatScrollView);
			final LinearLayout linearLayout = (LinearLayout)findViewById(R.id.chatSessionsContainer);
			// The check runs later from the UI thread's queue rather than at once.
			sv.post(new Runnable() {        
			    @Override
			    public void run() {
			    	try {
			    		// When the content fits or the view is already at its end, the keyboard is
			    		// hidden instead of scrolling. For example, 800 px of content with scrollY
			    		// 0 and a height of 1000 hides the keyboard.
			    		if (linearLayout
								.getMeasuredHeight() <= sv.getScrollY()
								+ sv.getHeight()){
			    			InputMethodManager inputManager = (InputMethodManager)findViewById(R.id.buttonChatSend).getContext().getSystemService(INPUT_METHOD_SERVICE);
			    		    inputManager.hideSoftInputFromWindow(findViewById(R.id.buttonChatSend).getWindowToken(), 0);			    			
			    		}
								
						else
							sv.fullScroll(ScrollView.FOCUS_DOWN);
					} catch (Throwable e) {
					}					
			    }
			});
			
		} catch (Throwable e){
		}
	}

	private ViewGroup buildSession(boolean isLeft) {
		ViewGroup sessionDiv = null;
		try {
			// Each block's picture view is kept in the left or right list.
			if (isLeft) {
				sessionDiv = (ViewGroup) getLayoutInflater().inflate(
						R.layout.chat_session_left, chatSessionsContainer,
						false);

				CustomImageButton1 chatPlayerPicture = (CustomImageButton1) sessionDiv
						.findViewById(R.id.chatPlayerPicture);
				leftPlayerImageViews.add(chatPlayerPicture);
				
				// Unless the user's image URL is in use, the built-in avatar is decoded once and
				// reused until onPause recycles it.
				if (!gameData.isUseFacebookImage()) {										
					if (avatarBitmap1 == null)
						avatarBitmap1 = avatarBitmap(gameData.getPlayerAvatarId());
					
					chatPlayerPicture.setBitmap(avatarBitmap1, true);										
				} else {
					String url1 = gameData
							.getUser().getImageUrl();
					leftPlayerBitmap = imageDownloader
							.getBitmap(url1);
					// On a downloader cache miss, the URL is queued and a fetch is started, and
					// this block gets no picture from here.
					if (leftPlayerBitmap != null) {						
						chatPlayerPicture.setBitmap(leftPlayerBitmap.bitmap,true);
					} else {
						imageDownloader.insertIntoIms(url1);
						imageDownloader.startImageFetch(0);
					}
				}
			} else {
				sessionDiv = (ViewGroup) getLayoutInflater().inflate(
						R.layout.chat_session_right, chatSessionsContainer,
						false);

				CustomImageButton1 chatPlayerPicture = (CustomImageButton1) sessionDiv
						.findViewById(R.id.chatPlayerPicture);
				
				rightPlayerImageViews.add(chatPlayerPicture);
				
				String url2 = frndsImageUrl;

				// An empty friend URL gets the placeholder image instead of a download. A null URL
				// throws here, and the catch still returns the inflated block, without a picture.
				if(url2.equals("")){
					chatPlayerPicture.setBackgroundResource(R.drawable.fb_tmp_profile_image);
					
				}else{
					rightPlayerBitmap = imageDownloader.getBitmap(url2);
					if (rightPlayerBitmap != null) {						
						chatPlayerPicture.setBitmap(rightPlayerBitmap.bitmap,true);
					} else {
						imageDownloader.insertIntoIms(url2);
						imageDownloader.startImageFetch(0);
					}	
				}
				
				
			}
		} catch (Throwable e) {
			ErrorHandler.handleException(e);
		}
		return sessionDiv;
	}

	void chat() {
		
		ChatMessage chatMessage=null;
		try {
			
			String message = chatEditText.getText().toString();
			// Blank or whitespace-only input is ignored and left in the field.
			if (message.trim().length() <= 0) {
				return;
			}
			chatMessage = new ChatMessage();
			chatMessage.setTimeStamp(System.currentTimeMillis());
			chatMessage.setMessage(message);
			// Own messages are always left-side, matching the user's picture in buildSession.
			chatMessage.setLeft(true);
			
			
			long messageTimeStamp = chatMessage.getTimeStamp();
			// Applies the same header and block rule as mergeMessages, so local and merged
			// messages group alike.
			if(messageTimeStamp - leftLastMsgTime > TIME_STAMP_DIFF_MILLS){
				TextView dateTimeView = (TextView)getLayoutInflater().inflate(R.layout.chat_session_datetime, chatSessionsContainer, false);
				Date dateTime = new Date(messageTimeStamp);
				dateTimeView.setText(simpleDateFormat.format(dateTime));
				chatSessionsContainer.addView(dateTimeView);
				try {
					recentChatSession = buildSession(chatMessage.isLeft());
					chatSessionsContainer
							.addView(recentChatSession);
				} catch (Throwable e) {
					ErrorHandler.handleException(e);
				}					
				lastMessageWasLeft = chatMessage.isLeft();					
			}
			
			leftLastMsgTime = messageTimeStamp;
			
			if (recentChatSession == null	|| lastMessageWasLeft != chatMessage.isLeft()) {
				recentChatSession = buildSession(chatMessage
						.isLeft());
				chatSessionsContainer
						.addView(recentChatSession);
			}

			addMessageBubble(true, recentChatSession,
					chatMessage);
			chatEditText.setText("");
			chatSessionsContainer.performClick();
			
		} catch (Throwable e) {
			ErrorHandler.handleException(e);
			return;
		}
		
		// Sending happens only after the bubble was drawn; a failure above returns before anything
		// is sent.
		try {
			String messageId = String.valueOf(System
					.currentTimeMillis())
					+ String.valueOf(Math.random());
								
			sendChatMessage(chatMessage, messageId);
			GameMessage gameMessage = new GameMessage();
			gameMessage.setTitle("CHAT");
			// The notification names the sender to the friend and reuses the chat message id.
			gameMessage.setMessage("\""+
					pd.mydisplayname+"\" has sent you a message. Tap to Reply.");
			gameMessage.setImageUrl(frndsImageUrl);
			gameMessage.setMsgId(messageId);		
			
			NotificationManager.sendNotificationUsingRdsId(this, frndsRdsId, gameMessage.toJsonString());
		} catch (Throwable e) {
			ErrorHandler.handleException(e);
		}
		
	}

	Bitmap avatarBitmap(int avatarId) {
		try {
			// Ids 0 to 7 map to avatar_1 to avatar_8, and any other id, including negative ones,
			// gets the placeholder. Null is returned only if decoding throws.
			switch (avatarId) {
			case 0:
				return BitmapFactory.decodeResource(getResources(),
						R.drawable.avatar_1);
			case 1:
				return BitmapFactory.decodeResource(getResources(),
						R.drawable.avatar_2);
			case 2:
				return BitmapFactory.decodeResource(getResources(),
						R.drawable.avatar_3);
			case 3:
				return BitmapFactory.decodeResource(getResources(),
						R.drawable.avatar_4);
			case 4:
				return BitmapFactory.decodeResource(getResources(),
						R.drawable.avatar_5);
			case 5:
				return BitmapFactory.decodeResource(getResources(),
						R.drawable.avatar_6);
			case 6:
				return BitmapFactory.decodeResource(getResources(),
						R.drawable.avatar_7);
			case 7:
				return BitmapFactory.decodeResource(getResources(),
						R.drawable.avatar_8);
			default:
				return BitmapFactory.decodeResource(getResources(),
						R.drawable.fb_tmp_profile_image);
			}
		} catch (Throwable e) {
			ErrorHandler.handleException(e);
		}
		return null;
	}

	private class SyncSessionsHandler extends Handler {

		/**
		 * These are message codes; MESSAGE_SCROLL_TO_END is also posted to gameServerHandler.
		 */
		private static final int MESSAGE_CONNECT_SERVER = 0;

		private static final int MESSAGE_GET_CHAT = 1;

		private static final int MESSAGE_SCROLL_TO_END = 2;

		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.what==MESSAGE_CONNECT_SERVER) {
					tryCommunicatingServerConnection(false, null);
					// Dropping queued connect requests after one attempt keeps repeated resumes or
					// failed fetches from piling up retries.
					removeMessages(MESSAGE_CONNECT_SERVER);
				}else if (MESSAGE_GET_CHAT==msg.what) {
					getChatFromCommunicatingServer();
				}else if (MESSAGE_SCROLL_TO_END==msg.what && chatScrollView != null) {
					chatScrollView.fullScroll(ScrollView.FOCUS_DOWN);
				}
			}catch (Throwable e) {
				ErrorHandler.handleException(e);
			}
		}
	}
}
