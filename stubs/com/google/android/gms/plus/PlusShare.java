// Stand-in for Google Play services' PlusShare: its Builder makes a plain text share intent for the
// Google+ app.
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class PlusShare {
	public static class Builder {
		private final Intent intent = new Intent(Intent.ACTION_SEND).setPackage("com.google.android.apps.plus");

		public Builder(Activity activity) {
		}

		public Builder setText(CharSequence text) {
			intent.putExtra(Intent.EXTRA_TEXT, text);
			return this;
		}

		public Builder setType(String type) {
			intent.setType(type);
			return this;
		}

		public Builder setContentUrl(Uri contentUrl) {
			intent.putExtra("com.google.android.apps.plus.CONTENT_URL", contentUrl);
			return this;
		}

		public Builder setContentDeepLinkId(String deepLinkId) {
			intent.putExtra("com.google.android.apps.plus.CONTENT_DEEP_LINK_ID", deepLinkId);
			return this;
		}

		public Intent getIntent() {
			return intent;
		}
	}
}
