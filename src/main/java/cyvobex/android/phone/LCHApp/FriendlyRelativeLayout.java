/*
 * Makes removeView tell a removed FriendlyLinearLayout or FriendlyRelativeLayout child which
 * parent dropped it, through the onRemove hook that subclasses override; other removal methods do
 * not call it.
 */
package cyvobex.android.phone.LCHApp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class FriendlyRelativeLayout extends RelativeLayout {
	public FriendlyRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void removeView(View view) {
		super.removeView(view);
		if (view instanceof FriendlyLinearLayout) {
			((FriendlyLinearLayout)view).onRemove(this);
		}
		else if (view instanceof FriendlyRelativeLayout) {
			((FriendlyRelativeLayout)view).onRemove(this);
		}
	}
	
	protected void onRemove(ViewGroup parent) { }
}
