/*
 * Logs whether each photo-upload app call reported through the Facebook SDK's broadcast receiver
 * succeeded or failed, under the HelloFacebook tag, and ignores the action and extras.
 */
package com.zalveren.poker.samples.hellofacebook;

import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookBroadcastReceiver;

public class HelloFacebookBroadcastReceiver extends FacebookBroadcastReceiver {

	@Override
	protected void onSuccessfulAppCall(String appCallId, String action, Bundle extras) {
		String msg = String.format("Photo uploaded by call " + appCallId + " succeeded.");
		Log.d("HelloFacebook", msg);
	}

	@Override
	protected void onFailedAppCall(String appCallId, String action, Bundle extras) {
		String msg = String.format("Photo uploaded by call " + appCallId + " failed.");
		Log.d("HelloFacebook", msg);
	}
}
