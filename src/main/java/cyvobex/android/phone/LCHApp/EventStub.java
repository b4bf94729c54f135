/*
 * Shows an event's title, venue, day and month as a compact row inflated from XML. Once inflation
 * finishes, it finds the four text views, sets a bold font on the title, day and month, and paints
 * the day and month text with a vertical color gradient. The venue keeps its layout font and plain
 * color.
 */
package cyvobex.android.phone.LCHApp;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class EventStub extends RelativeLayout {

    TextView titleTxtView;
    TextView venueTxtView;
    TextView dayTxtView;
    TextView monthTxtView;

    public EventStub(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Load font.
        Typeface museoSans700 = null;
        // The layout editor preview skips asset loading, so the typeface stays null and the
        // default font is used.
        if (!this.isInEditMode()) {
            museoSans700 = Typeface.createFromAsset(getContext().getAssets(), "fonts/MuseoSans_700.otf");
        }

        // Find views.
        titleTxtView = (TextView) findViewById(R.id.eventStubTitle);
        venueTxtView = (TextView) findViewById(R.id.eventStubVenue);
        dayTxtView = (TextView) findViewById(R.id.eventStubDay);
        monthTxtView = (TextView) findViewById(R.id.eventStubMonth);


        // Assign font.
        titleTxtView.setTypeface(museoSans700);
        dayTxtView.setTypeface(museoSans700);
        monthTxtView.setTypeface(museoSans700);

        // Apply gradient paint to text 
        Shader textShader = new LinearGradient(0, 0, 0, dayTxtView.getTextSize(),
                new int[]{
                        getResources().getColor(R.color.event_text_gradient_start),
                        getResources().getColor(R.color.event_text_gradient_end)
                },
                new float[]{0, 1}, Shader.TileMode.CLAMP);
        dayTxtView.getPaint().setShader(textShader);

        // Month gets its own shader because its gradient height is taken from its own text size.
        Shader newTextShader = new LinearGradient(0, 0, 0, monthTxtView.getTextSize(),
                new int[]{
                        getResources().getColor(R.color.event_text_gradient_start),
                        getResources().getColor(R.color.event_text_gradient_end)
                },
                new float[]{0, 1}, Shader.TileMode.CLAMP);
        monthTxtView.getPaint().setShader(newTextShader);

    }

}
