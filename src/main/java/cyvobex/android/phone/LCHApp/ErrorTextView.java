/*
 * Shows form error messages in a fixed orange font at 15 sp. It is hidden until setError shows it;
 * clearError hides it again but leaves the old text in place.
 */
package cyvobex.android.phone.LCHApp;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

public class ErrorTextView extends TextView{

	private static final String TEXT_COLOR = "#CF6120";
	private static final float TEXT_SIZE_SP = 15;

	public ErrorTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		Typeface light = Typeface.createFromAsset(getContext().getAssets(), "fonts/Museo_Slab_500.otf");
		this.setTypeface(light);
		
		this.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
		this.setTextColor(Color.parseColor(TEXT_COLOR));
		
		this.setVisibility(View.GONE);
	}
	
	
	/**
	 * Each call replaces the previous message, so only the latest error is visible.
	 */
	public void setError(String err){
		setText(err);
		this.setVisibility(View.VISIBLE);
	}
	
	public void clearError(){
		this.setVisibility(View.GONE);
	}

}
