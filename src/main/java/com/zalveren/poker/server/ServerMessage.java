package com.zalveren.poker.server;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A reply or push from the session server: {"op":…,"msgid":…,"status":…,"payload":{…}}.
 */
public class ServerMessage {
	private String opCode;
	private String msgid;
	private int status;
	private JSONObject payload;
	public boolean processed = false;
	/** When this device received it. */
	public long timestamp;

	private ServerMessage() {
	}

	/**
	 * Throws JSONException when the text is not a JSON object. A missing status reads as 0 and a
	 * missing msgid as null.
	 */
	public static ServerMessage parseMessage(String raw) throws JSONException {
		JSONObject obj = new JSONObject(raw);
		ServerMessage msg = new ServerMessage();
		msg.opCode = obj.optString("op", null);
		msg.msgid = obj.optString("msgid", null);
		if (msg.msgid == null && obj.optJSONObject("payload") != null) {
			msg.msgid = obj.getJSONObject("payload").optString("msgid", null);
		}
		msg.status = obj.optInt("status", 0);
		msg.payload = obj;
		msg.timestamp = System.currentTimeMillis();
		return msg;
	}

	public String getOpCode() {
		return opCode;
	}

	public String getMsgid() {
		return msgid;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * The whole reply, with its "status" and "payload".
	 */
	public JSONObject getPayload() {
		return payload;
	}
}
