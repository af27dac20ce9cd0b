// Stand-in for Firebase's FirebaseInstanceId: the device's messaging token is the system property
// firebase.token, null (no token yet) when it is unset.
package com.google.firebase.iid;

public class FirebaseInstanceId {
	private static final FirebaseInstanceId instance = new FirebaseInstanceId();

	public static FirebaseInstanceId getInstance() {
		return instance;
	}

	public String getToken() {
		return System.getProperty("firebase.token");
	}
}
