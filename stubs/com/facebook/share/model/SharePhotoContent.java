// Stand-in for the Facebook SDK's SharePhotoContent: the pictures of a photo share.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public final class SharePhotoContent extends ShareContent {
	private final List<SharePhoto> photos = new ArrayList<SharePhoto>();

	public static class Builder {
		private final SharePhotoContent content = new SharePhotoContent();

		public Builder setPhotos(List<SharePhoto> photos) {
			content.photos.clear();
			content.photos.addAll(photos);
			return this;
		}

		public SharePhotoContent build() {
			return content;
		}
	}
}
