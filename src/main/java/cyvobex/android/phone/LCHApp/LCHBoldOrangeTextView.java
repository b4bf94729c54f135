/*
 * Styles a TextView entirely in code. The constructor loads the Museo 700 font from the app's
 * assets, sets the colour in TEXT_COLOR and sets a 15.5sp size. Because these calls come after
 * super, they override any typeface, colour or size given in XML.
 */
package cyvobex.android.phone.LCHApp;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class LCHBoldOrangeTextView extends TextView {

    private static final String TEXT_COLOR = "#CF6120";
    private static final float TEXT_SIZE_SP = 15.5f;
    
    public LCHBoldOrangeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        Typeface museo700 = Typeface.createFromAsset(getContext().getAssets(), "fonts/Museo_700.otf");
        setTypeface(museo700);
        setTextColor(Color.parseColor(TEXT_COLOR));
        // Sizing in SP means the 15.5 value scales with the user's system font-size setting.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
        
    }
    
}
