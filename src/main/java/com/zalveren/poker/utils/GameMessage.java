/*
 * Holds one in-game message and converts it to and from a JSON object with the keys timestamp,
 * title, imageUrl, message, msgId, rdsId and name. String fields start empty and timestamp at
 * zero, so parsing leaves any absent key at that default. serverMsg is never written to or read
 * from JSON.
 */
package com.zalveren.poker.utils;

import com.zalveren.poker.server.ServerMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class GameMessage {
	private long timestamp;
	private String title = "";
	private String imageUrl = "";
	private String message = "";
	private String msgId = "";
	private String rdsId = "";
	private String name = "";
	/** The server message that brought a game request; not saved. */
	public ServerMessage serverMsg = null;
	
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	

	public long getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getMsgId() {
		return msgId;
	}
	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
	public String getRdsId() {
		return rdsId;
	}
	public void setRdsId(String rdsId) {
		this.rdsId = rdsId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String toJsonString() {
		// This value is returned unchanged if building the JSON throws, so a failure yields an
		// empty object rather than null.
		String jsonString = "{}";
		try{
			JSONObject obj = new JSONObject();
			obj.put("timestamp", this.timestamp);
			obj.put("title", this.title);
			obj.put("imageUrl", this.imageUrl);
			obj.put("message", this.message);
			obj.put("msgId", this.msgId);
			obj.put("rdsId", this.rdsId);
			obj.put("name", this.name);

			// Nested output is indented four spaces per level; parseJsonString accepts this layout
			// as well as compact JSON.
			jsonString = obj.toString(4);

		} catch (JSONException ex) {
			ErrorHandler.handleException(ex);
		} catch (Exception ex) {
			ErrorHandler.handleException(ex);
		}
		return jsonString;
	}
	
	public static GameMessage parseJsonString(String jsonString) {
		// Never returns null. On bad input the message keeps its defaults, and keys read before a
		// failing one stay set; e.g. a non-numeric timestamp throws first and leaves every field
		// at its default.
		GameMessage message = new GameMessage();
		try{
			JSONObject obj = new JSONObject(jsonString);
			if (obj.has("timestamp")) {
				message.timestamp = obj.getLong("timestamp");
			}
			if (obj.has("title")) {
				message.title = obj.getString("title");
			}
			if (obj.has("imageUrl")) {
				message.imageUrl = obj.getString("imageUrl");
			}
			if (obj.has("message")) {
				message.message = obj.getString("message");
			}
			if (obj.has("msgId")) {
				message.msgId = obj.getString("msgId");
			}
			if (obj.has("rdsId")) {
				message.rdsId = obj.getString("rdsId");
			}
			if (obj.has("name")) {
				message.name = obj.getString("name");
			}
		} catch (JSONException ex) {
			ErrorHandler.handleException(ex);
		} catch (Exception ex) {
			ErrorHandler.handleException(ex);
		}
		return message;
	}
	
	public static GameMessage parseCloudMessage(String title, String message) {
		GameMessage gMessage = new GameMessage();
		gMessage.setTitle(title);
		gMessage.setMessage(message);
		// Only a title and text come in, so the timestamp is the local receive time and the id
		// fields stay empty.
		gMessage.setTimestamp(System.currentTimeMillis());
		return gMessage;
	}
}
