/*
 * Runs the first account-creation step, collecting email, first name and last name. Continue
 * validates all three, marking bad fields and showing one message. When all pass it stores them on
 * LoginContainer.instance and loads the create_account_middle layout. Pressing Done on the
 * last-name field triggers the same Continue path.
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

public class CreateAccountStart extends RelativeLayout{

	CustomEditText email, firstName, lastName;
	Button continueBtn;
	ErrorTextView errorTextView;
	
	String className;
	
	public CreateAccountStart(Context context, AttributeSet attrs) {
		super(context, attrs);
		className = this.getClass().getSimpleName();
	}
	
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		LCHApplication.instance.mTracker.setScreenName(className);
		LCHApplication.instance.mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		
		continueBtn = (Button) findViewById(R.id.createAccountStartContinueBtn);
		email = (CustomEditText) findViewById(R.id.createAccountStartEmailTxtBox);
		firstName = (CustomEditText) findViewById(R.id.createAccountStartFirstNameTxtBox);
		lastName = (CustomEditText) findViewById(R.id.createAccountStartLastNameTxtBox);
		errorTextView = (ErrorTextView) findViewById(R.id.createAccountStartErrorTxtView);
		
		continueBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LCHApplication.instance.mTracker.send(new HitBuilders.EventBuilder().setCategory("ui_action")
						.setAction("button_press").setLabel(className+":continue_button").build());
				
				// All checks run, so every bad field is marked, but the message is the last
				// failure in the order last name, first name, email. With all three bad, the email
				// message is the one shown.
				boolean valid = true;
				// length() is never negative, so this is the empty-field test.
				if(lastName.length() <= 0){
					errorTextView.setError(getContext().getString(R.string.please_enter_last_name));
					lastName.setBackgroundInvalid();
					valid = false;
				}
				if(firstName.length() <= 0){
					errorTextView.setError(getContext().getString(R.string.please_enter_first_name));
					firstName.setBackgroundInvalid();
					valid = false;
				}
				// Unlike the name checks, an email that is filled in but malformed also fails
				// here.
				if(!LCHApplication.isValidEmail(email.getText())){
					errorTextView.setError(getContext().getString(R.string.error_email_invalid));
					email.setBackgroundInvalid();
					valid = false;
				}
				
				// The error view is hidden only after the next layout is loaded; on failure it
				// keeps showing the last message.
				if(valid){
					LoginContainer.instance.createAcctEmail = email.getText().toString();
					LoginContainer.instance.createAcctFirstName = firstName.getText().toString();
					LoginContainer.instance.createAcctLastName = lastName.getText().toString();
					RelativeLayout nib = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.create_account_middle, null, false);
					ContentContainer.instance.loadNib(nib, true, false);
					errorTextView.clearError();
				}
			}
		});
		
		lastName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_DONE){
					LCHApplication.instance.mTracker.send(new HitBuilders.EventBuilder().setCategory("ui_action")
							.setAction("button_press").setLabel(className+":ime_action_done").build());
					continueBtn.performClick();
				}
				// Returning false keeps the default IME handling after the click.
				return false;
			}
		});
	}
}
