/*
 * Provides an EditText with fixed colour, size, font and height that swaps between two nine-patch
 * backgrounds to show whether its content is valid. Screens call setBackgroundInvalid when a
 * submit fails. The field then restores itself: typing can only clear the error, while losing
 * focus re-checks in both directions. The rule is chosen from the input type: names and passwords
 * need non-empty text, and emails must pass LCHApplication.isValidEmail. Other input types never
 * change their background automatically.
 */
package cyvobex.android.phone.LCHApp;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;

import java.io.IOException;
import java.io.InputStream;

public class CustomEditText extends EditText{

	private static final int BKG_VALID_RES_ID = R.drawable.input_box;
	private static final int BKG_INVALID_RES_ID = R.drawable.input_box_error;
	private static final String TEXT_COLOR = "#3f4f55";
	private static final int TEXT_SIZE_DIP = 14;
	private static final int PADDING_LEFT = 15;
	private static final int PADDING_TOP = 8;
	
	/**
	 * Decoded once per instance in init and reused on every swap.
	 */
	private Drawable bgValid, bgInvalid;

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	
	private void init(){
		// Drawables are read as raw streams and decoded as nine-patches; both streams are closed
		// after decoding.
		InputStream bgValidIS = getResources().openRawResource(BKG_VALID_RES_ID);
		bgValid = NinePatchDrawable.createFromStream(bgValidIS, null); 
		
		InputStream bgInvalidIS = getResources().openRawResource(BKG_INVALID_RES_ID);
		bgInvalid = NinePatchDrawable.createFromStream(bgInvalidIS, null); 
		try {
			bgValidIS.close();
			bgInvalidIS.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		setBackgroundValid();
		
		int textColor = Color.parseColor(TEXT_COLOR);
		this.setTextColor(textColor);
		this.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZE_DIP);
		Typeface museo = Typeface.createFromAsset(getContext().getAssets(), "fonts/Museo_Slab_500.otf");
		this.setTypeface(museo);
		
		// A fixed height of 31 dp, converted to pixels for the current screen.
		this.setHeight(LCHApplication.dp2px(31));
		
		this.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// subtracting TYPE_CLASS_TEXT leaves the text variation
				switch (getInputType() - 1) {
				// Example: textPassword is TYPE_CLASS_TEXT (1) plus TYPE_TEXT_VARIATION_PASSWORD
				// (0x80), so subtracting 1 matches this case. Types that carry extra flags leave a
				// value that matches no case.
				case InputType.TYPE_TEXT_VARIATION_PERSON_NAME:
				case InputType.TYPE_TEXT_VARIATION_PASSWORD:
					// Typing only turns the error state off; an empty field is marked invalid only
					// by losing focus or by a screen's check.
					if(s.length() != 0)
						setBackgroundValid();
					break;
				case InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS:
					if(LCHApplication.isValidEmail(s))
						setBackgroundValid();
					break;
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		this.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On losing focus the same rules are applied in both directions, so leaving an
				// empty name or password box, or a bad email, marks it invalid.
				if(!hasFocus){
					switch (getInputType() - 1) {
					case InputType.TYPE_TEXT_VARIATION_PERSON_NAME:
					case InputType.TYPE_TEXT_VARIATION_PASSWORD:
						if(getText().length() == 0)
							setBackgroundInvalid();
						else
							setBackgroundValid();
						break;
					case InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS:
						if(!LCHApplication.isValidEmail(getText()))
							setBackgroundInvalid();
						else
							setBackgroundValid();
						break;
					}
				}
			}
		});
	}
	
	
	/**
	 * Setting a background can replace the view's padding with the drawable's, so left and top
	 * padding are reapplied after each swap. Right and bottom keep whatever the background set.
	 */
	public void setBackgroundInvalid(){
		setBackgroundDrawable(bgInvalid);
		this.setPadding(PADDING_LEFT, PADDING_TOP, getPaddingRight(), getPaddingBottom());
	}
	
	public void setBackgroundValid(){
		setBackgroundDrawable(bgValid);
		this.setPadding(PADDING_LEFT, PADDING_TOP, getPaddingRight(), getPaddingBottom());
	}
}
