/*
 * Button with a fixed look applied in the constructor: nine-patch background, fixed height,
 * horizontal padding, white text and a custom font. Presses dim the background and hide the soft
 * keyboard. setEnabled switches between the normal and disabled backgrounds and then reapplies
 * height and padding.
 */
package cyvobex.android.phone.LCHApp;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import java.io.IOException;
import java.io.InputStream;

public class ResponsiveButton extends Button {
	private final static String TEXT_COLOR = "#FFFFFF";
	/**
	 * Evaluated once, at class load, through LCHApplication.dp2px.
	 */
	private final static int HEIGHT = LCHApplication.dp2px(38);
	private final static int SPACING_HORIZONTAL = LCHApplication.dp2px(18);

	private Drawable background;
	private Drawable backgroundDisabled;

	public ResponsiveButton(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		// Both nine-patch drawables are decoded once per button from raw resources, and the
		// streams are closed after decoding.
		InputStream bkgInput = getResources().openRawResource(R.drawable.lch_button);
		background = NinePatchDrawable.createFromStream(bkgInput, null);
		InputStream bkgDisabledInput = getResources().openRawResource(R.drawable.lch_button_disabled);
		backgroundDisabled = NinePatchDrawable.createFromStream(bkgDisabledInput, null);
		try {
			bkgInput.close();
			bkgDisabledInput.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A background drawable can reset padding, so the horizontal padding is set after it; top
		// and bottom keep their current values.
		setBackgroundDrawable(background);
		setHeight(HEIGHT);
		setPadding(SPACING_HORIZONTAL, getPaddingTop(), SPACING_HORIZONTAL, getPaddingBottom());

		// Change text color
		int textColor = Color.parseColor(TEXT_COLOR);
		setTextColor(textColor);

		// Change the font
		Typeface museo500 = Typeface.createFromAsset(getContext().getAssets(), "fonts/Museo_500.otf");
		setTypeface(museo500);

		// Auto-hide keyboard on button tap
		final ResponsiveButton button = this;
		setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Alpha 180 of 255 shows the background at about 71 percent opacity while
					// pressed, and the keyboard is hidden at the same moment.
					v.getBackground().setAlpha(180);
					LCHApplication.hideSoftInput(button.getWindowToken());
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.getBackground().setAlpha(255);
				}
				// Returning false lets normal click handling continue after the visual feedback.
				return false;
			}
		});
	}

	/**
	 * Each call replaces the background drawable, which can reset padding, so height and
	 * horizontal padding are reapplied on every call, enabled or not.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		if (enabled) {
			setBackgroundDrawable(background);
		} else {
			setBackgroundDrawable(backgroundDisabled);
			setText(getText());
		}
		setHeight(HEIGHT);
		setPadding(SPACING_HORIZONTAL, getPaddingTop(), SPACING_HORIZONTAL, getPaddingBottom());
		// The superclass is called last, after the visual state has been set.
		super.setEnabled(enabled);

	}
}
