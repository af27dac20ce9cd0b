// Stand-in for the Facebook SDK's AccessToken: the token of the one stand-in user, made current by
// LoginManager.logInWithReadPermissions and cleared by logOut. It is kept in memory only.
package com.facebook;

public final class AccessToken {
	// As the SDK's long-lived tokens, a token lasts 60 days.
	private static final long LIFETIME = 60L * 24 * 60 * 60 * 1000;

	private static AccessToken current;

	private final String userId;
	private final long expires = System.currentTimeMillis() + LIFETIME;

	public AccessToken(String userId) {
		this.userId = userId;
	}

	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	public static void setCurrentAccessToken(AccessToken token) {
		AccessToken old = current;
		current = token;
		AccessTokenTracker.notifyChange(old, token);
	}

	public String getUserId() {
		return userId;
	}

	public boolean isExpired() {
		return System.currentTimeMillis() >= expires;
	}
}
