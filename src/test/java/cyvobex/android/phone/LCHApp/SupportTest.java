/*
 * Covers the donate button on the Support page, reached through the navigation bar. The app asks
 * the portal for a login token and starts a view intent on the token-redirect page with a
 * redirTarget. Fetching that URL makes the portal spend the token and record an order. The second
 * test changes the stored password so that the portal refuses the app's sign-in.
 */
package cyvobex.android.phone.LCHApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;

import java.net.URL;

import org.junit.Test;

public class SupportTest extends AppTestCase {

	@Test
	public void donateSignsInAndOpensTheRedirectWithAToken() throws Exception {
		MainActivity main = startMain();
		click(Navigation.instance, R.id.navSupportBtn);
		click(page(Support.class), R.id.supportDonateBtn);
		// The click itself stores a non-zero SupportBtnClicked value, before any portal reply
		// arrives.
		assertNotEquals(0, LCHApplication.instance.mSharedPreferences.getLong("SupportBtnClicked", 0));

		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Uri page = shadowOf(main).getNextStartedActivity().getData();
		// Only the part before the query is compared, because the query also carries a token that
		// is new on each run.
		assertEquals("http://" + portal.address() + "/pages/Token-Redirect.aspx", page.toString().split("\\?")[0]);
		assertEquals("/pages/give.aspx", page.getQueryParameter("redirTarget"));

		// The browser opens it: the token is the signed-in user's.
		new URL(page.toString()).openStream().close();
		assertEquals(1, portal.account("demo@example.com").orders.size());
		// The login call in the log shows that the app signed in before it asked for the token.
		assertTrue(portal.requests.contains("/_layouts/auth.asmx/login"));
	}

	@Test
	public void refusedSignInEndsTheLoaderAndSaysSo() throws Exception {
		MainActivity main = startMain();
		// The app signs in with the password it holds, and the portal's account still has the old
		// one, so this sign-in is refused.
		LCHApplication.instance.userPassword = "changed-elsewhere";
		click(Navigation.instance, R.id.navSupportBtn);
		click(page(Support.class), R.id.supportDonateBtn);
		waitFor(() -> dialogMessage() != null);

		assertEquals(main.getString(R.string.error_login_invalid), dialogMessage());
		// Both the loading page and the browser intent are checked, so a refusal must remove the
		// loader and start no activity.
		assertNull(page(Loading.class));
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
