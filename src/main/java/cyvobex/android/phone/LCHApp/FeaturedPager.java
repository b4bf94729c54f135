/*
 * Wraps ViewPager so that touches can be refused. While the flag set through setPagingEnabled is
 * false, both touch handlers return false without calling the parent, so no swipe starts and no
 * drag state builds up.
 */
package cyvobex.android.phone.LCHApp;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that ignores swipes while paging is off.
 */
public class FeaturedPager extends ViewPager {

	private boolean mPagingEnabled = true;

	public FeaturedPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPagingEnabled(boolean enabled) {
		mPagingEnabled = enabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mPagingEnabled && super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mPagingEnabled && super.onInterceptTouchEvent(ev);
	}
}
