// Stand-in for the Facebook SDK's LoginManager. Login always succeeds as the one stand-in user, whose
// id is the system property facebook.user.id: on the main thread, after the call returns (where the
// SDK returns through onActivityResult), the user's token and profile become current, which the
// trackers are told, and the registered callback gets onSuccess. logOut clears both.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.Collection;

public class LoginManager {
	private static LoginManager instance;

	private FacebookCallback<LoginResult> callback;

	public static LoginManager getInstance() {
		if (instance == null)
			instance = new LoginManager();
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				AccessToken.setCurrentAccessToken(new AccessToken(System.getProperty("facebook.user.id", "100000000000001")));
				Profile.setCurrentProfile(new Profile());
				if (callback != null)
					callback.onSuccess(new LoginResult());
			}
		});
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
		Profile.setCurrentProfile(null);
	}
}
