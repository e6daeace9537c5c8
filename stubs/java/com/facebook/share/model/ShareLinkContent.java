// Stand-in for the Facebook share SDK (com.facebook.share.model.ShareLinkContent): no sign-in service is reached.
package com.facebook.share.model;

import android.net.Uri;

/** A link to share, with a quote. */
public class ShareLinkContent {

	private final String quote;
	private final Uri contentUrl;

	private ShareLinkContent(Builder builder) {
		quote = builder.quote;
		contentUrl = builder.contentUrl;
	}

	/** The quote shown with the link. */
	public String getQuote() {
		return quote;
	}

	/** The link. */
	public Uri getContentUrl() {
		return contentUrl;
	}

	/** Builds the content. */
	public static class Builder {

		private String quote;
		private Uri contentUrl;

		/** The quote shown with the link. */
		public Builder setQuote(String quote) {
			this.quote = quote;
			return this;
		}

		/** The link. */
		public Builder setContentUrl(Uri contentUrl) {
			this.contentUrl = contentUrl;
			return this;
		}

		/** The content. */
		public ShareLinkContent build() {
			return new ShareLinkContent(this);
		}
	}
}
