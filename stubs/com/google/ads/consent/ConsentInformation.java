// Stand-in for the Google consent library's ConsentInformation. The user is outside the EEA, where
// no consent is asked: an update answers PERSONALIZED, on the main thread after the call returns, as
// the library does once its request completes.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
	private static final ConsentInformation instance = new ConsentInformation();

	public static ConsentInformation getInstance(Context context) {
		return instance;
	}

	public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onConsentInfoUpdated(ConsentStatus.PERSONALIZED);
			}
		});
	}

	public boolean isRequestLocationInEeaOrUnknown() {
		return false;
	}
}
