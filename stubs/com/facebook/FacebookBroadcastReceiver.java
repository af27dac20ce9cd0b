// Stand-in for the Facebook SDK's FacebookBroadcastReceiver: it sorts the SDK's app-call result
// broadcasts (com.facebook.platform.AppCallResultBroadcast) into successful and failed calls. No
// stand-in sends one.
package com.facebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class FacebookBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String appCallId = intent.getStringExtra("com.facebook.platform.protocol.CALL_ID");
		String action = intent.getStringExtra("com.facebook.platform.protocol.PROTOCOL_ACTION");
		if (appCallId == null || action == null)
			return;
		Bundle extras = intent.getExtras();
		if (extras.containsKey("com.facebook.platform.status.ERROR_TYPE"))
			onFailedAppCall(appCallId, action, extras);
		else
			onSuccessfulAppCall(appCallId, action, extras);
	}

	protected void onSuccessfulAppCall(String appCallId, String action, Bundle extras) {
	}

	protected void onFailedAppCall(String appCallId, String action, Bundle extras) {
	}
}
