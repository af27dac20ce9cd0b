/*
 * Wraps one message for the game server: a JSON payload, an opcode string and a message id, plus
 * flags and an attached object that the sending code can set. toJSONString nests the payload under
 * PAYLOAD beside OPCODE and MESSAGE_ID, and parseJSON reads those same three keys back. The flags
 * and customObj are not serialized.
 */
package com.zalveren.poker.android.data;

import com.zalveren.poker.utils.ErrorHandler;

import org.json.JSONObject;

public class ClientMessage {
	public static String OPCODE = "OPCODE";
	public static String PAYLOAD = "PAYLOAD";
	public static String ID = "ID";
	public static String SESSION_ID = "SESSION_ID";
	public static String MESSAGE_ID = "MESSAGE_ID";
	
	private JSONObject payload;
	private String opcode;
	private String msgid;
	
	public boolean fromBackground;
	public boolean needResending;
	
	public Object customObj;
	
	public ClientMessage(JSONObject _payload, String _opcode){
		this.payload = _payload;
		this.opcode = _opcode;
		this.msgid = "";
		fromBackground = false;
		needResending = false;
		customObj = null;
	}
	
	public void setFromBackground(boolean _fromBackground){
		fromBackground = _fromBackground;
	}
	
	public void setNeedResending(boolean _needResending){
		needResending = _needResending;
	}
	
	public void setMsgId(String _msgid){
		this.msgid = _msgid;
	}
	
	public String getMsgId(){
		return this.msgid;
	}
	
	public String getOpCode(){
		return opcode;
	}

	public JSONObject getPayload(){
		return payload;
	}
	
	public String toJSONString(){		
		 JSONObject json = new JSONObject();
		 // Each key is put in its own try, so a failure on one still leaves the others in the
		 // output.
		 try {
			json.put(PAYLOAD, payload);
		} catch (Throwable t) {
			ErrorHandler.handleException(t);
		}
		 
		 try {
			json.put(OPCODE, opcode);
		} catch (Throwable t) {
			ErrorHandler.handleException(t);
		}
		
		 try {
			json.put(MESSAGE_ID, msgid);
		} catch (Throwable t) {
			ErrorHandler.handleException(t);
		}
		
		 String jsonString = "{}";
		 try {
			 jsonString = json.toString();
		} catch (Throwable t) {
		}
		
		return jsonString;
	}
	
	/**
	 * Each field is read in its own try and falls back to an empty object or string. A string that
	 * is not JSON therefore yields a message with an empty payload, opcode "" and id "", rather
	 * than null. Null is returned only if an error escapes those inner blocks.
	 */
	public static ClientMessage parseJSON(String jsonString){
		ClientMessage msg = null;
		
		try {
			JSONObject msgJSON = new JSONObject();
			try {
				msgJSON = new JSONObject(jsonString);
			} catch (Throwable t) {
				ErrorHandler.handleException(t);
			}
			
			JSONObject payloadJSON = new JSONObject();
			try {
				payloadJSON = msgJSON.getJSONObject(PAYLOAD);
			} catch (Throwable t) {
				ErrorHandler.handleException(t);
			}
			
			String opcodeStr = "";
			try {
				opcodeStr = msgJSON.getString(OPCODE);
			} catch (Throwable t) {
				ErrorHandler.handleException(t);
			}
			
			String msgidStr = "";
			try {
				msgidStr = msgJSON.getString(MESSAGE_ID);
			} catch (Throwable t) {
				ErrorHandler.handleException(t);
			}
			
			msg = new ClientMessage(payloadJSON, opcodeStr);
			msg.setMsgId(msgidStr);
			
		} catch (Throwable t) {
		}
		
		return msg;
	}
}
