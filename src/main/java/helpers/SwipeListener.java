/*
 * Feeds every touch to a GestureDetector whose callbacks sort gestures by their main direction and
 * call the four empty hooks, which subclasses override. Because onTouch returns false, scrolling
 * and clicks still reach the view.
 */
package helpers;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that turns horizontal flings into previous/next and vertical scrolls into
 * hide/show of the screen's controls. The touches still reach the view.
 */
public class SwipeListener implements View.OnTouchListener {

	/**
	 * Both limits are in the detector's units, pixels and pixels per second, not dp.
	 */
	private static final int MIN_DISTANCE = 100;
	private static final int MIN_VELOCITY = 100;

	private final GestureDetector detector;

	/** Builds the gesture detector on the given context. */
	public SwipeListener(Context context) {
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// e1 can be null when the detector did not see the down event, so such flings are
				// ignored.
				if (e1 == null) return false;
				float dx = e2.getX() - e1.getX();
				// A fling counts only when it is more horizontal than vertical, at least 100 px
				// long and at least 100 px/s fast; e.g. dx -150, dy 40 and velocity 800 call
				// onSwipeNext.
				if (Math.abs(dx) < Math.abs(e2.getY() - e1.getY()) || Math.abs(dx) < MIN_DISTANCE
						|| Math.abs(velocityX) < MIN_VELOCITY) return false;
				if (dx < 0) onSwipeNext();
				else onSwipePrevious();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is the old position minus the new one, so a finger moving up gives a
				// positive value, which means reading further down and hides the controls.
				if (Math.abs(distanceY) <= Math.abs(distanceX)) return false;
				if (distanceY > 0) onHideControls();
				else onShowControls();
				return false;
			}
		});
	}

	/** Feeds the touch to the detector and lets the view handle it too. */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		detector.onTouchEvent(event);
		return false;
	}

	/** Swipe to the right: the previous item. */
	public void onSwipePrevious() {
	}

	/** Swipe to the left: the next item. */
	public void onSwipeNext() {
	}

	/** Scroll down through the content. */
	public void onHideControls() {
	}

	/** Scroll back up. */
	public void onShowControls() {
	}
}
