/*
 * Returns the platform's single LinkMovementMethod, so every TextView given it shares one instance
 * that turns taps on links into clicks.
 */
package helpers;

import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;

/**
 * Gives the movement method that makes links in a TextView clickable.
 */
public class LinkMovementFactory {

	/** The shared link movement method. */
	public static MovementMethod create() {
		return LinkMovementMethod.getInstance();
	}
}
