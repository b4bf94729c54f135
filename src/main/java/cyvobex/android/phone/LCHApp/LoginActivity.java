/*
 * Hosts the login screens. onCreate publishes the activity in the static instance field that the
 * views use, hides the title bar and soft keyboard, inflates login_container and runs the version
 * check unless the launching Intent disabled it. The back key walks ContentContainer's history
 * before closing the activity. onActivityResult passes a chosen country position to the
 * account-creation screen.
 */
package cyvobex.android.phone.LCHApp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.analytics.HitBuilders;

public class LoginActivity extends Activity {

	public static LoginActivity instance;
	
    String className;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		instance = this;
		
	    className = getClass().getSimpleName();
	    
        // Window features must be requested before setContentView, or the call throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		setContentView(R.layout.login_container);

        boolean shouldPromptVersionCheck = true;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // If extras are present but lack the ShouldPromptCheck key, the check still runs; only
            // an explicit false skips it.
            shouldPromptVersionCheck = bundle.getBoolean("ShouldPromptCheck", true);
        }

		if (shouldPromptVersionCheck)
		    LCHApplication.instance.performVersionCheck(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		    // Back pops one content screen while history remains; on the first screen it clears
		    // the stack and closes the activity. Either way the key is reported as handled.
		    if (ContentContainer.instance.hasBackStack())
                ContentContainer.instance.goBack();
	        else {
	            ContentContainer.instance.clearStack();
	            finish();
	        }
			handled = true;
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		return handled;
	}

    @Override
    public void onStart() {
        super.onStart();
        
        LCHApplication.instance.mTracker.setScreenName(className);
        LCHApplication.instance.mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);

    	// For request code 1 the position is read from LCHApplication rather than from the result
    	// Intent, and CreateAccountMiddle.instance must already be set.
    	if (requestCode == 1) {
    	    CreateAccountMiddle.instance.setSpinnerPosition(LCHApplication.instance.countrySelectedPosition);
        }
    }
    
}
