/*
 * Sets the MuseoSans 500 asset font, the colour in TEXT_COLOR and a 14sp size after the XML
 * attributes are applied. Each new instance loads the font file from assets again through
 * Typeface.createFromAsset.
 */
package cyvobex.android.phone.LCHApp;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class LCHSmallBlueTextView extends TextView {

    private static final String TEXT_COLOR = "#13315C";
    private static final float TEXT_SIZE_SP = 14f;
    
    public LCHSmallBlueTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        Typeface museoSans500 = Typeface.createFromAsset(getContext().getAssets(), "fonts/MuseoSans_500.otf");
        setTypeface(museoSans500);
        setTextColor(Color.parseColor(TEXT_COLOR));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
        
    }
    
}
