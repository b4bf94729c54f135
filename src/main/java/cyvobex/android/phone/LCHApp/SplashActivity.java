/*
 * Routes app launch: opens LoginActivity when no MainActivity exists and the stored KeepLoggedIn
 * preference is not "true", and otherwise opens MainActivity.
 */
package cyvobex.android.phone.LCHApp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SplashActivity extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Check if the user chose to stay logged in
		boolean autoLogin = Boolean.parseBoolean(LCHApplication.instance.mSharedPreferences.getString("KeepLoggedIn", null));
		
		Intent intent;
		// parseBoolean gives true only for "true" in any case, and a missing preference comes back
		// as null, which gives false.
		if (MainActivity.instance == null && !autoLogin)
			intent = new Intent().setClass(this, LoginActivity.class);
		else
			intent = new Intent().setClass(this, MainActivity.class);
		
		// If the chosen activity already runs in the task, it is brought to the front rather than
		// created again.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}
}
