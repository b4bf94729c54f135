/*
 * Applies the MuseoSans 700 asset font, the colour in TEXT_COLOR and a 15.5sp size after super.
 * Any typeface, colour or size set in XML is overridden. The only constructor takes an
 * AttributeSet, which is the form that layout inflation calls.
 */
package cyvobex.android.phone.LCHApp;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class LCHBoldTextView extends TextView {

    private static final String TEXT_COLOR = "#13315C";
    private static final float TEXT_SIZE_SP = 15.5f;
    
    public LCHBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        Typeface museoSans700 = Typeface.createFromAsset(getContext().getAssets(), "fonts/MuseoSans_700.otf");
        setTypeface(museoSans700);
        setTextColor(Color.parseColor(TEXT_COLOR));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
        
    }
    
}
