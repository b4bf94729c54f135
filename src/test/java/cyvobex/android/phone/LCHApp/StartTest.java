/*
 * Starts the app from SplashActivity and checks which screen it routes to. With no saved login it
 * goes to the login form and its sign-in button. With KeepLoggedIn set to "true" it goes to
 * MainActivity, whose featured area fills even though the portal can't be reached.
 */
package cyvobex.android.phone.LCHApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestCase {

	@Test
	public void startWithoutSavedLoginShowsTheLoginForm() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		LoginActivity login = follow(splash, LoginActivity.class);

		assertNotNull(LoginContainer.instance);
		assertNotNull(page(Login.class));
		assertEquals(login.getString(R.string.sign_in), text(login.getWindow().getDecorView(), R.id.loginSignInBtn));
	}

	@Test
	public void keptLoginStartsTheMainFrameWithFeatured() throws Exception {
		LCHApplication.HOST = closedAddress();
		// Both settings are made before the splash is built, and commit() writes synchronously, so
		// the flag is already stored when the splash picks its next screen.
		LCHApplication.instance.mSharedPreferences.edit().putString("KeepLoggedIn", "true").commit();

		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		follow(splash, MainActivity.class);

		// Both must hold at once: a child added to the featured container, and the server-error
		// dialog raised by the closed host.
		waitFor(() -> MainContainer.instance.featuredContainer.getChildCount() > 0
				&& RuntimeEnvironment.getApplication().getString(R.string.error_server).equals(dialogMessage()));
		ViewGroup featured = MainContainer.instance.featuredContainer;
		assertTrue(featured.getChildAt(0) instanceof Featured);
	}
}
