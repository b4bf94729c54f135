/*
 * Forms the scrolling frame of the login flow. The constructor publishes the view in the static
 * instance field. onFinishInflate loads the login layout into the ContentContainer once, wires the
 * back button and, only when LCHApplication.DEV is set, builds a developer dialog for changing the
 * host, skipping login or switching language. The public createAcct fields give the
 * account-creation screens one shared place to keep entered values while the user moves between
 * them.
 */
package cyvobex.android.phone.LCHApp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;

public class LoginContainer extends ScrollView {

    public static LoginContainer instance;
    
	Button backBtn;
    
    Button devBtn;
    LinearLayout devMenu;
    TextView devServerText;
    EditText devServerInput;
    Button devBypassLoginBtn;
    Button devSwitchLangBtn;
    Button devCloseBtn;
    AlertDialog devDialog;
    
	ImageView logoImage;

    String className;

    boolean firstLayout = true;
    
    public String createAcctEmail = "";
    public String createAcctFirstName = "";
    public String createAcctLastName = "";
    public String createAcctPostalCode = "";
    public String createAcctCountry = "";
    public String createAcctPass = "";
    public String createAcctLanguage = "";
    /**
     * Field initialisers run after the super constructor, so this captures the app's language at
     * construction time and needs LCHApplication.instance to exist by then.
     */
    public String createAcctLanguageStarting = LCHApplication.instance.languageId;
    
	public LoginContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		instance = this;
		
        className = getClass().getSimpleName();
	}

	@Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
		backBtn = (Button) findViewById(R.id.loginBackBtn);
		logoImage = (ImageView) findViewById(R.id.loginLogo);

		// firstLayout makes the initial login screen load only once per container, and only after
		// LoginActivity has been created.
		if (LoginActivity.instance != null && firstLayout) {
		    firstLayout = false;
			// setup initial content
			ContentContainer container = (ContentContainer) findViewById(R.id.loginContent);
			// Passing this as parent without attaching gives the layout parent-based layout
			// params, without adding the layout to this view here.
			RelativeLayout nib = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.login, this, false);
	        container.loadNib(nib, true, false);
		}
		
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			    LCHApplication.instance.mTracker.send(new HitBuilders.EventBuilder()
			        .setCategory("ui_action")
			        .setAction("button_press")
			        .setLabel(className + ":back_button")
			        .build());

			    // The loader is ended before going back, so a request spinner does not stay over
			    // the previous screen.
			    ContentContainer.instance.loaderFinish();
				ContentContainer.instance.goBack();
			}
			
		});
		

        devBtn = (Button) findViewById(R.id.loginDevBtn);
        if (LCHApplication.DEV) {
            devBtn.setVisibility(View.VISIBLE);
            
            // setup dev menu
            devMenu = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.dev_menu_login, null);
            devServerText = (TextView) devMenu.findViewById(R.id.devLoginServerText);
            devServerText.setText(LCHApplication.HOST);
            
            devServerInput = (EditText) devMenu.findViewById(R.id.devLoginServerInput);
            devBypassLoginBtn = (Button) devMenu.findViewById(R.id.devLoginBypassButton);

            devSwitchLangBtn = (Button) devMenu.findViewById(R.id.devLoginSwitchLangButton);

            devCloseBtn = (Button) devMenu.findViewById(R.id.devLoginCloseButton);

            devBypassLoginBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The bypass clears the stack and opens MainActivity with no extras and no
                    // saved credentials, then closes the login activity.
                    ContentContainer.instance.clearStack();
                    
                    Intent intent = new Intent(getContext(), MainActivity.class);
                    getContext().startActivity(intent);

                    LoginActivity.instance.finish();
                }
                
            });

            devSwitchLangBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Any language other than "en" switches to "en"; for example, "es" becomes
                    // "en" and "en" becomes "es". The login screen is then inflated afresh.
                    // devDialog is non-null here because this button only appears inside the
                    // dialog.
                    if (LCHApplication.instance.languageId.equals("en"))
                        LCHApplication.instance.setLanguage("es");
                    else
                        LCHApplication.instance.setLanguage("en");
                    
                    ContentContainer.instance.clearStack();

                    LayoutInflater inflater = LayoutInflater.from(getContext());

                    RelativeLayout nib = (RelativeLayout) inflater.inflate(R.layout.login, LoginContainer.this, false);

                    ContentContainer.instance.loadNib(nib, true, false);

                    devDialog.dismiss();
                }
                
            });

            devCloseBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    String input = devServerInput.getText().toString();
                    // An empty input keeps the current host; otherwise the static HOST is replaced
                    // and the menu label updated.
                    if (input.length() > 0) {
                        LCHApplication.HOST = input;
                        devServerText.setText(LCHApplication.HOST);
                    }

                    devDialog.dismiss();
                }
                
            });
            
            devBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The dialog is created on the first tap and then reused, because devMenu can
                    // have only one parent and setting it on a second dialog would fail.
                    if (devDialog == null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setView(devMenu);
                        devDialog = builder.create();
                    }

                    devDialog.show();
                }
                
            });
        }
		
	}
	
	/**
	 * Both toggles use backBtn, so call them only after onFinishInflate has bound it. GONE, unlike
	 * hiding, also frees the space the button took.
	 */
	public void showBackButton() {
		backBtn.setVisibility(View.VISIBLE);
	}
	
	public void hideBackButton() {
		backBtn.setVisibility(View.GONE);
	}
	
}
