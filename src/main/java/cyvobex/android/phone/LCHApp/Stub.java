/*
 * Layout for one list item with an image, two text lines and an outline link. After inflating, it
 * binds these child views, sets the outline font and widens the outline link's touch area through
 * a TouchDelegate on this layout.
 */
package cyvobex.android.phone.LCHApp;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.TouchDelegate;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Stub extends RelativeLayout {
	TextView mainTxtView;
	TextView secondTxtView;
	TextView outlineTxtView;
	ImageView mImage;
	
	// Added in order to patch hit box of outline button
	final static int OUTLINE_HITBOX_INCREASE = 20;
	
	public Stub(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		
		mImage = (ImageView) findViewById(R.id.defaultStubImage);
		mainTxtView = (TextView) findViewById(R.id.defaultStubMainTxtView);
		secondTxtView = (TextView) findViewById(R.id.defaultStubSecondTxtView);
		outlineTxtView = (TextView) findViewById(R.id.defaultStubOutlineTxtView);
		
		Typeface museo500Italic = null;
		
		// In edit mode no asset is loaded, so the null typeface leaves the default font.
		if (!isInEditMode())
			museo500Italic = Typeface.createFromAsset(
					getContext().getAssets(), "fonts/Museo_500_Italic.otf");
		
		outlineTxtView.setTypeface(museo500Italic);
		
		// detect when layout is ready
		Handler mHandler = new Handler(Looper.getMainLooper());
		// Posted to the main looper so it runs after onFinishInflate returns, by which time the
		// view can have its bounds set.
		mHandler.post(new Runnable() {
			public void run() {
				// Added in order to patch hit box of outline button
				Rect parentRect = new Rect();
				// getHitRect fills the rect with the view's bounds in its parent's coordinates.
				outlineTxtView.getHitRect(parentRect);
				
				// Grows each side by 20 pixels, e.g. a hit rect of (100, 40, 180, 60) becomes (80,
				// 20, 200, 80).
				parentRect.left -= OUTLINE_HITBOX_INCREASE;
				parentRect.top -= OUTLINE_HITBOX_INCREASE;
				parentRect.right += OUTLINE_HITBOX_INCREASE;
				parentRect.bottom += OUTLINE_HITBOX_INCREASE;
				
				// Touches on this layout inside the enlarged rect are forwarded to outlineTxtView.
				TouchDelegate touchDelegate = new TouchDelegate(parentRect, outlineTxtView);
				setTouchDelegate(touchDelegate);
			}
		});
	}
}
