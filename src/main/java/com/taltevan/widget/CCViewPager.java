/*
 * A ViewPager whose swiping follows setEnabled: while disabled, it handles and intercepts no
 * touches, so children still get them.
 */
package com.taltevan.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CCViewPager extends ViewPager {
	private boolean swipeEnabled = true;

	public CCViewPager(Context context) {
		super(context);
	}

	public CCViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		swipeEnabled = enabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// The short-circuit skips super when disabled, so the pager's drag handling never sees
		// those events.
		return swipeEnabled && super.onTouchEvent(e);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		return swipeEnabled && super.onInterceptTouchEvent(e);
	}
}
