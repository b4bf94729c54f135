/*
 * Drives the login screen's sign-in form against the inherited portal. Every attempt goes through
 * signIn, which types into the email and password boxes and then presses the sign-in button. One
 * test follows a good sign-in to the main screen and checks what the app stored. The other works
 * through refused attempts in order on one screen: local validation, a password the portal
 * rejects, and then a host that can't be reached.
 */
package cyvobex.android.phone.LCHApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SignInTest extends AppTestCase {

	LoginActivity activity;
	Login login;

	@Before
	public void openLogin() {
		// setup() takes the activity through create, start and resume, so its views exist before
		// the Login page is looked up.
		activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login = page(Login.class);
	}

	/**
	 * The fields are typed before the click because the button's handler reads both boxes at the
	 * moment it is pressed.
	 */
	void signIn(String email, String password) {
		type(login, R.id.loginEmailAddressTxtBox, email);
		type(login, R.id.loginPasswordTxtBox, password);
		click(login, R.id.loginSignInBtn);
	}

	@Test
	public void registeredUserReachesMainAndStaysLoggedIn() throws Exception {
		signIn("demo@example.com", "demo1234");

		// The portal answers over HTTP, so the test waits for the activity to finish before it
		// reads the intent that the activity started.
		waitFor(() -> activity.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// KeepLoggedIn is stored as a string, so the flag is compared with the text "true".
		assertEquals("true", LCHApplication.instance.mSharedPreferences.getString("KeepLoggedIn", null));
		assertEquals("demo@example.com", LCHApplication.instance.mSharedPreferences.getString("SavedEmail", null));
		assertEquals("demo1234", LCHApplication.instance.userPassword);
	}

	@Test
	public void refusedSignInsShowTheirErrors() throws Exception {
		// The view is looked up once and reused later to check that the error is visible after the
		// portal refuses.
		View error = login.findViewById(R.id.loginErrorTxtView);

		// A bad email and an empty password stop before any call.
		signIn("not-an-email", "demo1234");
		assertEquals(activity.getString(R.string.error_email_invalid), text(login, R.id.loginErrorTxtView));
		signIn("demo@example.com", "");
		assertEquals(activity.getString(R.string.error_password_match), text(login, R.id.loginErrorTxtView));
		// Neither local refusal may reach the portal, so its request log must not hold the login
		// path.
		assertFalse(portal.requests.contains("/_layouts/auth.asmx/login"));

		// A wrong password marks both fields.
		signIn("demo@example.com", "wrong");
		// The portal logs a path before it answers, so the log alone could be ahead of the reply;
		// the error text must also match before the backgrounds are checked.
		waitFor(() -> portal.requests.contains("/_layouts/auth.asmx/login")
				&& text(login, R.id.loginErrorTxtView).equals(activity.getString(R.string.error_login_invalid)));
		assertEquals(View.VISIBLE, error.getVisibility());
		// getCreatedFromResId shows which drawable each box's background was built from.
		assertEquals(R.drawable.input_box_error, shadowOf(login.emailEditTxt.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.input_box_error, shadowOf(login.passwordEditTxt.getBackground()).getCreatedFromResId());

		// A portal that doesn't answer.
		LCHApplication.HOST = closedAddress();
		signIn("demo@example.com", "demo1234");
		waitFor(() -> activity.getString(R.string.error_server).equals(dialogMessage()));
		assertFalse(activity.isFinishing());
		// A failed call must leave KeepLoggedIn unset, so the next start still asks for a login.
		assertTrue(LCHApplication.instance.mSharedPreferences.getString("KeepLoggedIn", "").isEmpty());
	}
}
