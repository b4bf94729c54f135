/*
 * Drives the sign-in form. Once inflated, it records a screen view, binds its children, fills the
 * email box from shared preferences and wires four actions. Forgot password and create account
 * swap a newly inflated screen into ContentContainer. Sign in checks connectivity and input, then
 * posts the credentials through a GenericAsyncTask whose callback either shows an error or calls
 * loginSuccess. The code relies on the static LCHApplication.instance, ContentContainer.instance
 * and LoginActivity.instance being set before these handlers run.
 */
package cyvobex.android.phone.LCHApp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Login extends RelativeLayout {

    /**
     * Relative path of the login endpoint; XMLParser.prependHost adds the host before the request.
     */
    public static final String URI = "/_layouts/Auth.asmx/Login";
    public static final String URI_PARAM_EMAIL = "userName";
    public static final String URI_PARAM_PASS = "password";
    /**
     * Used both as the stored KeepLoggedIn value and as the substring searched for in the server
     * reply.
     */
    public static final String SUCCESS_STRING = "true";

    String className;
    ErrorTextView errorTxtView;
    TextView forgotPassBtn;
    Button createAccountBtn;
    Button signInBtn;
    CustomEditText emailEditTxt;
    CustomEditText passwordEditTxt;
    
    public Login(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The simple class name labels the screen view and every tracker event this view sends.
        className = getClass().getSimpleName();
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        LCHApplication.instance.mTracker.setScreenName(className);
        LCHApplication.instance.mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        
        // In the layout editor preview nothing below runs, so no asset font is loaded and no child
        // views are bound or wired.
        if (isInEditMode()) return;

        // Despite the variable name, this loads the Museo Slab 500 italic file, and only the
        // forgot-password link uses it.
        Typeface museoSans500Italic = Typeface.createFromAsset(getContext().getAssets(), "fonts/Museo_Slab_500_Italic.otf");

        errorTxtView = (ErrorTextView) findViewById(R.id.loginErrorTxtView);
        forgotPassBtn = (TextView) findViewById(R.id.loginForgotPasswordBtn);
        createAccountBtn = (Button) findViewById(R.id.loginCreateAccountBtn);
        signInBtn = (Button) findViewById(R.id.loginSignInBtn);
        emailEditTxt = (CustomEditText) findViewById(R.id.loginEmailAddressTxtBox);
        passwordEditTxt = (CustomEditText) findViewById(R.id.loginPasswordTxtBox);
        
        forgotPassBtn.setTypeface(museoSans500Italic);
        
        // Load saved email if exists
        String savedEmail = LCHApplication.instance.mSharedPreferences.getString("SavedEmail", "");
        // getString falls back to an empty string, so with no saved email the box keeps whatever
        // the layout gave it.
        if (!savedEmail.isEmpty()) {
            emailEditTxt.setText(savedEmail);
        }

        // Inside the anonymous listeners, this refers to the listener, so the alias gives the
        // click handler access to the view's window token.
        final Login login = this;
        
        // Forgot password button
        forgotPassBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                
                // Hide keyboard
                LCHApplication.hideSoftInput(login.getWindowToken());
                
                LCHApplication.instance.mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("ui_action")
                    .setAction("button_press")
                    .setLabel(className + ":forgot_password_button")
                    .build());

                // The recovery screen is inflated without a parent and receives the typed email,
                // if there is one, so the user need not enter it twice.
                PasswordRecoveryStart nib = (PasswordRecoveryStart) LayoutInflater.from(getContext()).inflate(R.layout.pass_recovery_start, null);
                if (emailEditTxt.getText().length() > 0) {
                    nib.emailEditTxt.setText(emailEditTxt.getText());
                }
                ContentContainer.instance.loadNib(nib, true, false);
                // Clearing the error here means no stale message shows if the user returns to this
                // screen.
                errorTxtView.clearError();
            }
            
        });

        // Create account button
        createAccountBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                LCHApplication.instance.mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("ui_action")
                    .setAction("button_press")
                    .setLabel(className + ":create_account_button")
                    .build());

                RelativeLayout nib = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.create_account_start, null);
                ContentContainer.instance.loadNib(nib, true, false);
                errorTxtView.clearError();
            }
            
        });
        
        signInBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                LCHApplication.instance.mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("ui_action")
                    .setAction("button_press")
                    .setLabel(className + ":sign_in_button")
                    .build());

                // Without a connection only the no-internet dialog appears; the fields are neither
                // checked nor marked.
                if (!LCHApplication.isConnected(getContext())) {
                    LCHApplication.instance.dialogNoInternet(getContext());
                    return;
                }
                
                // Both checks always run, so a bad email and an empty password are flagged
                // together. When both fail, the password message is set after the email one.
                boolean isDataValid = true;
                
                // Email
                if (!LCHApplication.isValidEmail(emailEditTxt.getText())) {
                    emailEditTxt.setBackgroundInvalid();
                    errorTxtView.setError(getContext().getString(R.string.error_email_invalid));
                    isDataValid = false;
                }
                
                // Password
                if (passwordEditTxt.length() == 0) {
                    passwordEditTxt.setBackgroundInvalid();
                    errorTxtView.setError(getContext().getString(R.string.error_password_match));
                    isDataValid = false;
                }

                if (isDataValid) {
                    errorTxtView.clearError();
                    
                    // Do login AsyncTask
                    ContentContainer.instance.loaderStart();
                    
                    // Declared final so both runnables can reach it. The background runnable
                    // stores the reply in task.result and the callback reads it back, so the
                    // callback relies on running after it.
                    final GenericAsyncTask task = new GenericAsyncTask();
                    
                    task.background = new Runnable() {

                        @Override
                        public void run() {
                            ArrayList<NameValuePair> nvPairs = new ArrayList<NameValuePair>();
                            // The field text is read when the background runnable runs, not when
                            // the button was pressed.
                            nvPairs.add(new BasicNameValuePair(URI_PARAM_EMAIL, emailEditTxt.getText().toString()));
                            nvPairs.add(new BasicNameValuePair(URI_PARAM_PASS, passwordEditTxt.getText().toString()));
                            
                            String url = XMLParser.prependHost(URI, !LCHApplication.DEV);
                            
                            task.result = XMLParser.getXMLFromURLPost(url, nvPairs);
                        }
                        
                    };
                    
                    task.callback = new Runnable() {

                        @Override
                        public void run() {
                            
                            // A null or empty reply counts as a server failure. Any other reply is
                            // judged only by whether it contains SUCCESS_STRING. For example, a
                            // reply of "false" lacks the substring and shows the invalid-login
                            // error, while a reply holding "true" anywhere logs in.
                            if (task.result != null && task.result.toString().length() != 0) {
                                
                                if (task.result.toString().contains(SUCCESS_STRING)) {
                                    
                                    // Login
                                    loginSuccess();

                                } else {

                                    // Both boxes get the error drawable because the reply does not
                                    // say which value was wrong.
                                    emailEditTxt.setBackgroundResource(R.drawable.input_box_error);
                                    passwordEditTxt.setBackgroundResource(R.drawable.input_box_error);
                                    errorTxtView.setError(getContext().getString(R.string.error_login_invalid));
                                    // Each failure branch ends the loader itself; the success
                                    // branch does not, and loginSuccess finishes the activity
                                    // instead.
                                    ContentContainer.instance.loaderFinish();

                                }
                                
                            } else {
                                // The dialog is shown on LoginActivity.instance rather than on
                                // this view's context.
                                LCHApplication.instance.dialogServerError(LoginActivity.instance);
                                ContentContainer.instance.loaderFinish();
                            }
                        }
                        
                    };

                    task.execute();

                }
            }
            
        });

        // Sign in when pressing "Done"
        passwordEditTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    LCHApplication.instance.mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("ui_action")
                        .setAction("button_press")
                        .setLabel(className + ":ime_action_done")
                        .build());

                    // Reusing the button click runs the same connectivity check and validation, so
                    // one Done press records two events: ime_action_done and then sign_in_button.
                    signInBtn.performClick();
                }

                // Returning false leaves the action unconsumed, so the system's default handling
                // for it still runs.
                return false;
            }
            
        });
        
    }
    
    /**
     * Called from the sign-in callback after a successful reply. It reads both text boxes, so they
     * must already be bound by onFinishInflate. commit writes the preferences synchronously before
     * the activity switch begins.
     */
    public void loginSuccess() {
        SharedPreferences.Editor editor = LCHApplication.instance.mSharedPreferences.edit();
        editor.putString("KeepLoggedIn", SUCCESS_STRING);
        editor.putString("SavedEmail", emailEditTxt.getText().toString());
        editor.putString("SavedPassword", passwordEditTxt.getText().toString());
        editor.commit();

        LCHApplication.instance.userEmail = emailEditTxt.getText().toString();
        LCHApplication.instance.userPassword = passwordEditTxt.getText().toString();
        // The login screen stack is emptied before the next activity starts.
        ContentContainer.instance.clearStack();

        Intent intent = new Intent(getContext(), MainActivity.class);
        // disable version check prompt after logging in
        Bundle bundle = new Bundle();
        // This is the same key LoginActivity.onCreate reads, where a missing bundle or key
        // defaults to true.
        bundle.putBoolean("ShouldPromptCheck", false);
        intent.putExtras(bundle);
        // REORDER_TO_FRONT brings an existing MainActivity in the task to the front instead of
        // stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        LoginActivity.instance.startActivity(intent);

        // Finishing here keeps the login activity out of the back stack once MainActivity is
        // shown.
        LoginActivity.instance.finish();
    }
    
}
