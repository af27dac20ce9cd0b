// Stand-in for the Facebook SDK's ShareDialog: every content can be shown, and showing it posts at
// once, on the main thread, with onSuccess to the registered callback. As in the SDK, the post id is
// only known while the user is logged in.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {
	private FacebookCallback<Sharer.Result> callback;

	public ShareDialog(Activity activity) {
	}

	public static boolean canShow(Class<? extends ShareContent> contentType) {
		return true;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
		this.callback = callback;
	}

	public void show(ShareContent content) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				AccessToken token = AccessToken.getCurrentAccessToken();
				if (callback != null)
					callback.onSuccess(new Sharer.Result(token == null ? null : token.getUserId() + "_" + System.currentTimeMillis()));
			}
		});
	}
}
