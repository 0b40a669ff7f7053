/*
 * A ScrollView that never claims touch events during interception. Children get every gesture
 * first, and it scrolls only from touches they leave unhandled; its constructors just pass
 * through.
 */
package com.bravinor.store.set.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollView(Context context) {
		super(context);
	}

	// Never intercepts, so touch events always reach the child views
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The result is discarded, but the call still lets ScrollView run its own handling of the
		// event.
		super.onInterceptTouchEvent(ev);
		return false;
	}

}
