/*
 * Runs the third account-creation step: the user picks English or Spanish through two image-based
 * radio buttons. Each pick writes its code to LoginContainer.instance.createAcctLanguage at once.
 * The starting selection comes from LCHApplication.instance.languageId. Continue needs no
 * validation, because a language has already been stored, and it loads the create_account_end
 * layout through ContentContainer.
 */
package cyvobex.android.phone.LCHApp;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;

public class CreateAccountMiddle2 extends RelativeLayout{

	/**
	 * Unselected and selected images that setRadios swaps between.
	 */
	private static final int RADIO_RES_ID = R.drawable.radio;
	private static final int RADIO_SELECTED_RES_ID = R.drawable.radio_selected;

	
	TextView noteTxtView, radioEnglishTxtView, radioSpanishTxtView;
	Button continueBtn;
	LinearLayout radioEnglishContainer, radioSpanishContainer;
	ImageView radioEnglish, radioSpanish;
	
	String className;
	
	public CreateAccountMiddle2(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		className = this.getClass().getSimpleName();
	}

	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		LCHApplication.instance.mTracker.setScreenName(className);
		LCHApplication.instance.mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		
		// Both fonts stay null in the layout editor, where assets are unavailable, so the texts
		// fall back to the default typeface.
		Typeface italic = null,
				bold = null;
		if(!isInEditMode()){
			italic = Typeface.createFromAsset(getContext().getAssets(), "fonts/Museo_500_Italic.otf");
			bold = Typeface.createFromAsset(getContext().getAssets(), "fonts/Museo_700.otf");
		}
		
		
		continueBtn = (Button) findViewById(R.id.createAccountMiddle2ContinueBtn);
		radioEnglish = (ImageView) findViewById(R.id.createAccountMiddle2RadioEnglish);
		radioSpanish = (ImageView) findViewById(R.id.createAccountMiddle2RadioSpanish);
		noteTxtView = (TextView) findViewById(R.id.createAccountMiddle2NoteTxtView);
		radioEnglishTxtView = (TextView) findViewById(R.id.createAccountMiddle2RadioEnglishTxt);
		radioSpanishTxtView = (TextView) findViewById(R.id.createAccountMiddle2RadioSpanishTxt);
		radioEnglishContainer = (LinearLayout) findViewById(R.id.createAccountMiddle2RadioEnglishContainer);
		radioSpanishContainer = (LinearLayout) findViewById(R.id.createAccountMiddle2RadioSpanishContainer);
		noteTxtView.setTypeface(italic);
		radioEnglishTxtView.setTypeface(bold);
		radioSpanishTxtView.setTypeface(bold);
		
		// Sets the initial state and also writes languageId into createAcctLanguage, so a value is
		// stored even if the user never taps a radio.
		setRadios(LCHApplication.instance.languageId);
		
		// The listeners sit on the containers, so tapping either the image or its label selects
		// that language.
		radioEnglishContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setRadios("en");
			}
		});
		
		radioSpanishContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setRadios("es");
			}
		});
		
		continueBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LCHApplication.instance.mTracker.send(new HitBuilders.EventBuilder().setCategory("ui_action")
						.setAction("button_press").setLabel(className+":continue_button").build());
				
				// The next layout is inflated without a parent and handed to ContentContainer,
				// which decides how it replaces this one.
				RelativeLayout nib = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.create_account_end, null, false);
				ContentContainer.instance.loadNib(nib, true, false);
			}
		});
		
	}
	
	/**
	 * The code is stored before the comparison, so an unknown code such as "fr" is still saved
	 * while both images stay as they were. For "es", Spanish shows the selected image and English
	 * the plain one.
	 */
	private void setRadios(String languageCode){
		LoginContainer.instance.createAcctLanguage = languageCode;
		if(languageCode.equals("en")){
			radioEnglish.setImageResource(RADIO_SELECTED_RES_ID);
			radioSpanish.setImageResource(RADIO_RES_ID);
		} else if(languageCode.equals("es")){
			radioSpanish.setImageResource(RADIO_SELECTED_RES_ID);
			radioEnglish.setImageResource(RADIO_RES_ID);
		}
	}
}
