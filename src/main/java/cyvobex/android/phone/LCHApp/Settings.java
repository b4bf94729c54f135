/*
 * Shows the signed-in user's account details and offers edit, logout and content-refresh actions.
 * Once inflated, it logs in again with the stored credentials, then fetches the current contact
 * and fills the read-only fields in parseContact. The parsed values also go into the public update
 * fields, which the edit pages read and overwrite through the static instance. The login and
 * contact tasks are kept in mTasks and cancelled when the view leaves the window, so their
 * callbacks are stopped once the screen is gone.
 */
package cyvobex.android.phone.LCHApp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Settings extends RelativeLayout {

	/**
	 * Set by the constructor to the newest Settings; SettingsEditP1 reads and writes the update
	 * fields through it, so a Settings must have been built before the edit pages inflate.
	 */
	public static Settings instance;
	static final String URI_LOGOUT = "/_layouts/LRMSCartAPI.asmx/Logout";
	static final String CONTACT_FEED = "/_layouts/LRMSCartAPI.asmx/GetCurrentContact";
	
	// tags---------------------------------------------
	static final String TAG_CONTACT = "LrmsContact";
	/**
	 * Child element names that parseContact reads from the contact element with
	 * XMLParser.getValue.
	 */
	static final String TAG_EMAIL = "Emailaddress1";
	static final String TAG_NAME_FIRST = "Firstname";
	static final String TAG_NAME_LAST = "Lastname";
	static final String TAG_POSTALCODE = "Address1_Postalcode";
	static final String TAG_COUNTRY = "Address1_Country";
	//--------------------------------------------------
	
	// views ------------------------------------------
	TextView emailTxtView;
	TextView firstNameTxtView;
	TextView lastNameTxtView;
	TextView zipCodeTxtView;
	TextView countryTxtView;
	TextView passwordTxtView;
	TextView languageTxtView;
	TextView versionNumberTxtView;
	Button editBtn;
	Button logoutBtn;
	Button updateBtn;
	//--------------------------------------------------
	// tracker
	String className;
	
	/**
	 * Only the login and contact-fetch tasks are added here; the logout and update tasks are not,
	 * so cancelTasks leaves those running.
	 */
	ArrayList<GenericAsyncTask> mTasks = new ArrayList<GenericAsyncTask>();
	
	/**
	 * Pending profile values, empty until parseContact seeds them from the server; SettingsEditP1
	 * overwrites them only after its checks pass.
	 */
	public String updateEmail = "";
	public String updateFirstName = "";
	public String updateLastName = "";
	public String updateCountry = "";
	public String updatePostalCode = "";
	public String updatePassword = "";
	public String updateLanguage;
	/**
	 * Language id taken at construction, before any edit; updateLanguage is not assigned anywhere
	 * in this class.
	 */
	public String updateLanguageStarting;
	public Element contact;
	
	public Settings(Context context, AttributeSet attrs) {
		super(context, attrs);
		instance = this;
		className = this.getClass().getSimpleName();
		// Read once here, so later changes to the application's language id are not reflected in
		// this field.
		updateLanguageStarting = LCHApplication.instance.languageId;
	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		LCHApplication.instance.mTracker.setScreenName(className);
		LCHApplication.instance.mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		// The layout editor has no running app singletons, so container calls are skipped there.
		if (!this.isInEditMode()){
			MainContainer.instance.setScrollingEnabled(false); // disable main scroll view
			MainContainer.instance.setTitle(R.string.title_settings); // set title
			// The loader stays up until parseContact calls loaderFinish after a successful fetch.
			ContentContainer.instance.loaderStart(getContext().getString(R.string.loading_message));
		}
		
		Typeface museoSans500 = null;
		// In edit mode the font stays null, so the version label keeps its default typeface.
		if (!this.isInEditMode()) museoSans500 = Typeface.createFromAsset(getContext().getAssets(),"fonts/MuseoSans_500.otf");
		
		// views 				-------------------------------------------
		emailTxtView = (TextView) findViewById(R.id.settingsEmailTxtView);
		firstNameTxtView = (TextView) findViewById(R.id.settingsFirstNameTxtView);
		lastNameTxtView = (TextView) findViewById(R.id.settingsLastNameTxtView);
		zipCodeTxtView = (TextView) findViewById(R.id.settingsZipCodeTxtView);
		countryTxtView = (TextView) findViewById(R.id.settingsCountryTxtView);
		passwordTxtView = (TextView) findViewById(R.id.settingsPasswordTxtView);
		languageTxtView = (TextView) findViewById(R.id.settingsLanguageTxtView);
		versionNumberTxtView = (TextView) findViewById(R.id.settingsAppVersionNumber);
		editBtn = (Button) findViewById(R.id.settingsEditBtn);
		logoutBtn = (Button) findViewById(R.id.settingsLogoutBtn);
		updateBtn = (Button) findViewById(R.id.settingsUpdateBtn);
		
		// set fonts
		versionNumberTxtView.setTypeface(museoSans500);
		
		// set version number
		String version="";
		try {
			version = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {e.printStackTrace();}
		
		// Drops the last dot-separated part of the version name, e.g. "2.3.1" becomes "2.3".
		version = version.substring(0,version.lastIndexOf("."));
		
		versionNumberTxtView.setText(version);
		
		// edit button clicked
		editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	LCHApplication.instance.mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("ui_action")
                .setAction("button_press")
                .setLabel(className + ":edit_info_button")
                .build());
            	// open settings page 1
            	RelativeLayout nib = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.settings_edit_p1, null, false);
            	ContentContainer.instance.loadNib(nib, true, false);
            	
            }
		});
		// logout button clicked
		logoutBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LCHApplication.instance.mTracker.send(new HitBuilders.EventBuilder()
	            .setCategory("ui_action")
	            .setAction("button_press")
	            .setLabel(className + ":logout_button")
	            .build());
				// set preference to false
	        	SharedPreferences.Editor edit = LCHApplication.instance.mSharedPreferences.edit();
	        	// Stored as the string "false", not a boolean.
	        	edit.putString("KeepLoggedIn", "false");
	        	// commit writes synchronously, so the flag is saved before the logout request
	        	// starts.
	        	edit.commit();
				
	        	GenericAsyncTask task = new GenericAsyncTask();
				task.background = new Runnable() {
					@Override
					public void run() {
						// The response is not stored; the callback runs whatever the server
						// returns.
						XMLParser.getXMLFromURLPost(
								XMLParser.prependHost(URI_LOGOUT));
					}
				};
				// After the server logout, a second task clears the cache and only then moves to
				// the login screen.
				task.callback = new Runnable() {
					@Override
					public void run() {
						// clear cache
						GenericAsyncTask task = new GenericAsyncTask();
						task.background = new Runnable() {
							@Override
							public void run() {
								// Guarded because the main activity may already be gone when this
								// runs.
								if (MainActivity.instance != null)
									MainActivity.instance.clearCache();
							}
						};
						task.callback = new Runnable() {
							@Override
							public void run() {
								ContentContainer.instance.clearStack();
								Intent intent = new Intent(getContext(),LoginActivity.class);
								Bundle bundle = new Bundle();
			            		bundle.putBoolean("ShouldPromptCheck", false);
			            		intent.putExtras(bundle);
			            		MainActivity.instance.startActivity(intent);
								
								// Finishing the main activity removes it from the back stack, so
								// Back from the login screen does not return here.
								MainActivity.instance.finish();
							}
						};
						task.execute();
					}
				};
				task.execute();
				
				
			}
		});
		// update content button clicked
		updateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LCHApplication.instance.mTracker.send(new HitBuilders.EventBuilder()
	            .setCategory("ui_action")
	            .setAction("button_press")
	            .setLabel(className + ":update_content_button")
	            .build());
				// clear cache
				GenericAsyncTask task = new GenericAsyncTask();
				task.background = new Runnable() {
					@Override
					public void run() {
						try{ // put in a try/catch because it is dependent on Main Activity
						MainActivity.instance.clearCache();
						} catch (Exception e){
							// The exception is only logged; the callback still runs and shows the
							// success dialog.
							Crashlytics.logException(e);
						}
					}
				};
				task.callback = new Runnable() {
					@Override
					public void run() {
						clearCacheDialog();
					}
				};
				task.execute();
			}
		});
		// get contact info --------------------------------------------
		GenericAsyncTask task = new GenericAsyncTask();
		task.background = new Runnable() {
			@Override
			public void run() {
				// first login with local values to get cookie
				ArrayList<NameValuePair> postData = new ArrayList<NameValuePair>();
				// The contact request below depends on the session this login sets up, so login
				// must finish before getContact runs.
				postData.add(new BasicNameValuePair("userName", LCHApplication.instance.userEmail));
				postData.add(new BasicNameValuePair("password", LCHApplication.instance.userPassword));
				
				String uri = XMLParser.prependHost("/_layouts/Auth.asmx/Login",!LCHApplication.DEV);
				task.result = XMLParser.getXMLFromURLPost(uri,postData);
			}
		};
		task.callback = new Runnable() {
			@Override
			public void run() {
				// Any response text containing "true" counts as success, e.g. a body of
				// "<boolean>true</boolean>" passes; a null result or any other text shows the
				// server error and switches to the featured tab.
				if (task.result != null && task.result.toString().contains("true")){ // if login was successful
					getContact();
				} else {
					LCHApplication.instance.dialogServerError(getContext());
					Navigation.instance.featuredBtn.performClick();
				}
			}
		};
		task.execute();
		// Tracked so onDetachedFromWindow can cancel it.
		mTasks.add(task);
		
		// ------------------------------------------------------------

		
	}
	/**
	 * Fetches the current contact using the session from the login step; a null or empty response
	 * is treated as a server error, as with a failed login.
	 */
	private void getContact(){
		GenericAsyncTask task = new GenericAsyncTask();
		task.background = new Runnable() {
			@Override
			public void run() {
				String uri = XMLParser.prependHost(CONTACT_FEED,!LCHApplication.DEV);
				task.result = XMLParser.getXMLFromURLPost(uri);
			}
		};
		task.callback = new Runnable() {
			@Override
			public void run() {
				if (task.result!=null && task.result.toString().length()!=0){
					parseContact(task.result.toString());
				} else {
					LCHApplication.instance.dialogServerError(getContext());
					Navigation.instance.featuredBtn.performClick();
				}
			}
		};
		task.execute();
		mTasks.add(task);
	}
	/**
	 * Takes the first LrmsContact element and copies its fields into both the update values and
	 * the labels; if the DOM is null nothing changes and the loader keeps running.
	 */
	private void parseContact(String xml){
		Document doc = XMLParser.getDOM(xml);
		if (doc!=null){
			Element container = (Element) doc.getElementsByTagName(TAG_CONTACT).item(0);
			// Kept as the raw element after the fields are read.
			contact = container;

			String email = XMLParser.getValue(container, TAG_EMAIL);
			String firstName = XMLParser.getValue(container,TAG_NAME_FIRST);
			String lastName = XMLParser.getValue(container, TAG_NAME_LAST);
			String postalCode = XMLParser.getValue(container, TAG_POSTALCODE);
			String country = XMLParser.getValue(container, TAG_COUNTRY);
			
			updateEmail = email;
			updateFirstName = firstName;
			updateLastName = lastName;
			updatePostalCode = postalCode;
			updateCountry = country;
			
			emailTxtView.setText(email);
			firstNameTxtView.setText(firstName);
			lastNameTxtView.setText(lastName);
			zipCodeTxtView.setText(postalCode);
			countryTxtView.setText(country);
			// Masks the password one character per star, since "." matches any character, e.g.
			// "abc1" shows as "****".
			passwordTxtView.setText(LCHApplication.instance.userPassword.replaceAll(".", "*"));
			languageTxtView.setText(LCHApplication.instance.getLocalizedLanguageString(getContext()));
			ContentContainer.instance.loaderFinish();
		}
	}
	/**
	 * Shown after the cache clear; the dialog is built on the main container's context.
	 */
	private void clearCacheDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(MainContainer.instance.getContext());
		builder.setMessage(getContext().getString(R.string.content_updated));
		builder.setTitle(getContext().getString(R.string.success));
		builder.setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				// Closing the dialog also ends the content loader.
				ContentContainer.instance.loaderFinish();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Cancels every tracked task, then empties the list so a later call starts from nothing.
	 */
	private void cancelTasks(){
		for (GenericAsyncTask task : mTasks){
			task.cancel(true);
		}
		mTasks.clear();
	}
	@Override
	protected void onDetachedFromWindow() {
		// Tasks are cancelled first so their callbacks do not touch this view after it has left
		// the window.
		cancelTasks();
		super.onDetachedFromWindow();
	}
}
