// Stand-in for Google Play services' AppInviteInvitation. The intent it builds reaches no invite
// screen, so no invitation is ever sent: getInvitationIds is always empty.
package com.google.android.gms.appinvite;

import android.content.Intent;
import android.net.Uri;

public class AppInviteInvitation {
	public static String[] getInvitationIds(int resultCode, Intent result) {
		return new String[0];
	}

	public static class IntentBuilder {
		private final Intent intent = new Intent("com.google.android.gms.appinvite.ACTION_APP_INVITE");

		public IntentBuilder(CharSequence title) {
			intent.putExtra("title", title);
		}

		public IntentBuilder setMessage(CharSequence message) {
			intent.putExtra("message", message);
			return this;
		}

		public IntentBuilder setDeepLink(Uri deepLink) {
			intent.putExtra("deepLink", deepLink);
			return this;
		}

		public IntentBuilder setCustomImage(Uri customImage) {
			intent.putExtra("customImage", customImage);
			return this;
		}

		public IntentBuilder setCallToActionText(CharSequence callToActionText) {
			intent.putExtra("callToActionText", callToActionText);
			return this;
		}

		public Intent build() {
			return intent;
		}
	}
}
