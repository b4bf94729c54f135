/*
 * Shows the tutorial layout with its two captions set in the bold and medium Museo Sans asset
 * fonts, and closes as soon as it is touched.
 */
package cyvobex.android.phone.LCHApp;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.TextView;

public class TutorialActivity extends Activity {
	
	TextView discoverTxt, watchTxt;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Keeps the soft keyboard hidden while the tutorial is open.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		setContentView(R.layout.tutorial);
		
		Typeface mTypefaceMedium = Typeface.createFromAsset(this.getBaseContext().getAssets(),
																							"fonts/MuseoSans_500.otf");
		
		Typeface mTypefaceBold   = Typeface.createFromAsset(this.getBaseContext().getAssets(),
				                                                            "fonts/MuseoSans_700.otf");
		
		discoverTxt = (TextView) findViewById(R.id.tutorialDiscoverTxtView);
		watchTxt    = (TextView) findViewById(R.id.tutorialWatchTxtView);
		
		discoverTxt.setTypeface(mTypefaceBold);
		watchTxt.setTypeface(mTypefaceMedium);
	}
	
	// any touch dismisses the tutorial
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// finish only schedules the close, so the touch is still dispatched normally to the views
		// below.
		finish();
		
		return super.dispatchTouchEvent(ev);
	}
}
