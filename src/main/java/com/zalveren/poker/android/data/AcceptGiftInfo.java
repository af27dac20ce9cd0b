/*
 * Holds the details of one gift offered to the player: its id, sequence number and name, and the
 * sender's id, name and image URL. toJsonString writes all six fields as a flat JSON object under
 * the same keys that praseJsonString reads back, so the two must change together. Both methods
 * report errors through ErrorHandler instead of throwing.
 */
package com.zalveren.poker.android.data;

import com.zalveren.poker.utils.ErrorHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class AcceptGiftInfo {
	
	private int giftId;
	private int giftSequenceNo;
	private String giftName;
	private String senderFbId;
	private String senderName;
	private String senderImageUrl;
	
	
	/**
	 * Every field starts as 0 or an empty string, so an object returned after a failed parse holds
	 * no null strings.
	 */
	public AcceptGiftInfo(){
		
		this.giftId = 0;
		this.giftSequenceNo = 0;
		this.giftName = "";
		this.senderFbId = "";
		this.senderName = "";
		this.senderImageUrl = "";
	}
	
	
	/**
	 * giftSequenceNo is not a parameter and keeps Java's default of 0.
	 */
	public AcceptGiftInfo(int giftId, String giftName, String senderFbId,
			String senderName, String senderImageUrl) {
		super();
		this.giftName = giftName;
		this.senderFbId = senderFbId;
		this.senderName = senderName;
		this.senderImageUrl = senderImageUrl;
		this.giftId = giftId;
	}


	public int getGiftId() {
		return giftId;
	}


	public void setGiftId(int giftId) {
		this.giftId = giftId;
	}


	public String getGiftName() {
		return giftName;
	}


	public void setGiftName(String giftName) {
		this.giftName = giftName;
	}


	public String getSenderFbId() {
		return senderFbId;
	}


	public void setSenderFbId(String senderFbId) {
		this.senderFbId = senderFbId;
	}


	public String getSenderName() {
		return senderName;
	}


	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}


	public String getSenderImageUrl() {
		return senderImageUrl;
	}


	public void setSenderImageUrl(String senderImageUrl) {
		this.senderImageUrl = senderImageUrl;
	}


	public int getGiftSequenceNo() {
		return giftSequenceNo;
	}


	public void setGiftSequenceNo(int giftSequenceNo) {
		this.giftSequenceNo = giftSequenceNo;
	}
	
	public String toJsonString(){
		// Returned unchanged if building the object throws, so callers still get parseable JSON.
		String result = "{}";
		JSONObject obj;
		
		try {
			obj = new JSONObject();
			obj.put("giftId", giftId);
			obj.put("giftSequenceNo", giftSequenceNo);
			obj.put("giftName", giftName);
			obj.put("senderFbId", senderFbId);
			obj.put("senderName", senderName);
			obj.put("senderImageUrl", senderImageUrl);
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
	 * Starts from the empty defaults and copies fields in the order below. getInt and getString
	 * throw on a missing or mistyped key, which stops the copying. For example, a missing
	 * senderName leaves senderName, senderImageUrl, giftName and giftSequenceNo at their defaults,
	 * while giftId and senderFbId are already set. A string that is not JSON yields an all-default
	 * object.
	 */
	public static AcceptGiftInfo praseJsonString(String jsonObjStr){
		AcceptGiftInfo result = new AcceptGiftInfo();
		JSONObject obj = null;
		
		try {
			obj = new JSONObject(jsonObjStr);
		
			result.setGiftId(obj.getInt("giftId"));
			result.setSenderFbId(obj.getString("senderFbId"));
			result.setSenderName(obj.getString("senderName"));
			result.setSenderImageUrl(obj.getString("senderImageUrl"));
			result.setGiftName(obj.getString("giftName"));
			result.setGiftSequenceNo(obj.getInt("giftSequenceNo"));
		} catch (JSONException e) {
			ErrorHandler.handleException(e);
		}
		catch (Exception e){
			ErrorHandler.handleException(e);
		}
		
		return result;
	}
}
