// Stand-in for the Facebook SDK's GraphRequest. "me" answers, on the main thread, from the stand-in
// user: id from the token, name, email and picture URL from the system properties facebook.user.name,
// facebook.user.email and facebook.user.picture, limited to the "fields" parameter (id,name when
// unset). "my friends" answers with an empty list: no friend of the stand-in user has the app. Without
// a token both fail with a null result, as the Graph API does.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	public interface GraphJSONArrayCallback {
		void onCompleted(JSONArray objects, GraphResponse response);
	}

	private final AccessToken accessToken;
	private final GraphJSONObjectCallback meCallback;
	private final GraphJSONArrayCallback friendsCallback;
	private Bundle parameters = new Bundle();

	private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback meCallback, GraphJSONArrayCallback friendsCallback) {
		this.accessToken = accessToken;
		this.meCallback = meCallback;
		this.friendsCallback = friendsCallback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, callback, null);
	}

	public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
		return new GraphRequest(accessToken, null, callback);
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					if (meCallback != null) {
						JSONObject me = accessToken == null ? null : me();
						meCallback.onCompleted(me, new GraphResponse(me));
					} else {
						JSONArray friends = accessToken == null ? null : new JSONArray();
						friendsCallback.onCompleted(friends, new GraphResponse(friends == null ? null : new JSONObject().put("data", friends)));
					}
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}

	private JSONObject me() throws JSONException {
		JSONObject me = new JSONObject();
		for (String field : parameters.getString("fields", "id,name").split(",")) {
			if (field.equals("id"))
				me.put("id", accessToken.getUserId());
			else if (field.equals("name"))
				me.put("name", System.getProperty("facebook.user.name", "Stand-in Player"));
			else if (field.equals("email"))
				me.put("email", System.getProperty("facebook.user.email", "player@example.com"));
			else if (field.equals("picture"))
				me.put("picture", new JSONObject().put("data", new JSONObject().put("url",
						System.getProperty("facebook.user.picture", "http://localhost/facebook-picture.png"))));
		}
		return me;
	}
}
