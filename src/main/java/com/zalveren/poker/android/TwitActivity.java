package com.zalveren.poker.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.mw.commonutils.MWActivity;
import com.zalveren.poker.utils.ErrorHandler;

import java.net.URLEncoder;

/**
 * Posts the share message to Twitter. No Twitter service can be reached from the app, so the post
 * is handed to the Twitter app or the browser as a web intent.
 */
public class TwitActivity {

	public static void loginToTwitter(Activity activity) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text="
					+ URLEncoder.encode(MWActivity.SHARE_MSG, "UTF-8"))));
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
	}
}
