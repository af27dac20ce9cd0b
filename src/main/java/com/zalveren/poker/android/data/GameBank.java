/*
 * Keeps the player's locally saved state: coin and chip balances, a counter, two lists of friend
 * ids, a capped list of game messages with their recent ids, and client messages queued for
 * sending or left after failing. toJsonString flattens everything except the sending queue into
 * one JSON object, and parseJsonString rebuilds a fresh instance from it. Apart from the coin
 * balance, each section is guarded separately, so one bad section does not lose the rest. Changes
 * to the message list go through synchLock and are reported to an optional GameMessageCallback.
 */
package com.zalveren.poker.android.data;

import com.zalveren.poker.utils.ErrorHandler;
import com.zalveren.poker.utils.GameMessage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameBank {
	/**
	 * Most game messages kept; adding past this drops the oldest.
	 */
	public static final int GAME_MESSAGES_SIZE = 25;
	public static final int PLAYER_SEED_MONEY = 50000;
	public static final int PLAYER_DAILY_BONUS = 5000;
	/**
	 * Most ids that addToMsgIDList keeps in msgIdList.
	 */
	private static final int GAME_MESSAGE_IDS_SIZE = 100;
	
	private static final String TOTAL_PLAYER_COINS = "totalPlayerCoins";
	private static final String TOTAL_PLAYER_CHIPS = "totalPlayerChips#NEW";
	private static final String FRIENDS_RDSID = "friendsRdsId";
	private static final String FRIENDS_FAILED_RDSID = "friendsFailedRdsId";
	private static final String MESSAGES = "##messages##";
	private static final String MESSAGE_IDS = "##messageIds##";
	private static final String COUNTER_INDEX = "counterIndex";
	private static final String FAILED_GAME_SERVER_MESSAGES = "failedGameServerMessages";
	private static final String NEW_NEWS = "#newNews#";
	
	private long counterIndex = 0;
	/**
	 * Overwritten with PLAYER_SEED_MONEY by the constructor, so the value 1000 is never seen.
	 */
	private double totalPlayerCoins = 1000;
	private double totalPlayerChips = 0;
	private ArrayList<String> friendsRdsIdList = new ArrayList<String>();
	private ArrayList<String> friendsFailedRdsIdList = new ArrayList<String>();
	private ArrayList<GameMessage> gameMessagesList = new ArrayList<GameMessage>();
	/**
	 * Not written by toJsonString, so queued messages last only while this instance lives.
	 */
	protected ArrayList<ClientMessage> sendingMessagesList = new ArrayList<ClientMessage>();
	protected ArrayList<ClientMessage> failedGameMessagesList = new ArrayList<ClientMessage>();
	public ArrayList<String> msgIdList = new ArrayList<String>();
	
	private boolean newNews = false;
	
	/**
	 * Guards the friend id lists and gameMessagesList, and msgIdList when it is filled by addMessage
	 * or saved. sendingMessagesList and failedGameMessagesList are accessed without taking it.
	 */
	public Object synchLock;
	
	private GameMessageCallback gameMessageCallback;

	public boolean isNewNews() {
		return newNews;
	}

	public void setNewNews(boolean newNews) {
		this.newNews = newNews;
	}

	public GameBank(){
		totalPlayerCoins = PLAYER_SEED_MONEY;
		totalPlayerChips = 0;
		// Seeds the counter with the current time in seconds since the epoch; parseJsonString
		// replaces it when a saved counter exists.
		counterIndex = System.currentTimeMillis()/1000;
		
		synchLock = new Object();
	}
	
	public void addSendingMessage(ClientMessage msg){
		
		try {
			if(msg!=null){
				sendingMessagesList.add(msg);
			}
		} catch (Throwable t) {
			ErrorHandler.handleException(t);
		}
	}
	
	/**
	 * Returns the live list, not a copy, so changes the caller makes change this bank's state.
	 */
	public ArrayList<ClientMessage> getSendingMessages(){
		return sendingMessagesList;
	}
	
	public void addFailedMessage(ClientMessage msg){
		try {
			if(msg!=null){
				failedGameMessagesList.add(msg);
			}
		} catch (Throwable t) {
			ErrorHandler.handleException(t);
		}
	}
	
	/**
	 * Also the live list; toJsonString saves whatever it holds at that moment.
	 */
	public ArrayList<ClientMessage> getFailedMessages(){
		return failedGameMessagesList;
	}
	
	public void setGameMessageCallback(GameMessageCallback callback){
		this.gameMessageCallback = callback;
	}
	
	public ArrayList<String> getFriendsRdsId(){
		return friendsRdsIdList;
	}
	
	public ArrayList<String> getFriendsFailedRdsIds(){
		return friendsFailedRdsIdList;
	}
	
	public void addFriendRdsId(String rdsId){
		try {
			synchronized(synchLock){
				if(rdsId!=null){
					friendsRdsIdList.add(rdsId);
				}
			}
		} catch (Throwable t) {}
	}
	
	public void addFriendsFailedRdsIds(String rdsId){
		synchronized(synchLock){
			try {
				if(rdsId!=null){
					friendsFailedRdsIdList.add(rdsId);
				}
			} catch (Throwable t) {
				ErrorHandler.handleException(t);
			}
		}
	}
	
	public void setAvailableCoins(double coins_){
		this.totalPlayerCoins = coins_;
	}
	
	public double getAvailableCoins(){
		return totalPlayerCoins;
	}
	
	public void setAvailableChips(double chips){
		this.totalPlayerChips = chips;
	}
	
	public double getAvailableChips(){
		return this.totalPlayerChips;
	}
	
	public long getCounterIndex() {
		return counterIndex;
	}

	public void setCounterIndex(long counterIndex) {
		this.counterIndex = counterIndex;
	}
	
	/**
	 * Pre-increments, so with the counter at 1000 the call returns 1001.
	 */
	public long incrementCounter(){
		return ++this.counterIndex;
	}

	/**
	 * Only amounts above zero are added; 0 or a negative amount returns false and leaves the
	 * balance unchanged.
	 */
	public boolean addCoins(double coins){
		if (coins > 0){
			totalPlayerCoins = totalPlayerCoins + coins;
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Spending the whole balance is allowed. With 500 coins, useCoins(500) leaves 0 and returns
	 * true, while useCoins(501) returns false and changes nothing.
	 */
	public boolean useCoins(double coins){
		if (coins <= totalPlayerCoins){
			totalPlayerCoins = totalPlayerCoins - coins;
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Removes by equals, so only the first matching entry goes. The callback fires even if nothing
	 * matched.
	 */
	public void removeMessage(GameMessage message){
		try {
			
			synchronized(synchLock){
				gameMessagesList.remove(message);
				
				if(gameMessageCallback!=null){
					gameMessageCallback.notifyMessage();
				}
			}
		} catch (Throwable t) {
			ErrorHandler.handleException(t);
		}
	}
	
	public void addMessage(GameMessage message){
		try {
			 
			synchronized(synchLock){
				// A message with an empty body or title is dropped before anything is stored or
				// notified.
				if (message.getMessage().equals("") || message.getTitle().equals("")){
					return;
				}
				
				 if(message!=null){
					gameMessagesList.add(message);
					// Each stored message also records its id here, while addMessages records
					// none.
					addToMsgIDList(message.getMsgId());
				}
				 
				// A single add can exceed the cap by at most one, so removing the oldest entry
				// once restores it: the 26th message pushes out the first.
				if(gameMessagesList.size()>GAME_MESSAGES_SIZE){
					gameMessagesList.remove(0);
				}
				
				if(gameMessageCallback!=null){
					gameMessageCallback.notifyMessage();
				}
			}
		} catch (Throwable t) {
			ErrorHandler.handleException(t);
		}
	}
	
	public void addMessages(ArrayList<GameMessage> messages){
		try {
	
			synchronized(synchLock){
				
				 if(messages!=null){
					gameMessagesList.addAll(messages);
				}
				 
				// A batch can overshoot by many, so this loops: 20 stored plus 10 added gives 30,
				// and the five oldest are removed to get back to 25.
				while(gameMessagesList.size()>GAME_MESSAGES_SIZE){
					gameMessagesList.remove(0);
				}
				
				if(gameMessageCallback!=null){
					gameMessageCallback.notifyMessage();
				}
			}
		} catch (Throwable t) {
			ErrorHandler.handleException(t);
		}
	}
	
	public void clearMessages(){
		try {
	
			synchronized(synchLock){
				gameMessagesList.clear();
			}
			// Unlike add and remove, the callback here runs after the lock is released.
			if(gameMessageCallback!=null){
				gameMessageCallback.notifyMessage();
			}
		} catch (Throwable t) {
			ErrorHandler.handleException(t);
		}
	}
	
	/**
	 * Takes no lock itself; when called from addMessage it runs under synchLock. Once the list
	 * passes 100 ids, the oldest is dropped.
	 */
	public void addToMsgIDList(String msgId){
		if(msgId!=null){
			try {
				msgIdList.add(msgId);
				if(msgIdList.size()>GAME_MESSAGE_IDS_SIZE){
					msgIdList.remove(0);
				}
			} catch (Throwable t) {}
		}
	}
	
	/**
	 * Builds a new list of the stored messages, skipping and then deleting stale game requests. It
	 * returns null only if an error escapes the loop.
	 */
	public ArrayList<GameMessage> getMessages(){
		try {
			synchronized(synchLock){
				ArrayList<GameMessage> result = new ArrayList<GameMessage>();
				ArrayList<GameMessage> toBeDeleted = new ArrayList<GameMessage>();
				
				for(GameMessage m: gameMessagesList){		
					try {
						if("GAME REQUEST".equals(m.getTitle())){
							// game requests expire 13 seconds after the server timestamp
							if((m.serverMsg == null) || (System.currentTimeMillis() - m.serverMsg.timestamp > 13000L)){
								toBeDeleted.add(m);
								continue;
							}
						}
						result.add(m);
					} catch (Throwable t) {
						ErrorHandler.handleException(t);
					}
				}
				
				// Deleted only after the loop, since removing from gameMessagesList while
				// iterating over it would throw ConcurrentModificationException.
				try {
					for(GameMessage m: toBeDeleted){
						gameMessagesList.remove(m);
					}
				} catch (Throwable t) {
					ErrorHandler.handleException(t);
				}
				return result;
			}
		} catch (Throwable t) {
			ErrorHandler.handleException(t);
		}
		
		return null;
	}
	
	public String toJsonString(){
		// Returned if the coin, counter or news put fails, because those puts sit outside the
		// inner try blocks.
		String result = "{}";
		JSONObject obj = null;
		JSONArray jsonArray = null;
		JSONArray msgIdsArray = null;
		JSONArray msgArray = null;
		
		try {
			obj = new JSONObject();
			obj.put(TOTAL_PLAYER_COINS, totalPlayerCoins);
			
			try {
				obj.put(TOTAL_PLAYER_CHIPS, totalPlayerChips);
			} catch (Throwable t) {
				ErrorHandler.handleException(t);
			}
			
			try {
				jsonArray = new JSONArray();
				synchronized(synchLock){
					for(String friendRdsId: friendsRdsIdList){
						jsonArray.put(friendRdsId);
					}
				}

				try {
					obj.put(FRIENDS_RDSID, jsonArray);
				} catch (Throwable t) {
					ErrorHandler.handleException(t);
				}
			} catch (Throwable t) {
				ErrorHandler.handleException(t);
			}
			
			//failed friends
			try {
				jsonArray = new JSONArray();
				synchronized(synchLock){
					for(String friendFailedRdsId: friendsFailedRdsIdList){
						jsonArray.put(friendFailedRdsId);
					}
				}

				try {
					obj.put(FRIENDS_FAILED_RDSID, jsonArray);
				} catch (Exception e) {
					ErrorHandler.handleException(e);
				}
			} catch (Throwable t) {
				ErrorHandler.handleException(t);
			}
			

			//game messages
			try {
				msgArray = new JSONArray();
				synchronized(synchLock){
					for(GameMessage message: gameMessagesList){
						// Each message is stored as its own JSON string inside the array;
						// parseJsonString reads it back with getString and
						// GameMessage.parseJsonString.
						msgArray.put(message.toJsonString());
					}
				}
				obj.put(MESSAGES, msgArray);
			} catch (Throwable t) {
				ErrorHandler.handleException(t);
			}
			
			//msg id list
			try {
				msgIdsArray = new JSONArray();
				synchronized(synchLock){
					for(String id: msgIdList){
						msgIdsArray.put(id);
					}
				}
				
				obj.put(MESSAGE_IDS, msgIdsArray);
			} catch (Throwable t) {
				ErrorHandler.handleException(t);
			}
			
			//failed game messages
			try {
				JSONArray failedMsgArray = new JSONArray();
				// Each failed message is stored as the string from toJSONString, so its flags and
				// customObj are not kept.
				for(ClientMessage msg: failedGameMessagesList){
					failedMsgArray.put(msg.toJSONString());
				}
				obj.put(FAILED_GAME_SERVER_MESSAGES, failedMsgArray);
			} catch (Throwable t) {}
			
			
			//counter index
			obj.put(COUNTER_INDEX, counterIndex);
			obj.put(NEW_NEWS, newNews);
			
			result = obj.toString();
		} catch (JSONException e) {
			ErrorHandler.handleException(e);
		}
		catch (Exception e){
			ErrorHandler.handleException(e);
		}
		
		return result;
	}
	
	/**
	 * Begins from a new GameBank, so any absent key keeps the constructor default, for example
	 * 50000 coins and a counter seeded from the current time.
	 */
	public static GameBank parseJsonString(String jsonObjStr){
		GameBank result = new GameBank();
		JSONObject obj = null;
		JSONArray rdsArray = null;
		JSONArray friendsFailedRdsArray = null;
		JSONArray msgArray = null;
		
		try {
			obj = new JSONObject(jsonObjStr);
			// The coin balance is required. If it is missing or not a number, getDouble throws to
			// the outer catch, every later section is skipped, and the defaults are returned.
			result.totalPlayerCoins = obj.getDouble(TOTAL_PLAYER_COINS);
			
			try {
				
				// Saves without this key load with 0 chips.
				if(obj.has(TOTAL_PLAYER_CHIPS)){
					result.totalPlayerChips = obj.getDouble(TOTAL_PLAYER_CHIPS);
				}else{
					result.totalPlayerChips = 0;
				}
				
			} catch (Throwable t) {
				result.totalPlayerChips = 0;
				ErrorHandler.handleException(t);
			}
			
			//friends
			try {
				// Each friend list is read in its own try. A bad entry stops that list part way
				// but keeps the entries already added.
				synchronized(result.synchLock){
					if(obj.has(FRIENDS_RDSID)){
						rdsArray = obj.getJSONArray(FRIENDS_RDSID);
						for(int i=0; i < rdsArray.length(); i++){
							result.friendsRdsIdList.add(rdsArray.getString(i));
						}
					}
				}
			} catch (Throwable t) {
				ErrorHandler.handleException(t);
			}
			
			//failed friends
			try{
				synchronized(result.synchLock){
					if(obj.has(FRIENDS_FAILED_RDSID)){
						friendsFailedRdsArray = obj.getJSONArray(FRIENDS_FAILED_RDSID);
						for(int i=0; i < friendsFailedRdsArray.length(); i++){
							result.friendsFailedRdsIdList.add(friendsFailedRdsArray.getString(i));
						}
					}
				}
			}catch(Throwable t){
				ErrorHandler.handleException(t);
			}
		

			//messages
			try {
				if(obj!=null && obj.has(MESSAGES)){
					msgArray = obj.getJSONArray(MESSAGES);
					synchronized(result.synchLock){
						for(int i=0; i<msgArray.length(); i++){
							String msgStr = msgArray.getString(i);
							// Errors in this section are caught without going to ErrorHandler;
							// messages added before the failure stay in the list.
							GameMessage message = GameMessage.parseJsonString(msgStr);
							result.gameMessagesList.add(message);
						}
					}
				}
			
			} catch (Throwable t) {}
			
			try {
			
				//message ids
				try {
					// Filled without the size check in addToMsgIDList, so the loaded list holds
					// however many ids were saved.
					if(obj.has(MESSAGE_IDS)){
						msgArray = obj.getJSONArray(MESSAGE_IDS);
						for(int i=0; i<msgArray.length(); i++){
							String msgStr = msgArray.getString(i);
							result.msgIdList.add(msgStr);			
						}
					}
				
				} catch (Throwable t) {
					ErrorHandler.handleException(t);
				}
				
				//failed game server messages
				try {
					if(obj.has(FAILED_GAME_SERVER_MESSAGES)){
						JSONArray failedMessagesArray = obj.getJSONArray(FAILED_GAME_SERVER_MESSAGES);
						for(int i=0; i<failedMessagesArray.length(); i++){
							String msgStr = failedMessagesArray.getString(i);
							ClientMessage msg = ClientMessage.parseJSON(msgStr);				
							// Skips entries that parseJSON could not turn into a message.
							if(msg!=null){
								result.failedGameMessagesList.add(msg);
							}
						}
					}
				
				} catch (Throwable t) {}
				
				//get counter index
				if(obj.has(COUNTER_INDEX)){
					result.counterIndex = obj.getInt(COUNTER_INDEX);
				}
				
				//get new news
				if(obj.has(NEW_NEWS)){
					result.newNews = obj.getBoolean(NEW_NEWS);
				}
				
			} catch (JSONException e) {
				ErrorHandler.handleException(e);
			}
			catch (Throwable e){
				ErrorHandler.handleException(e);
			}
			
		} catch (JSONException e) {
			ErrorHandler.handleException(e);
		}
		catch (Throwable t){
			ErrorHandler.handleException(t);
		}
		
		return result;
	}
	
	/**
	 * notifyMessage carries no data, so a listener that needs the contents reads them with
	 * getMessages.
	 */
	public interface GameMessageCallback{
		public void notifyMessage();
	}
}
