/*
 * Final review step of account creation: it shows the values collected on LoginContainer.instance
 * with the password masked, and keeps submit disabled until the terms box is checked. On submit,
 * after a connectivity check, a GenericAsyncTask posts the form off the UI thread, and its
 * callback reads the reply text. A reply containing the success string leads to a success dialog
 * and a login page prefilled with the new credentials. Any other non-empty reply opens an error
 * dialog that offers password recovery, and a null or empty reply shows the application's server
 * error dialog.
 */
package cyvobex.android.phone.LCHApp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Final step of creating a new account.
 *
 */
public class CreateAccountEnd extends RelativeLayout {


	/**
	 * Form field names sent in the POST body built by the submit handler.
	 */
	public static final String URI_PARAM_ADDRESS1 = "address1";
	public static final String URI_PARAM_ADDRESS2 = "address2";
	public static final String URI_PARAM_CITY = "city";
	public static final String URI_PARAM_COUNTRY = "country";
	public static final String URI_PARAM_FIRSTNAME = "firstName";
	public static final String URI_PARAM_LASTNAME = "lastName";
	public static final String URI_PARAM_PASSWORD = "password";
	public static final String URI_PARAM_SOURCECODE = "sourcecode";
	public static final String URI_PARAM_STATE = "state";
	public static final String URI_PARAM_SUBSCRIPTIONS = "subscriptionLists";
	public static final String URI_PARAM_USERNAME = "username";
	public static final String URI_PARAM_ZIP = "zip";
	/**
	 * Matched as a substring of the reply, so any reply text that contains it counts as success.
	 */
	public static final String SUCCESS_STRING = "true";
	/**
	 * Holds only the path; prependHost adds the host before the request is made.
	 */
	static String URI = "/_layouts/LRMSCartAPI.asmx/CreateAccountWithSubscriptionAndSourcecode";
	CheckBox checkboxMailing;
	CheckBox checkboxTerms;
	TextView emailTxtView;
	TextView firstNameTxtView;
	TextView lastNameTxtView;
	TextView zipCodeTxtView;
	TextView countryTxtView;
	TextView passwordTxtView;
	TextView mailingTxtView;
	TextView termsTxtView;
	TextView legalTxtView;
	ResponsiveButton submitBtn;
	/**
	 * Simple class name, used as the analytics screen name and as the prefix of the submit event
	 * label, e.g. CreateAccountEnd:submit_button.
	 */
	String className = getClass().getSimpleName();


	public CreateAccountEnd(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();	
		
		// Each inflation of this view reports one screen view.
		LCHApplication.instance.mTracker.setScreenName(className);
		LCHApplication.instance.mTracker
				.send(new HitBuilders.ScreenViewBuilder().build());

		// Stays null in the layout editor preview, so the three labels below keep the default
		// typeface there.
		Typeface mTypeFaceItalic = null;
		if (this.isInEditMode() == false) {
			mTypeFaceItalic = Typeface.createFromAsset(this.getContext().getAssets(),"fonts/Museo_500_Italic.otf");
		}

		emailTxtView = (TextView) this
				.findViewById(R.id.createAccountEndEmailTxtView);
		firstNameTxtView = (TextView) this
				.findViewById(R.id.createAccountEndFirstNameTxtView);
		lastNameTxtView = (TextView) this
				.findViewById(R.id.createAccountEndLastNameTxtView);
		zipCodeTxtView = (TextView) this
				.findViewById(R.id.createAccountEndZipCodeTxtView);
		countryTxtView = (TextView) this
				.findViewById(R.id.createAccountEndCountryTxtView);
		passwordTxtView = (TextView) this
				.findViewById(R.id.createAccountEndPasswordTxtView);
		checkboxMailing = (CheckBox) findViewById(R.id.createAccountEndMailingCheckbox);
		checkboxTerms = (CheckBox) findViewById(R.id.createAccountEndTermsCheckbox);
		mailingTxtView = (TextView) findViewById(R.id.createAccountEndMailingTxtView);
		termsTxtView = (TextView) findViewById(R.id.createAccountEndTermsTxtView);
		submitBtn = (ResponsiveButton) findViewById(R.id.createAccountEndSubmitBtn);
		legalTxtView = (TextView) findViewById(R.id.createAccountEndLegalTxtView);

		mailingTxtView.setTypeface(mTypeFaceItalic);
		termsTxtView.setTypeface(mTypeFaceItalic);
		legalTxtView.setTypeface(mTypeFaceItalic);
		
		// Starts disabled; the terms checkbox listener below is the only code here that enables
		// it.
		submitBtn.setEnabled(false);
		// Lets links inside the terms text be tapped.
		termsTxtView.setMovementMethod(LinkMovementMethod.getInstance());
		if (this.isInEditMode() == false) {
			emailTxtView.setText(LoginContainer.instance.createAcctEmail);
			firstNameTxtView.setText(LoginContainer.instance.createAcctFirstName);
			lastNameTxtView.setText(LoginContainer.instance.createAcctLastName);
			zipCodeTxtView.setText(LoginContainer.instance.createAcctPostalCode);
			countryTxtView.setText(LoginContainer.instance.createAcctCountry);
			// The regex dot turns every character except line breaks into an asterisk, e.g. abc1
			// becomes ****.
			passwordTxtView.setText(LoginContainer.instance.createAcctPass
					.replaceAll(".", "*"));
		}

		checkboxTerms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				submitBtn.setEnabled(isChecked);
			}
		});

		submitBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				LCHApplication.instance.mTracker
						.send(new HitBuilders.EventBuilder()
								.setCategory("ui_action")
								.setAction("button_press")
								.setLabel(className + ":submit_button")
								.build());

				// Without a connection nothing is sent and no loader is started.
				if ((LCHApplication.isConnected(getContext()) == false)) {
					LCHApplication.instance.dialogNoInternet(getContext());
				} else {
					ContentContainer.instance.loaderStart();

					// Both runnables are set before execute; background fills task.result, which
					// callback then reads.
					final GenericAsyncTask task = new GenericAsyncTask();
					task.background = new Runnable() {
						public void run() {
							// POST parameters
							ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
							postParams.add(new BasicNameValuePair(
									URI_PARAM_USERNAME,
									LoginContainer.instance.createAcctEmail));
							postParams.add(new BasicNameValuePair(
									URI_PARAM_PASSWORD,
									LoginContainer.instance.createAcctPass));
							postParams
									.add(new BasicNameValuePair(
											URI_PARAM_FIRSTNAME,
											LoginContainer.instance.createAcctFirstName));
							postParams
									.add(new BasicNameValuePair(
											URI_PARAM_LASTNAME,
											LoginContainer.instance.createAcctLastName));
							// Address, second address line, city and state are always sent empty;
							// only postal code and country carry location data.
							postParams.add(new BasicNameValuePair(
									URI_PARAM_ADDRESS1, ""));
							postParams.add(new BasicNameValuePair(
									URI_PARAM_ADDRESS2, ""));
							postParams.add(new BasicNameValuePair(
									URI_PARAM_CITY, ""));
							postParams.add(new BasicNameValuePair(
									URI_PARAM_STATE, ""));
							postParams.add(new BasicNameValuePair(URI_PARAM_ZIP,
									LoginContainer.instance.createAcctPostalCode));
							postParams
									.add(new BasicNameValuePair(
											URI_PARAM_COUNTRY,
											LoginContainer.instance.createAcctCountry));

							// The subscriptions field gets the subscriptions string resource only
							// when the mailing box is checked, and an empty value otherwise.
							String subs = "";
							if (checkboxMailing.isChecked()) {
								subs = CreateAccountEnd.this.getContext()
										.getString(R.string.subscriptions);
							}
							postParams.add(new BasicNameValuePair(
									URI_PARAM_SUBSCRIPTIONS, subs));

							postParams
									.add(new BasicNameValuePair(
											URI_PARAM_SOURCECODE,
											LCHApplication.instance
													.getOriginationCode()));

							String uri = XMLParser.prependHost(URI,
									!LCHApplication.DEV);

							task.result = XMLParser.getXMLFromURLPost(uri,
									postParams);
						}
					};
					task.callback = new Runnable() {
						// A null result, or one whose text is empty, goes to the server error
						// branch at the end.
						public void run() {
							// Make sure the result isn't empty
							if (task.result != null
									&& task.result.toString().length() != 0) {
								// Check the return
								if (task.result.toString().contains(
										SUCCESS_STRING)) {

									// Check to see if the language changed
									if (!LoginContainer.instance.createAcctLanguageStarting
											.equals(LoginContainer.instance.createAcctLanguage)) {
										// The language is switched only when the one chosen during
										// sign-up differs from the starting one.
										LCHApplication.instance
												.setLanguage(LoginContainer.instance.createAcctLanguage);
									}
									// Dialog
									successDialog();
									// The loader is removed before clearStack, which replaces the
									// stack and removes all child views.
									ContentContainer.instance.loaderFinish();

									// Clear Stack and return to login screen
									ContentContainer.instance.clearStack();
									

									LayoutInflater inflater = LayoutInflater
											.from(getContext());

									// Inflated with this view as the layout root but not attached,
									// then prefilled so the user can log in with the new account
									// at once.
									Login nib = (Login) inflater.inflate(
											R.layout.login,
											CreateAccountEnd.this, false);

									nib.emailEditTxt
											.setText(LoginContainer.instance.createAcctEmail);
									nib.passwordEditTxt
											.setText(LoginContainer.instance.createAcctPass);

									// Pushed, so after clearStack the login page is the only stack
									// entry and the back buttons stay hidden.
									ContentContainer.instance.loadNib(nib,
											true, false);

								}
								// Error
								else {
									ContentContainer.instance.loaderFinish();
									errorDialog();
								}
							}
							else {
								ContentContainer.instance.loaderFinish();
								// The dialog context comes from LoginActivity.instance rather than
								// this view.
								LCHApplication.instance
										.dialogServerError(LoginActivity.instance);
							}							
						}
					};
					task.execute();

				}
			}

		});
	}

	/**
	 * Shown when the server replies without the success string; each button leads to a different
	 * page.
	 */
	private void errorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this
				.getContext());
		builder.setMessage(this.getContext().getString(
				R.string.error_registration));
		builder.setTitle(this.getContext().getString(
				R.string.error_registration_title));
		builder.setPositiveButton(
				this.getContext().getString(R.string.password_recovery),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						
						// Drops up to four top entries, since popActiveStack does nothing on an
						// empty stack; the recovery page is then pushed onto what remains.
						ContentContainer.instance.popActiveStack();
						ContentContainer.instance.popActiveStack();
						ContentContainer.instance.popActiveStack();
						ContentContainer.instance.popActiveStack();
						
		
						LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
							      Context.LAYOUT_INFLATER_SERVICE);
						
						PasswordRecoveryStart nib = (PasswordRecoveryStart)inflater.inflate(R.layout.pass_recovery_start, CreateAccountEnd.this, false);
						// The email entered during sign-up is carried over to the recovery form.
						nib.emailEditTxt.setText(LoginContainer.instance.createAcctEmail);
						ContentContainer.instance.loadNib(nib, true, false);

					}
				});

		builder.setNegativeButton(
				this.getContext().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					
						// Same reset as the success path: an empty stack, then a prefilled login
						// page as the only entry.
						ContentContainer.instance.clearStack();						
						LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
							      Context.LAYOUT_INFLATER_SERVICE);
						
						Login nib = (Login)inflater.inflate(R.layout.login, CreateAccountEnd.this, false);
						nib.emailEditTxt.setText(LoginContainer.instance.createAcctEmail);
						nib.passwordEditTxt.setText(LoginContainer.instance.createAcctPass);
						ContentContainer.instance.loadNib(nib, true, false);
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Informational only; OK just dismisses it, and the caller changes the page.
	 */
	private void successDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this
				.getContext());
		builder.setMessage(this.getContext()
				.getString(R.string.account_created));
		builder.setTitle(this.getContext().getString(R.string.success));
		builder.setPositiveButton(this.getContext()
				.getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
