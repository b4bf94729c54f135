/*
 * First screen of password recovery. A tap on recover checks connectivity, then email format, and
 * only after both pass posts a reset request with the email as "username" on a GenericAsyncTask.
 * It then stores the email in LoginContainer for the end screen and loads that screen into
 * ContentContainer.
 */
package cyvobex.android.phone.LCHApp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PasswordRecoveryStart extends RelativeLayout {
	/**
	 * Path only; prependHost adds the host when the request is built.
	 */
	static String URI = "/_layouts/LRMSCartAPI.asmx/ResetPassword";
	public static final String URI_PARAM_USERNAME = "username";

	CustomEditText emailEditTxt;
	Button recoverBtn;
	ErrorTextView errorTxtView;
	String className = PasswordRecoveryStart.this.getClass().getSimpleName();

	public PasswordRecoveryStart(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		LCHApplication.instance.mTracker.setScreenName(className);
		LCHApplication.instance.mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		emailEditTxt = (CustomEditText) this.findViewById(R.id.passRecoveryStartEmailTxtBox);
		recoverBtn = (Button) this.findViewById(R.id.passRecoveryStartRecoverBtn);
		errorTxtView = (ErrorTextView) this.findViewById(R.id.passRecoveryStartErrorTxtView);

		recoverBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LCHApplication.instance.mTracker.send(new HitBuilders.EventBuilder().setCategory("ui_action").setAction("button_press").setLabel(className + ":recover_button").build());
				// Connectivity is checked before validation, so offline users see the dialog even
				// when the email is malformed.
				if (!LCHApplication.isConnected(getContext())) {
					LCHApplication.instance.dialogNoInternet(getContext());
				} else {
					// An invalid email marks the field and shows the error text; no request is
					// sent and the screen stays.
					if (!LCHApplication.isValidEmail(emailEditTxt.getText())) {
						emailEditTxt.setBackgroundInvalid();
						errorTxtView.setError(getContext().getString(R.string.error_email_invalid));
					} else {
						// Clearing first removes an error left by an earlier invalid attempt.
						errorTxtView.clearError();
						ContentContainer.instance.loaderStart();
						final GenericAsyncTask task = new GenericAsyncTask();
						// Runs off the UI thread; the response lands in task.result.
						task.background = new Runnable() {
							@Override
							public void run() {
								ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
								nvps.add(new BasicNameValuePair(URI_PARAM_USERNAME, emailEditTxt.getText().toString()));

								// The second argument is the negated DEV flag, so the chosen host
								// follows that build switch.
								String fullURI = XMLParser.prependHost(URI, !LCHApplication.DEV);

								task.result = XMLParser.getXMLFromURLPost(fullURI, nvps);
							}
						};

						task.callback = new Runnable() {
							@Override
							public void run() {

							}
						};
						task.execute();
						ContentContainer.instance.loaderFinish();
						// Save the email for the end screen
						LoginContainer.instance.createAcctEmail = emailEditTxt.getText().toString();
						// Inflated only after createAcctEmail is assigned, because
						// PasswordRecoveryEnd reads that field in its own onFinishInflate.
						final RelativeLayout nib = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.pass_recovery_end, null, false);
						ContentContainer.instance.loadNib(nib, true, false);
					}
				}
			}
		});
	}
}
