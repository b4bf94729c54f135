/*
 * Walks through the password recovery pages from the login screen. The typed email is carried from
 * Login to the start page and on to the end page. The portal must log a reset for that email, and
 * returning lands on Login with no back stack left.
 */
package cyvobex.android.phone.LCHApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PasswordRecoveryTest extends AppTestCase {

	@Test
	public void resetRequestReachesThePortalAndReturnsToLogin() throws Exception {
		Robolectric.buildActivity(LoginActivity.class).setup();
		Login login = page(Login.class);
		type(login, R.id.loginEmailAddressTxtBox, "demo@example.com");
		click(login, R.id.loginForgotPasswordBtn);

		PasswordRecoveryStart start = page(PasswordRecoveryStart.class);
		assertEquals("demo@example.com", text(start, R.id.passRecoveryStartEmailTxtBox));
		click(start, R.id.passRecoveryStartRecoverBtn);

		PasswordRecoveryEnd end = page(PasswordRecoveryEnd.class);
		assertEquals("demo@example.com", text(end, R.id.passRecoveryEndEmailTxtView));
		// The reset may reach the portal after the end page is shown, so the portal log is polled
		// until it holds the address.
		waitFor(() -> portal.resetRequests.contains("demo@example.com"));

		click(end, R.id.passRecoveryEndReturnBtn);
		assertEquals(login.getClass(), page(Login.class).getClass());
		// Return must clear the recovery pages, not just push Login on top of them.
		assertFalse(ContentContainer.instance.hasBackStack());
	}
}
