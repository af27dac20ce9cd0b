package com.zalveren.poker.android.server;

import com.zalveren.poker.utils.ErrorHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class GameMessage {
	private long timestamp;
	private String title = "";
	private String imageUrl = "";
	private String message = "";
	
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
	/**
	 * Build failures are reported and yield "{}". The output is indented four spaces, so it spans
	 * several lines.
	 */
	public String toJsonString() {
		String jsonString = "{}";
		try{
			JSONObject obj = new JSONObject();
			obj.put("timestamp", this.timestamp);
			obj.put("title", this.title);
			obj.put("imageUrl", this.imageUrl);
			obj.put("message", this.message);

			jsonString = obj.toString(4);

		} catch (JSONException ex) {
			ErrorHandler.handleException(ex);
		} catch (Exception ex) {
			ErrorHandler.handleException(ex);
		}
		return jsonString;
	}
	
	/**
	 * Never returns null. Absent keys keep the defaults: empty strings and timestamp 0. If parsing
	 * fails partway, fields read before the failure stay set.
	 */
	public static GameMessage parseJsonString(String jsonString) {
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
		} catch (JSONException ex) {
			ErrorHandler.handleException(ex);
		} catch (Exception ex) {
			ErrorHandler.handleException(ex);
		}
		return message;
	}
	
	/**
	 * The timestamp is when this device builds the message, not when it was sent. imageUrl stays
	 * empty.
	 */
	public static GameMessage parseCloudMessage(String title, String message) {
		GameMessage gMessage = new GameMessage();
		gMessage.setTitle(title);
		gMessage.setMessage(message);
		gMessage.setTimestamp(System.currentTimeMillis());
		return gMessage;
	}
}
