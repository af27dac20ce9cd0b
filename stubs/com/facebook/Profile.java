// Stand-in for the Facebook SDK's Profile: present while the stand-in user is logged in. The app reads
// the user's details through the "me" request, not from here.
package com.facebook;

public final class Profile {
	private static Profile current;

	public static Profile getCurrentProfile() {
		return current;
	}

	public static void setCurrentProfile(Profile profile) {
		Profile old = current;
		current = profile;
		ProfileTracker.notifyChange(old, profile);
	}
}
