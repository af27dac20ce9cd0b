// Stand-in for Firebase's RemoteMessage: a data message carrying the map it was made with. It has no
// notification part.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
	public static class Notification {
		private Notification() {
		}

		public String getBody() {
			return null;
		}
	}

	private final Map<String, String> data;

	public RemoteMessage(Map<String, String> data) {
		this.data = data;
	}

	public Map<String, String> getData() {
		return data;
	}

	public Notification getNotification() {
		return null;
	}
}
