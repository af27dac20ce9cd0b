package com.zalveren.poker.server;

import com.zalveren.poker.utils.ErrorHandler;

import org.json.JSONObject;

/**
 * Host and port of an sgs server, kept in the account data as {"host":…,"port":…} or as
 * "host:port".
 */
public class RdsServerInfo {
	private String host = "";
	private String port = "";

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String toJsonString() {
		try {
			JSONObject obj = new JSONObject();
			obj.put("host", host);
			obj.put("port", port);
			return obj.toString();
		} catch (Exception ex) {
			ErrorHandler.handleException(ex);
		}
		return "{}";
	}

	/**
	 * Never returns null; text that is not JSON is read as "host:port".
	 */
	public static RdsServerInfo parseJsonString(String jsonString) {
		try {
			JSONObject obj = new JSONObject(jsonString);
			RdsServerInfo info = new RdsServerInfo();
			info.host = obj.optString("host", "");
			info.port = obj.optString("port", "");
			return info;
		} catch (Exception ex) {
			return parseIpPort(jsonString);
		}
	}

	public String buildHostName() {
		return host + ":" + port;
	}

	public static RdsServerInfo parseIpPort(String hostName) {
		RdsServerInfo info = new RdsServerInfo();
		if (hostName != null) {
			int i = hostName.lastIndexOf(':');
			info.host = (i < 0) ? hostName : hostName.substring(0, i);
			info.port = (i < 0) ? "" : hostName.substring(i + 1);
		}
		return info;
	}
}
