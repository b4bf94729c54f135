/*
 * First page of the profile editor: it prefills email, first and last name from Settings.instance.
 * On continue it checks all three fields and writes them back to Settings.instance. It then loads
 * the second edit page. It depends on a Settings screen having been built first, because it reads
 * and writes that shared instance.
 */
package cyvobex.android.phone.LCHApp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;

public class SettingsEditP1 extends RelativeLayout {
	
	Button continueBtn;
	CustomEditText emailEditTxt;
	CustomEditText firstNameEditTxt;
	CustomEditText lastNameEditTxt;
	ErrorTextView errorTxtView;
	String className;
	
	public SettingsEditP1(Context context, AttributeSet attrs) {
		super(context, attrs);
		className = this.getClass().getSimpleName();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		LCHApplication.instance.mTracker.setScreenName(className);
		LCHApplication.instance.mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		if (!this.isInEditMode()){
			MainContainer.instance.setTitle(R.string.title_settings); // set title
			// Turns scrolling back on, which the Settings screen switched off.
			MainContainer.instance.setScrollingEnabled(true);
		}
		
		// views ---------------------------------------------
		continueBtn = (Button) findViewById(R.id.settingsEditP1ContinueBtn);
		emailEditTxt = (CustomEditText) findViewById(R.id.settingsEditP1EmailTxtBox);
		firstNameEditTxt = (CustomEditText) findViewById(R.id.settingsEditP1FirstNameTxtBox);
		lastNameEditTxt = (CustomEditText) findViewById(R.id.settingsEditP1LastNameTxtBox);
		errorTxtView = (ErrorTextView) findViewById(R.id.settingsEditP1ErrorTxtView);
		
		// load values into text boxes
		emailEditTxt.setText(Settings.instance.updateEmail);
		firstNameEditTxt.setText(Settings.instance.updateFirstName);
		lastNameEditTxt.setText(Settings.instance.updateLastName);
		
		// on click, check if inputs are valid.  if not show an error.
		continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	LCHApplication.instance.mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("ui_action")
                .setAction("button_press")
                .setLabel(className + ":continue_button")
                .build());
            	// Every check runs, so each bad field is marked; the error label keeps the last
            	// failing message, e.g. an empty last name plus a bad email shows the email error.
            	boolean valid = true;
            	// last name
            	if (lastNameEditTxt.length()<=0){
					errorTxtView.setError(getContext().getString(R.string.please_enter_last_name));
					lastNameEditTxt.setBackgroundInvalid();
					valid = false;
            	}
            	// first name
            	if (firstNameEditTxt.length()<=0){
					errorTxtView.setError(getContext().getString(R.string.please_enter_first_name));
					firstNameEditTxt.setBackgroundInvalid();
					valid = false;
            	}
            	// email
            	if (!LCHApplication.isValidEmail(emailEditTxt.getText())){
					errorTxtView.setError(getContext().getString(R.string.error_email_invalid));
					emailEditTxt.setBackgroundInvalid();
					valid = false;
            	}
            	
            	// Settings.instance is written only when all three fields pass, so a failed
            	// attempt leaves the pending values unchanged.
            	if (valid){ // if all values are entered ok
            		Settings.instance.updateEmail = emailEditTxt.getText().toString();
            		Settings.instance.updateFirstName = firstNameEditTxt.getText().toString();
            		Settings.instance.updateLastName = lastNameEditTxt.getText().toString();
            		// open settings page 2
	            	RelativeLayout nib = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.settings_edit_p2, null, false);
	            	ContentContainer.instance.loadNib(nib, true, false);
		
	            	// Cleared after the next page loads, so a later return to this page starts
	            	// with no error shown.
	            	errorTxtView.clearError();
            	}
            }
		});
		lastNameEditTxt.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event){
				// The Done key on the last-name field runs the same checks as the continue button.
				if (actionId == EditorInfo.IME_ACTION_DONE){
					LCHApplication.instance.mTracker.send(new HitBuilders.EventBuilder()
	                .setCategory("ui_action")
	                .setAction("button_press")
	                .setLabel(className + ":" + "ime_action_done")
	                .build());
					continueBtn.performClick();
				}
				// Returning false leaves the event unconsumed, so the keyboard's default Done
				// handling still runs.
				return false;
			}
		});
		
	}
	

}
