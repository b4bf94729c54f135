/*
 * Shows a loading panel with a rounded background whose colour comes from the XML
 * android:background attribute. Once inflated, it gives its loadingTxtView child an italic asset
 * font, and setMessage changes that child's text.
 */
package cyvobex.android.phone.LCHApp;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.PaintDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Loading extends RelativeLayout {

	TextView mTextView;
	
	public Loading(Context context, AttributeSet attrs) {
		super(context, attrs);

        // attrs must not be null. If the attribute is absent, the default -1 is the colour int
        // 0xFFFFFFFF, which is opaque white.
        int color = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android","background",-1);
        PaintDrawable paint = new PaintDrawable();
        paint.getPaint().setColor(color);
        paint.setCornerRadius(5);
        this.setBackgroundDrawable(paint);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		Typeface museoSans300italic = null;
		if (!isInEditMode())
			museoSans300italic = Typeface.createFromAsset(getContext().getAssets(), "fonts/MuseoSans_300_Italic.otf");

		mTextView = (TextView) findViewById(R.id.loadingTxtView);
		
		mTextView.setTypeface(museoSans300italic);
	}
	
	/**
	 * mTextView is only bound in onFinishInflate, so this must be called after inflation has
	 * finished.
	 */
	public void setMessage(String message) {
		mTextView.setText(message);
	}

}
