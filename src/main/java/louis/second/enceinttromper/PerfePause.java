/*
 * A plain AppCompatTextView subclass that has only the two constructors, so the view can be made
 * in code or inflated from layout XML.
 */
package louis.second.enceinttromper;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view of the verse picture screen, declared in its layouts.
 */
public class PerfePause extends AppCompatTextView {

	/** Creates the view in code. */
	public PerfePause(Context context) {
		super(context);
	}

	/** Creates the view from a layout. */
	public PerfePause(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
