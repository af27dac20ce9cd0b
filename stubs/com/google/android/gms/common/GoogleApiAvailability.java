// Stand-in for Google Play services' GoogleApiAvailability: Play services are present and current
// (ConnectionResult.SUCCESS), so the code that needs them (billing setup, +1, app invites) runs.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
	private static final GoogleApiAvailability instance = new GoogleApiAvailability();

	public static GoogleApiAvailability getInstance() {
		return instance;
	}

	public int isGooglePlayServicesAvailable(Context context) {
		return 0;
	}
}
