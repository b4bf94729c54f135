/*
 * Shows the pending settings edits held in Settings.instance for the user to confirm, and pushes
 * them to the server when submit is pressed. submitContactChange posts the contact update on a
 * GenericAsyncTask and fills the fields this screen does not edit from the stored contact XML. Its
 * callback saves a changed email and, if the password also differs, may log in again before
 * running submitPasswordChange. The language is applied and successDialog shown only at the end of
 * whichever branch completes, while errorDialog covers a rejected request. Both requests read and
 * write the shared LCHApplication.instance email and password, so the order of those steps
 * matters.
 */
package cyvobex.android.phone.LCHApp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Element;

public class SettingsEditP4 extends RelativeLayout {
	/**
	 * Relative path only; XMLParser.prependHost adds the host before each request.
	 */
	static String URI_UPDATE = "/_layouts/LRMSCartAPI.asmx/UpdateContact";
	/**
	 * Form field names sent in the body of the UpdateContact POST.
	 */
	static String URI_PARAM_USERID = "userid", URI_PARAM_COUNTRY = "Country", URI_PARAM_STATE = "State",
		URI_PARAM_FIRSTNAME = "FirstName", URI_PARAM_LASTNAME = "LastName", URI_PARAM_PHONENUMBER = "PhoneNumber",
		URI_PARAM_STREET1 = "Street1", URI_PARAM_STREET2 = "Street2", URI_PARAM_CITY = "City", URI_PARAM_ZIP = "Zip",
		URI_PARAM_ADDRESSNAME = "AddressName", URI_PARAM_EMAIL = "Email", URI_PARAM_OKEMAIL = "OKEmail", URI_PARAM_OKPOST = "OKPost";
	
	/**
	 * Element names read from Settings.instance.contact to carry over the fields this screen does
	 * not edit.
	 */
	static String TAG_CONTACT_ID = "Contactid", TAG_STATE = "Address1_Stateorprovince", TAG_PHONE_NUMBER = "Telephone2",
		TAG_ADDRESS_LINE1 = "Address1_Line1", TAG_ADDRESS_LINE2 = "Address1_Line2", TAG_CITY = "Address1_City", TAG_ADDRESS_NAME = "Address1_Name",
		TAG_DO_NOT_EMAIL = "Donotemail", TAG_DO_NOT_POST = "Donotpostalmail";
	
	/**
	 * The update counts as successful when the response text contains this anywhere, so the check
	 * is a substring match, not an equality.
	 */
	static String SUCCESS_UPDATE = "ok";
	
	static String URI_CHANGE_PASSWORD = "/_layouts/LRMSCartAPI.asmx/ChangePassword";
	static String URI_PARAM_PASS_OLD = "oldPassword", URI_PARAM_PASS_NEW = "newPassword";
	/**
	 * Substring looked for in the ChangePassword response, in the same way as SUCCESS_UPDATE.
	 */
	static String SUCCESS_PASS_CHANGE = "true";
	
	TextView emailTxtView;
	TextView firstNameTxtView;
	TextView lastNameTxtView;
	TextView zipCodeTxtView;
	TextView countryTxtView;
	TextView passwordTxtView;
	TextView languageTxtView;
	Button submitBtn;
	
	/**
	 * Used as the analytics screen name and as the prefix of event labels.
	 */
	String className = this.getClass().getSimpleName();
	
	public SettingsEditP4(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		
		LCHApplication.instance.mTracker.setScreenName(className);
		LCHApplication.instance.mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		
		// In the layout editor preview the app singletons are skipped, so only real runs touch
		// them.
		if (!isInEditMode())
			MainContainer.instance.setTitle(R.string.title_settings);
		
		emailTxtView = (TextView)findViewById(R.id.settingsEditP4EmailTxtView);
		firstNameTxtView = (TextView)findViewById(R.id.settingsEditP4FirstNameTxtView);
		lastNameTxtView = (TextView)findViewById(R.id.settingsEditP4LastNameTxtView);
		zipCodeTxtView = (TextView)findViewById(R.id.settingsEditP4ZipCodeTxtView);
		countryTxtView = (TextView)findViewById(R.id.settingsEditP4CountryTxtView);
		passwordTxtView = (TextView)findViewById(R.id.settingsEditP4PasswordTxtView);
		languageTxtView = (TextView)findViewById(R.id.settingsEditP4LanguageTxtView);
		
		submitBtn = (Button)findViewById(R.id.settingsEditP4SubmitBtn);
		
		if (!isInEditMode()) {
			emailTxtView.setText(Settings.instance.updateEmail);
			firstNameTxtView.setText(Settings.instance.updateFirstName);
			lastNameTxtView.setText(Settings.instance.updateLastName);
			zipCodeTxtView.setText(Settings.instance.updatePostalCode);
			countryTxtView.setText(Settings.instance.updateCountry);
			// Display asterisk masks for password
			passwordTxtView.setText(Settings.instance.updatePassword.replaceAll(".", "*"));
			languageTxtView.setText(LCHApplication.instance.getLocalizedLanguageString(getContext(), 
					Settings.instance.updateLanguage));
		}
		
		submitBtn.setOnClickListener( new OnClickListener() {
			public void onClick(View v)
			{
				LCHApplication.instance.mTracker.send(new HitBuilders.EventBuilder().setCategory("ui_action")
						.setAction("button_press").setLabel(className + ":submit_button")
						.build());
				
				// The loader started here is finished only in the error-dialog branches below.
				ContentContainer.instance.loaderStart();
				
				submitContactChange();
			}
		});
	}
	
	private void submitContactChange() {
		// The background Runnable stores the response in task.result for the callback Runnable to
		// read, and both are set before execute() is called.
		final GenericAsyncTask task = new GenericAsyncTask();
		task.background = new Runnable() {
			public void run() {
				Element eContact = Settings.instance.contact;
				
				String okEmail;
				String okPost;
				
				// The contact stores opt-out flags while the update takes opt-in ones, so each is
				// inverted: "false" in any case gives "true", and any other text gives "false".
				String doNotEmail = XMLParser.getValue(eContact, TAG_DO_NOT_EMAIL);
				String doNotPost = XMLParser.getValue(eContact, TAG_DO_NOT_POST);
				
				if (doNotEmail.equalsIgnoreCase("false")) // inverse
					okEmail = "true";
				else
					okEmail = "false";
				
				if (doNotPost.equalsIgnoreCase("false")) // inverse
					okPost = "true";
				else
					okPost = "false";
				
				// Country, names, zip and email come from the edits, and the rest is copied from
				// the contact XML so the server receives a whole record.
				List<NameValuePair> postValues = new ArrayList<NameValuePair>();
				
				// Pull values from Contact XML if information is the same
				postValues.add(new BasicNameValuePair(URI_PARAM_USERID, XMLParser.getValue(eContact, TAG_CONTACT_ID)));
				postValues.add(new BasicNameValuePair(URI_PARAM_COUNTRY, Settings.instance.updateCountry));
				postValues.add(new BasicNameValuePair(URI_PARAM_STATE, XMLParser.getValue(eContact, TAG_STATE)));
				postValues.add(new BasicNameValuePair(URI_PARAM_FIRSTNAME, Settings.instance.updateFirstName));
				postValues.add(new BasicNameValuePair(URI_PARAM_LASTNAME, Settings.instance.updateLastName));
				postValues.add(new BasicNameValuePair(URI_PARAM_PHONENUMBER, XMLParser.getValue(eContact, TAG_PHONE_NUMBER)));
				postValues.add(new BasicNameValuePair(URI_PARAM_STREET1, XMLParser.getValue(eContact, TAG_ADDRESS_LINE1)));
				postValues.add(new BasicNameValuePair(URI_PARAM_STREET2, XMLParser.getValue(eContact, TAG_ADDRESS_LINE2)));
				postValues.add(new BasicNameValuePair(URI_PARAM_CITY, XMLParser.getValue(eContact, TAG_CITY)));
				postValues.add(new BasicNameValuePair(URI_PARAM_ZIP, Settings.instance.updatePostalCode));
				postValues.add(new BasicNameValuePair(URI_PARAM_ADDRESSNAME, XMLParser.getValue(eContact, TAG_ADDRESS_NAME)));
				
				// Pull values as appropriate
				postValues.add(new BasicNameValuePair(URI_PARAM_EMAIL, Settings.instance.updateEmail));
				postValues.add(new BasicNameValuePair(URI_PARAM_OKEMAIL, okEmail));
				postValues.add(new BasicNameValuePair(URI_PARAM_OKPOST, okPost));
				
				// The second argument is the negation of LCHApplication.DEV, so the host follows
				// that flag.
				String fullUrl = XMLParser.prependHost(URI_UPDATE,
						!LCHApplication.DEV);
				
				task.result = XMLParser.getXMLFromURLPost(fullUrl, postValues);
			}
		};
		
		task.callback = new Runnable() {
			public void run() {
				
				// A null or empty reply means nothing usable came back, so a server error is shown
				// and nothing is saved.
				if (task.result == null
						|| task.result.toString().length() == 0) {
					LCHApplication.instance.dialogServerError(MainActivity.instance);
					return;
				}

				if (!task.result.toString().contains(SUCCESS_UPDATE)) {
					errorDialog();
					ContentContainer.instance.loaderFinish();
				} else {
					// Decides below whether a fresh login is needed before the password can be
					// changed.
					boolean emailChanged = false;
					
					// Is email changed?
					if (!LCHApplication.instance.userEmail
							.equals(Settings.instance.updateEmail)) {
						emailChanged = true;
						
						// Update email
						// Save to class
						LCHApplication.instance.userEmail = Settings.instance.updateEmail;
						
						// Edit local XML
						SharedPreferences.Editor editor = LCHApplication.instance.mSharedPreferences
								.edit();
						// Saved under "SavedEmail" so later launches use the new address; commit
						// writes it before returning.
						editor.putString("SavedEmail",
								Settings.instance.updateEmail);
						editor.commit();
					}
					
					// userPassword still holds the current password, so a difference means the
					// user asked for a new one.
					if (!LCHApplication.instance.userPassword
							.equals(Settings.instance.updatePassword)) {
						// If we are changing our email, sign in again with the new email before changing the password
						if (emailChanged) {
							// This login sends userEmail, already set to the new address above,
							// with the old password, because userPassword is replaced only after
							// the change succeeds.
							final GenericAsyncTask task2 = new GenericAsyncTask();
							
							task2.background = new Runnable() {
								String uriLogin = "/_layouts/Auth.asmx/Login";
								
								public void run() {
									List<NameValuePair> postValues = new ArrayList<NameValuePair>();
									
									postValues.add(new BasicNameValuePair(
											"userName", LCHApplication.instance.userEmail));
									postValues.add(new BasicNameValuePair(
											"password", LCHApplication.instance.userPassword));
									
									String loginTargetUrl = XMLParser.prependHost(uriLogin, 
											!LCHApplication.DEV);
									
									task2.result = XMLParser.getXMLFromURLPost(loginTargetUrl,
											postValues);
								}
							};
							
							// The login counts as successful if the reply contains "true"; only
							// then is the password request sent.
							task2.callback = new Runnable() {
								public void run() {
									// Make sure login succeeded before finishing operation
									if (task2.result != null
											&& task2.result.toString()
											.contains("true")) {
										// Perform user password change
										submitPasswordChange();
										
									} else {
										LCHApplication.instance.dialogServerError(getContext());
									}
								}
							};
							task2.execute();
						// No email change, so just change password
						} else {
							submitPasswordChange();
						}
					// No password changes, just change language if necessary
					} else {
						// The language is applied only if it differs from the value held when
						// editing began.
						if (!Settings.instance.updateLanguageStarting.equals(Settings.instance.updateLanguage))
							LCHApplication.instance.setLanguage(Settings.instance.updateLanguage);
						
						successDialog();
					}
				}
			}
		};
		task.execute();
	}
	
	/**
	 * Posts the old and new passwords to ChangePassword; only on success are userPassword and the
	 * saved preference replaced, after which the language is applied and successDialog shown.
	 */
	private void submitPasswordChange() {
		final GenericAsyncTask task = new GenericAsyncTask();
		
		task.background = new Runnable() {
			public void run() {

				List<NameValuePair> postValues = new ArrayList<NameValuePair>();

				// userPassword still holds the pre-change value here, which the server needs as
				// the old password.
				postValues.add(new BasicNameValuePair(URI_PARAM_PASS_OLD,
						LCHApplication.instance.userPassword));
				postValues.add(new BasicNameValuePair(URI_PARAM_PASS_NEW,
						Settings.instance.updatePassword));
				
				String fullUrl = XMLParser.prependHost(URI_CHANGE_PASSWORD,
						!LCHApplication.DEV);
				
				task.result = XMLParser.getXMLFromURLPost(fullUrl, postValues);
			}
		};
		
		task.callback = new Runnable() {
			public void run() {
				// A null or empty reply falls through to the server-error dialog, as in
				// submitContactChange.
				if (task.result != null
						&& task.result.toString().length() != 0) {
					// Change failed
					if (!task.result.toString().contains(SUCCESS_PASS_CHANGE)) {
						errorDialog();
						ContentContainer.instance.loaderFinish();
					// Change succeeded, alter local password
					} else {
						// Save to class
						LCHApplication.instance.userPassword = Settings.instance.updatePassword;
						
						// Edit local XML
						SharedPreferences.Editor editor = LCHApplication.instance.mSharedPreferences
								.edit();
						editor.putString("SavedPassword",
								Settings.instance.updatePassword);
						editor.commit();
						
						// Same language step as the no-password branch, so it runs only once the
						// whole chain has succeeded.
						if (!Settings.instance.updateLanguageStarting.equals(Settings.instance.updateLanguage))
							LCHApplication.instance.setLanguage(Settings.instance.updateLanguage);
						
						successDialog();
					}
				} else {
					LCHApplication.instance.dialogServerError(getContext());
					return;
				}
			}
		};
		
		task.execute();
	}
	
	/**
	 * Builds the alert on MainContainer's context; Close only dismisses it, leaving the user on
	 * this screen with the edits still in place.
	 */
	private void errorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				MainContainer.instance
						.getContext());
		builder.setMessage(this.getContext().getString(R.string.error_info_message))
				.setTitle(this.getContext().getString(R.string.error));
		
		builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create(); // create the alert dialog
		alert.show(); // show the alert dialog
	}
	
	/**
	 * Confirms the update; pressing OK selects the settings button in Navigation, then dismisses
	 * the dialog.
	 */
	private void successDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				MainContainer.instance
						.getContext());
		builder.setMessage(this.getContext().getString(R.string.info_updated))
				.setTitle(this.getContext().getString(R.string.success));
		
		builder.setPositiveButton(this.getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Navigation.instance.settingsBtn.select(true);
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create(); // create the alert dialog
		alert.show(); // show the alert dialog
	}
}
