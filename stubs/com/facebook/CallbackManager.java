// Stand-in for the Facebook SDK's CallbackManager. The SDK routes login and dialog results through the
// activity's onActivityResult; the stand-ins hand them to the registered callbacks themselves, so no
// activity result is ever one of theirs.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		public static CallbackManager create() {
			return (requestCode, resultCode, data) -> false;
		}
	}
}
