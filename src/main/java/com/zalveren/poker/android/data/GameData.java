/*
 * Holds the player's saved game state (device id, server address, account and Facebook users,
 * bank, statistics, shop data, avatar choice and sync flags) and converts it to and from one JSON
 * text. toJsonString stores each nested object as its own JSON string under a string key.
 * parseJsonString reads those strings back with getString and passes them to the matching static
 * parse methods. parseJsonString fills a fresh GameData, so any key it cannot read keeps the
 * constructor's default. setGameStatistics reads gameBank, so the bank should be set before the
 * statistics.
 */
package com.zalveren.poker.android.data;

import com.zalveren.poker.GameStatistics;
import com.zalveren.poker.android.user.AccountUser;
import com.zalveren.poker.android.user.FacebookUser;
import com.zalveren.poker.utils.ErrorHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class GameData {

	public static final String ACCOUNT_SERVER_URL = "serverUrl";
	public static final String FACEBOOK_USER = "facebookUser";
	public static final String ACCOUNT_USER = "accountUser";
	public static final String GAME_BANK = "gameBank";
	public static final String USER_UDID = "udid";
	public static final String GOOGLE_CLOUD_MESSAGING_ID = "GOOGLE_CLOUD_MESSAGING_ID";
	private static final String SCORELOOP_SYNC_DONE = "isScoreloopSyncDone";
	private static final String FACEBOOK_FRIENDS_ADDED_AS_BUDDIES = "facebook_friends_added_as_buddies";
	private static final String SCORE_SYNCHED_TIMESTAMP_WITH_MW_SERVER = "score_synched_timestamp_with_mw_server";
	public static final String GAME_STATISTICS = "gameStats";
	private static final String PLAYER_AVATAR_ID = "playerAvatarId"; 
	
	private static final String USE_FACEBOOK_IMAGE = "useFacebookImage";
	public static final String SHOP_DATA = "shopData";
	private static final String BONUS_LAST_DATE = "bonusLastDate";
	
	//Registration id sent 
	public static final String REGID_SENT = "#mw_reg_sent#";
	/**
	 * Serialized under the REGID_SENT key and stays false until setRegidSent or a stored true
	 * value changes it.
	 */
	private boolean regidSent = false;

	private String udid = "";
	private String serverUrl = "";
	
	private AccountUser accountUser = null;
	private FacebookUser facebookUser = null;
	
	private GameBank gameBank = null;
	private String googleCloudMessagingId = "";
	
	private boolean isScoreloopSyncDone = false;
	private boolean facebookFriendsAddedAsBuddies = false;
	/**
	 * A plain long, written and read unchanged under SCORE_SYNCHED_TIMESTAMP_WITH_MW_SERVER, and 0
	 * when nothing was stored.
	 */
	private long scoresynched_timestamp = 0;
	private GameStatistics gameStats = null;
	private ShopData shopData = null;
	
	
	private int playerAvatarId = 0;
	
	private boolean useFacebookImage = false;

	private String bonusLastDate = "";

	public GameData()
	{
		try{
			// Math.random() is in [0,1), so the cast yields 0 to 6; for example 0.99 * 7.0 = 6.93
			// truncates to 6. parseJsonString overwrites this value with the stored id when one
			// can be read.
			playerAvatarId =(int)(Math.random()*7.0);
			if(playerAvatarId <0)playerAvatarId = 0;
			if(playerAvatarId > 7)playerAvatarId =7;
		}catch(Throwable e)
		{
			ErrorHandler.handleException(e);
		}
	}
	
	
	/**
	 * @return the regidSent
	 */
	public boolean getRegidSent() {
		return regidSent;
	}


	/**
	 * @param regidSent the regidSent to set
	 */
	public void setRegidSent(boolean regidSent) {
		this.regidSent = regidSent;
	}


	/**
	 * @return the udid
	 */
	public String getUdid() {
		return udid;
	}

	/**
	 * @param udid the udid to set
	 */
	public void setUdid(String udid) {
		this.udid = udid;
	}
	
	/**
	 * @return the server url
	 */
	public String getServerUrl() {
		return this.serverUrl;
	}

	/**
	 * @param serverUrl the server url to set
	 */
	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;

	}

	public AccountUser getUser() {
		return accountUser;
	}
	
	public void setUser(AccountUser user) {
		this.accountUser = user;
	}

	
	public FacebookUser getFacebookUser() {
		return facebookUser;
	}
	
	public void setFacebookUser(FacebookUser facebookUser) {
		this.facebookUser = facebookUser;
	}
	
	public GameBank getGameBank() {
		return gameBank;
	}
	
	public void setGameBank(GameBank gameBank) {
		this.gameBank = gameBank;
	}
	
	public boolean isScoreloopSyncDone() {
		return isScoreloopSyncDone;
	}

	public void setScoreloopSyncDone(boolean isScoreloopSyncDone) {
		this.isScoreloopSyncDone = isScoreloopSyncDone;
	}
	
	public boolean areFacebookFriendsAddedAsBuddies() {
		return facebookFriendsAddedAsBuddies;
	}

	public void setFacebookFriendsAddedAsBuddies(boolean facebookFriendsAddedAsBuddies) {
		this.facebookFriendsAddedAsBuddies = facebookFriendsAddedAsBuddies;
	}
	
	public long getScoreSynchedTimeStamp() {
		return scoresynched_timestamp;
	}

	public void setScoreSynchedTimeStamp(long scoresynched_timestamp) {
		this.scoresynched_timestamp = scoresynched_timestamp;
	}
	
	public GameStatistics getGameStatistics() {
		return gameStats;
	}
	
	public void setGameStatistics(GameStatistics gameStats) {
		this.gameStats = gameStats;
		// The bank's available coins are copied into the statistics' highest coin level only when
		// gameBank is already set. With a null bank the statistics are stored unchanged, so
		// setGameBank must be called first for the update to happen.
		if(gameBank != null){
			//Set the highest coin level to the coins currently available in the game bank
			this.gameStats.setHighestCoinLevel(gameBank.getAvailableCoins());
		}
	}
	
	public ShopData getShopData() {
		return shopData;
	}
	
	public void setShopData(ShopData shopData) {
		this.shopData = shopData;
	}
	
	
	public String getGoogleCloudMessagingId() {
		return googleCloudMessagingId;
	}

	public void setGoogleCloudMessagingId(String googleCloudMessagingId) {
		// A null id is ignored and the previous value, initially "", is kept.
		if(googleCloudMessagingId != null)
			this.googleCloudMessagingId = googleCloudMessagingId;
	}
	
	public int getPlayerAvatarId() {
		return playerAvatarId;
	}


	public void setPlayerAvatarId(int playerAvatarId) {
		this.playerAvatarId = playerAvatarId;
	}
	
	/**
	 * @return the useFacebookImage
	 */
	public boolean isUseFacebookImage() {
		return useFacebookImage;
	}

	/**
	 * @param useFacebookImage the useFacebookImage to set
	 */
	public void setUseFacebookImage(boolean useFacebookImage) {
		this.useFacebookImage = useFacebookImage;
	}
	
	public String getBonusLastDate() {
		return bonusLastDate;
	}


	public void setBonusLastDate(String strBonusLastDate) {
		this.bonusLastDate = strBonusLastDate;
	}
	
	
	
	/**
	 * Builds the JSON text field by field and returns it indented by four spaces. On an exception
	 * that reaches the outer catch, the result stays "{}" and every field already added is
	 * dropped.
	 */
	public String toJsonString()
	{
		String jsonString = "{}";
		try{
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(USER_UDID, getUdid());
			jsonObject.put(ACCOUNT_SERVER_URL, getServerUrl());
			// accountUser must be set: a null value throws here, the outer catch handles it and
			// the method returns "{}".
			jsonObject.put(ACCOUNT_USER, accountUser.toJsonString());
			jsonObject.put(PLAYER_AVATAR_ID, playerAvatarId);
			jsonObject.put(USE_FACEBOOK_IMAGE,useFacebookImage);
			
			// Each optional nested object has its own try, so a failure in one is reported and the
			// remaining keys are still written. A null object is written as an empty string rather
			// than left out.
			try{
				if(facebookUser != null)
					jsonObject.put(FACEBOOK_USER, facebookUser.toJsonString());
				else
					jsonObject.put(FACEBOOK_USER,"");
			}catch(Exception e)
			{
				ErrorHandler.handleException(e);
			}
			
			try{
				if(gameBank != null)
					jsonObject.put(GAME_BANK, gameBank.toJsonString());
				else
					jsonObject.put(GAME_BANK,"");
			}catch(Exception e)
			{
				ErrorHandler.handleException(e);
			}
			
			try{
				if(gameStats != null)
					jsonObject.put(GAME_STATISTICS, gameStats.toJsonString());
				else
					jsonObject.put(GAME_STATISTICS, "");
			}catch(Exception e)
			{
				ErrorHandler.handleException(e);
			}
			
			try{
				if(shopData != null)
					jsonObject.put(SHOP_DATA, shopData.toJsonString());
				else
					jsonObject.put(SHOP_DATA,"");
			}catch(Exception e)
			{
				ErrorHandler.handleException(e);
			}
			
			jsonObject.put(GOOGLE_CLOUD_MESSAGING_ID, googleCloudMessagingId);
			jsonObject.put(SCORELOOP_SYNC_DONE, isScoreloopSyncDone);
			jsonObject.put(FACEBOOK_FRIENDS_ADDED_AS_BUDDIES, facebookFriendsAddedAsBuddies);
			jsonObject.put(SCORE_SYNCHED_TIMESTAMP_WITH_MW_SERVER, scoresynched_timestamp);
			
			// A null date leaves the key out, and parseJsonString then sets bonusLastDate to "".
			if(bonusLastDate != null)
			jsonObject.put(BONUS_LAST_DATE,bonusLastDate);
			
			jsonObject.put(REGID_SENT,regidSent);
			
			jsonString = jsonObject.toString(4);
		} catch (JSONException jsonEx) {
			ErrorHandler.handleException(jsonEx);
		} catch(Exception e)
		{
			ErrorHandler.handleException(e);
		}
		return jsonString;
	}
	
	/**
	 * Always returns a GameData and never throws; errors go to ErrorHandler and the object keeps
	 * whatever fields were read before the failure.
	 */
	public static GameData parseJsonString(String jsonString)
	{
		GameData gameData = new GameData();
		try{
			JSONObject jsonObject = new JSONObject(jsonString);
			// The first three keys are required: getString throws JSONException when one is
			// missing. The outer catch then handles it and every later field keeps its constructor
			// default, including shopData, which stays null in that case.
			gameData.udid = jsonObject.getString(USER_UDID);
			gameData.serverUrl = jsonObject.getString(ACCOUNT_SERVER_URL);
			gameData.accountUser = AccountUser.parseJsonString(jsonObject.getString(ACCOUNT_USER));
			
			if(jsonObject.has(FACEBOOK_USER))
				gameData.facebookUser = FacebookUser.parseJsonString(jsonObject.getString(FACEBOOK_USER));
			
			if(jsonObject.has(GAME_BANK))
				gameData.gameBank = GameBank.parseJsonString(jsonObject.getString(GAME_BANK));
			
			if(jsonObject.has(GAME_STATISTICS))
				gameData.gameStats = GameStatistics.parseJsonString(jsonObject.getString(GAME_STATISTICS));
			
			// Unlike the other nested objects, a missing shop key yields a fresh ShopData rather
			// than null.
			if(jsonObject.has(SHOP_DATA))
				gameData.shopData = ShopData.praseJsonString(jsonObject.getString(SHOP_DATA));
			else
				gameData.shopData = new ShopData();
			
				
			// Each remaining field has its own try, so an absent or wrongly typed key leaves only
			// that field at its default. This lets data written without these keys still load.
			try{
				gameData.googleCloudMessagingId = jsonObject.getString(GOOGLE_CLOUD_MESSAGING_ID);
			}catch(Throwable e)
			{
				//do nothing
			}
			
			try{
				gameData.isScoreloopSyncDone = jsonObject.getBoolean(SCORELOOP_SYNC_DONE);
			}catch(Throwable e)
			{
				//do nothing
			}
			
			try{
				gameData.facebookFriendsAddedAsBuddies = jsonObject.getBoolean(FACEBOOK_FRIENDS_ADDED_AS_BUDDIES);
			}catch(Throwable e)
			{
			}
			
			try{
				gameData.scoresynched_timestamp = jsonObject.getLong(SCORE_SYNCHED_TIMESTAMP_WITH_MW_SERVER);
			}catch(Throwable e)
			{
				//do nothing
			}
			
			try{
				// Replaces the random id chosen in the constructor whenever the key is readable.
				gameData.playerAvatarId = jsonObject.getInt(PLAYER_AVATAR_ID);
			}catch(Throwable e){
				//do nothing.
			}
			
			try{
				gameData.useFacebookImage = jsonObject.getBoolean(USE_FACEBOOK_IMAGE);
			}catch(Throwable e){
				//do nothing.
			}
			
			try{
				if(jsonObject.has(BONUS_LAST_DATE))
					gameData.bonusLastDate = jsonObject.getString(BONUS_LAST_DATE);
				else
					gameData.bonusLastDate = "";
			}catch(Throwable e){
				//do nothing.
			}
			
			//Registration Id sent 
			try{
				if(jsonObject.has(REGID_SENT))
					gameData.regidSent = jsonObject.getBoolean(REGID_SENT);

			}catch(Throwable e){
				//do nothing.
			}
			
			
		} catch (JSONException jsonEx) {
			ErrorHandler.handleException(jsonEx);
		} catch(Exception e)
		{
			ErrorHandler.handleException(e);
		}
		
		return gameData;
	}
	
	@Override
	public String toString()
	{
		// Delegates to toJsonString, so string conversion yields the indented JSON, or "{}" when
		// serialization fails.
		return toJsonString();
	}

}
