// Stand-in for the Facebook SDK's AccessTokenTracker: a tracker tracks from its creation, as in the
// SDK, and is told each change of the current token on the main thread.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker {
	private static final List<AccessTokenTracker> tracking = new ArrayList<AccessTokenTracker>();

	public AccessTokenTracker() {
		startTracking();
	}

	protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

	public void startTracking() {
		if (!tracking.contains(this))
			tracking.add(this);
	}

	public void stopTracking() {
		tracking.remove(this);
	}

	static void notifyChange(AccessToken oldAccessToken, AccessToken currentAccessToken) {
		for (AccessTokenTracker tracker : new ArrayList<AccessTokenTracker>(tracking))
			tracker.onCurrentAccessTokenChanged(oldAccessToken, currentAccessToken);
	}
}
