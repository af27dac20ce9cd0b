/*
 * Holds one player's account profile and converts it to and from the JSON key set declared here;
 * AccountManager.parseResponse produces the same keys. Most string getters return an empty string
 * for null, while imageUrl, rdsId and the timestamp are returned as stored. The account server is
 * written as nested JSON, while the chat server is written as a host name and read back through
 * RdsServerInfo.parseIpPort.
 */
package com.zalveren.poker.android.user;

import com.zalveren.poker.server.RdsServerInfo;
import com.zalveren.poker.utils.ErrorHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountUser {
	public static final String USER_ID = "userId";
	public static final String USER_FACEBOOK_ID = "facebookId";
	public static final String USER_DISPLAY_NAME = "displayName";
	public static final String USER_EMAIL_ID = "emailId";
	public static final String USER_IMAGE_URL = "imageUrl";
	public static final String LAST_PLAYED_TIMESTAMP = "lastPlayedTimeStamp";
	public static final String ACCOUNT_RDS_ID = "rdsId";
	public static final String ACCOUNT_RDS_SERVER = "server";
	public static final String CHAT_RDS_SERVER = "chatserver";
	public static final String GCM_REGISTRATION_ID = "gcm_registration_id";

	private String userId = "";
	private String facebookId = "";
	private String displayName = "";
	private String emailId = "";
	private String imageUrl = "";
	private String lastPlayedTimeStamp = "";
	private String rdsId = "";
	/**
	 * This stays null until set, unlike chatServerInfo, which starts as an empty RdsServerInfo;
	 * reset sets both to null.
	 */
	private RdsServerInfo rdsServerInfo;
	private RdsServerInfo chatServerInfo = new RdsServerInfo();

	public String getUserId() {
		return (userId != null ? userId : "");
	}

	public void setUserId(String userId) {
		this.userId = userId;
		
		// Fall back to the user id when no display name is set
		try{
			// If displayName is null, the length call throws; the catch absorbs the exception and
			// displayName stays null.
			if("".equals(this.displayName) || this.displayName.length() <= 0) {
				this.displayName = this.userId;
			}
		}catch(Exception e) {
			ErrorHandler.handleException(e);
		}
	}

	public String getFacebookId() {
		return (facebookId != null ? facebookId : "");
	}

	public void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
	}

	/**
	 * Any non-empty Facebook id counts, including one made only of whitespace.
	 */
	public boolean isFacebookLogin() {
		return (this.facebookId != null && this.facebookId.length() > 0);
	}

	public String getEmailId() {
		return (emailId != null ? emailId : "");
	}

	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}

	public String getDisplayName() {
		return (displayName != null ? displayName : "");
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getRdsId() {
		return rdsId;
	}

	public void setRdsId(String rdsId) {
		this.rdsId = rdsId;
	}

	public RdsServerInfo getRdsServerInfo() {
		return rdsServerInfo;
	}

	public RdsServerInfo getChatServerInfo() {
		return chatServerInfo;
	}

	public void setRdsServerInfo(RdsServerInfo rdsServerInfo) {
		this.rdsServerInfo = rdsServerInfo;
	}

	public void setChatServreInfo(RdsServerInfo chatServerInfo) {
		this.chatServerInfo = chatServerInfo;
	}

	public String getLastPlayedTimeStamp() {
		return lastPlayedTimeStamp;
	}

	public void setLastPlayedTimeStamp(String timeStamp) {
		this.lastPlayedTimeStamp = timeStamp;
	}

	/**
	 * The output is indented by four spaces, server entries are left out when they are null, and
	 * any failure returns "{}".
	 */
	public String toJsonString() {
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put(USER_ID, getUserId());
			jsonObj.put(USER_FACEBOOK_ID, getFacebookId());
			jsonObj.put(USER_EMAIL_ID, getEmailId());
			jsonObj.put(USER_DISPLAY_NAME, getDisplayName());
			jsonObj.put(USER_IMAGE_URL, getImageUrl());
			jsonObj.put(ACCOUNT_RDS_ID, getRdsId());
			if (getRdsServerInfo() != null) {
				jsonObj.put(ACCOUNT_RDS_SERVER, getRdsServerInfo()
						.toJsonString());
			}
			if (getChatServerInfo() != null) {
				jsonObj.put(CHAT_RDS_SERVER, getChatServerInfo().buildHostName());
			}
			jsonObj.put(LAST_PLAYED_TIMESTAMP, getLastPlayedTimeStamp());
			return jsonObj.toString(4);
		} catch (JSONException e) {
			ErrorHandler.handleException(e);
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
		return "{}";
	}

	/**
	 * userId and rdsId are required and read first. If either is missing, the catch returns the
	 * user with whatever was set so far and skips every optional key. Because setUserId runs
	 * before the displayName key is read, text holding only userId "p1" and rdsId "r1" yields the
	 * display name "p1".
	 */
	public static AccountUser parseJsonString(String text) {
		AccountUser user = new AccountUser();
		try {
			JSONObject jsonObj = new JSONObject(text);
			user.setUserId(jsonObj.getString(USER_ID));
			user.setRdsId(jsonObj.getString(ACCOUNT_RDS_ID));
			if (jsonObj.has(ACCOUNT_RDS_SERVER)) {
				user.setRdsServerInfo(RdsServerInfo.parseJsonString(jsonObj
						.getString(ACCOUNT_RDS_SERVER)));
			}
			if (jsonObj.has(CHAT_RDS_SERVER)) {
				user.setChatServreInfo(RdsServerInfo.parseIpPort(jsonObj
						.getString(CHAT_RDS_SERVER)));
			}
			if (jsonObj.has(USER_FACEBOOK_ID)) {
				user.setFacebookId(jsonObj.getString(USER_FACEBOOK_ID));
			}
			if (jsonObj.has(USER_DISPLAY_NAME)) {
				user.setDisplayName(jsonObj.getString(USER_DISPLAY_NAME));
			}
			if (jsonObj.has(USER_EMAIL_ID)) {
				user.setEmailId(jsonObj.getString(USER_EMAIL_ID));
			}
			if (jsonObj.has(USER_IMAGE_URL)) {
				user.setImageUrl(jsonObj.getString(USER_IMAGE_URL));
			}
			if (jsonObj.has(LAST_PLAYED_TIMESTAMP)) {
				user.setLastPlayedTimeStamp(jsonObj
						.getString(LAST_PLAYED_TIMESTAMP));
			}
		} catch (JSONException e) {
			ErrorHandler.handleException(e);
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
		return user;
	}

	@Override
	public String toString() {
		return toJsonString();
	}
	
	/**
	 * userId is assigned directly rather than through setUserId, so the id fallback cannot replace
	 * the copied display name. Both server info objects are shared with the source, not
	 * duplicated.
	 */
	public void copyFrom(AccountUser user) {
		if(user == null) {
			return;
		}
		this.userId = user.getUserId();
		setFacebookId(user.getFacebookId());
		setEmailId(user.getEmailId());
		setDisplayName(user.getDisplayName());
		setImageUrl(user.getImageUrl());
		setLastPlayedTimeStamp(user.getLastPlayedTimeStamp());
		setRdsId(user.getRdsId());
		setRdsServerInfo(user.getRdsServerInfo());
		setChatServreInfo(user.getChatServerInfo());
	}
	
	/**
	 * Every field is emptied and both server infos become null, so getChatServerInfo returns null
	 * until it is set again.
	 */
	public void reset() {
		this.userId = "";
		this.facebookId = "";
		this.emailId = "";
		this.displayName = "";
		this.imageUrl = "";
		this.lastPlayedTimeStamp = "";
		this.rdsId = "";
		this.rdsServerInfo = null;
		this.chatServerInfo = null;
	}
}
