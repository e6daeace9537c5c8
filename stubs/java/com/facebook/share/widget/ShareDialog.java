// Stand-in for the Facebook share SDK (com.facebook.share.widget.ShareDialog): no sign-in service is reached.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareLinkContent;

/** Shares a link: hands the quote and the link to the system share sheet. */
public class ShareDialog {

	private final Activity activity;

	/** A dialog over the given activity. */
	public ShareDialog(Activity activity) {
		this.activity = activity;
	}

	/** Opens the share sheet with the quote and the link as plain text. */
	public void show(ShareLinkContent content) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, content.getQuote() + "\n" + content.getContentUrl());
		// The real dialog opens the Facebook share screen, not the system chooser.
		activity.startActivity(Intent.createChooser(send, null));
	}
}
