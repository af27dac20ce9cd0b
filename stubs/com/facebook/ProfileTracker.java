// Stand-in for the Facebook SDK's ProfileTracker: a tracker tracks from its creation, as in the SDK,
// and is told each change of the current profile on the main thread.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class ProfileTracker {
	private static final List<ProfileTracker> tracking = new ArrayList<ProfileTracker>();

	public ProfileTracker() {
		startTracking();
	}

	protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

	public void startTracking() {
		if (!tracking.contains(this))
			tracking.add(this);
	}

	public void stopTracking() {
		tracking.remove(this);
	}

	static void notifyChange(Profile oldProfile, Profile currentProfile) {
		for (ProfileTracker tracker : new ArrayList<ProfileTracker>(tracking))
			tracker.onCurrentProfileChanged(oldProfile, currentProfile);
	}
}
