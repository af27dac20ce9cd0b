/*
 * Singleton that turns a Facebook login into a FacebookUser by asking the Graph API for the
 * current user's id, name, email and picture. Results reach the screen only through a GET_USER
 * message sent to the UI handler of the activity given to setContext. On login, cancel and error
 * show a toast and success does nothing, so queryFacebookUser must be called to fetch the profile.
 */
package com.zalveren.poker.android.user;

import android.os.Bundle;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphResponse;
import com.mw.commonutils.MWDeviceGlobals;
import com.zalveren.poker.android.AbstractMasterActivity;
import com.zalveren.poker.utils.ErrorHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookManager {
	public static final int GET_USER = 128;
	public FacebookCallback<com.facebook.login.LoginResult> loginResult = null;
	public AbstractMasterActivity act = null;
	public FacebookUser facebookUser = null;
	private static FacebookManager selfInstance = null;

	private FacebookManager() {
		loginResult = new FacebookCallback<com.facebook.login.LoginResult>() {
			@Override
			public void onCancel() {
				showFailedToast();
			}

			@Override
			public void onError(FacebookException error) {
				showFailedToast();
			}

			@Override
			public void onSuccess(com.facebook.login.LoginResult result) {

			}
		};
	}

	public static FacebookManager getInstance() {
		if (selfInstance == null) {
			selfInstance = new FacebookManager();
		}
		return selfInstance;
	}

	public void setContext(AbstractMasterActivity act) {
		this.act = act;
	}

	public void showFailedToast() {
		if (act != null) {
			Toast.makeText(act, "Logging into Facebook failed",
					Toast.LENGTH_SHORT).show();
		}
	}

	public void queryFacebookUser() {
		// A new request goes out when no user is cached or no activity is set; otherwise the
		// cached user is announced at once.
		if (!hasFacebookUser() || act == null) {
			GraphRequest request = GraphRequest.newMeRequest(
					AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {

						@Override
						public void onCompleted(JSONObject user, GraphResponse response) {
							// If parsing throws, facebookUser keeps its old value, but GET_USER is
							// still sent whenever Graph returned a user and an activity is set.
							if (user != null) {
								try {
									facebookUser = parseResponse(response.getJSONObject());
								} catch (Exception e) {
								}
								if (act != null) {
									act.getUIHandler().sendEmptyMessage(GET_USER);
								}
							}
						}
					});

			Bundle parameters = new Bundle();
			parameters.putString("fields", "id,name,email,picture");
			request.setParameters(parameters);
			request.executeAsync();
		} else {
			act.getUIHandler().sendEmptyMessage(GET_USER);
		}
	}

	/**
	 * id and name are read first. A missing picture path ends parsing after them, so the user
	 * keeps its id and name and the name is not written to MWDeviceGlobals.config.
	 */
	public FacebookUser parseResponse(JSONObject responseJson) {
		FacebookUser user = new FacebookUser();
		try {
			user.setId(responseJson.getString("id"));
			user.setName(responseJson.getString("name"));
			user.setPicture(responseJson.getJSONObject("picture")
					.getJSONObject("data").getString("url"));
			try {
				MWDeviceGlobals.config.put("##usnm##",
						responseJson.getString("name"));
			} catch (Exception e) {
			}
		} catch (JSONException e) {
			ErrorHandler.handleException(e);
		}
		return user;
	}

	/**
	 * Returns true only when a user is cached with a non-empty id.
	 */
	public boolean hasFacebookUser() {
		boolean toReturn = false;
		try{
			if (facebookUser != null && facebookUser.getId() != null
							&& facebookUser.getId().length() > 0) {
				toReturn = true;
			}
		}catch(Exception e) {
		}
		return toReturn;
	}
}
