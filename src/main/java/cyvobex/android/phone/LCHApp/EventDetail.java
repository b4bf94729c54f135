/*
 * Shows one event's details in a layout inflated from XML. When inflation finishes, it sends an
 * analytics screen view, loads fonts, finds its child views and widens the background image to the
 * screen. The caller then passes an Event to populate, which fills the text. populate must run
 * after inflation, because the view fields are only assigned in onFinishInflate.
 */
package cyvobex.android.phone.LCHApp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;

import java.util.Locale;

public class EventDetail extends RelativeLayout {

    TextView venueTxtView;
    TextView titleTxtView;
    TextView timeLocTxtView;
    TextView descTxtView;
    TextView parkingTxtView;
    ScrollView scrollView;
    ImageView bkgImage;
    /**
     * Sent to the analytics tracker as the screen name.
     */
    String className;
    Event event;

    public EventDetail(Context context, AttributeSet attrs) {
        super(context, attrs);
        className = this.getClass().getSimpleName();
    }

    /**
     * Precondition: onFinishInflate has already run; otherwise the text view fields are still
     * null.
     */
    public void populate(Event e) {
        this.event = e;
        // Populate views with event data
        venueTxtView.setText(e.getVenue().toUpperCase(Locale.ENGLISH));
        titleTxtView.setText(e.getTitle());
        // Time and location share one view, on two lines.
        timeLocTxtView.setText(e.getTime() + "\n" + e.getLocation());
        descTxtView.setText(e.getDescription());
        parkingTxtView.setText(e.getParking());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Google Analytics.
        LCHApplication.instance.mTracker.setScreenName(className);
        LCHApplication.instance.mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Load fonts.
        Typeface museoSans700 = null;
        Typeface museoSans500 = null;
        Typeface museo500Italic = null;
        // In the layout editor preview, fonts are not loaded and stay null, so the views keep
        // their default typeface.
        if (!this.isInEditMode()) {
            museoSans700 = Typeface.createFromAsset(getContext().getAssets(), "fonts/MuseoSans_700.otf");
            museoSans500 = Typeface.createFromAsset(getContext().getAssets(), "fonts/MuseoSans_500.otf");
            museo500Italic = Typeface.createFromAsset(getContext().getAssets(), "fonts/Museo_500_Italic.otf");
        }
        // Find views.
        venueTxtView = (TextView) findViewById(R.id.eventDetailVenueTxtView);
        titleTxtView = (TextView) findViewById(R.id.eventDetailTitleTxtView);
        timeLocTxtView = (TextView) findViewById(R.id.eventDetailTimeTxtView);
        descTxtView = (TextView) findViewById(R.id.eventDetailBodyTxtView);
        parkingTxtView = (TextView) findViewById(R.id.eventDetailParkingTxtView);
        scrollView = (ScrollView) findViewById(R.id.eventDetailScrollView);
        bkgImage = (ImageView) findViewById(R.id.eventDetailBkg);
        // Assign fonts.
        venueTxtView.setTypeface(museoSans700);
        titleTxtView.setTypeface(museoSans500);
        parkingTxtView.setTypeface(museo500Italic);

        // Scales bkg up to desiredBkgWidth when it is narrower and sets it on the image view.
        int padWidth = LCHApplication.dp2px(20);
        int desiredBkgWidth = LCHApplication.instance.width - padWidth;
        Bitmap bkgBm = BitmapFactory.decodeResource(getResources(), R.drawable.events_bg);
        int width = bkgBm.getWidth();
        int height = bkgBm.getHeight();
        // Only upscales; a bitmap already at least as wide leaves the image view with its layout
        // drawable. For example, a target of 1040 and a 720x400 bitmap give scale 1.444 and height
        // 577, truncated.
        if ( desiredBkgWidth > width ) {
            float scale = (float) desiredBkgWidth/width;
            int heightWanted = (int) (height * scale);
            // The false filter flag scales without bilinear smoothing.
            bkgBm = Bitmap.createScaledBitmap(bkgBm, desiredBkgWidth, heightWanted, false);
            bkgImage.setImageBitmap(bkgBm);
        }

    }

}
