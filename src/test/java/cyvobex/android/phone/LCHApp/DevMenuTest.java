/*
 * Drives the developer menus on the main and login screens through the shared AppTestCase helpers.
 * It checks each effect on application-wide state: the server host, the feed cache, the language
 * id and which activity comes next. The main-screen test must run its steps in this order, because
 * each step leaves state that the next one reads: the host, then the cached schedule, then the
 * rebuilt screens, then a page on the content stack for logout to clear.
 */
package cyvobex.android.phone.LCHApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

import portal.PortalStandIn;

public class DevMenuTest extends AppTestCase {

	@Test
	public void mainMenuSetsTheServerClearsTheCacheSwitchesLanguageAndLogsOut() throws Exception {
		MainActivity main = startMain();
		MainContainer container = MainContainer.instance;
		assertEquals(View.VISIBLE, container.devBtn.getVisibility());
		click(container, R.id.mainDevBtn);

		// A second portal is started so that a schedule request showing up in its own request log
		// proves the typed address took effect when the menu closed.
		PortalStandIn other = PortalStandIn.start(0, new File("stubs/portal/portal-data.xml"));
		try {
			type(container.devMenu, R.id.devMainServerInput, other.address());
			click(container.devMenu, R.id.devMainCloseButton);
			assertEquals(other.address(), text(container.devMenu, R.id.devMainServerText));
			click(Navigation.instance, R.id.navSpeakingScheduleBtn);
			waitFor(() -> other.requests.contains("/_layouts/portalapi.asmx/getspeakingschedules"));
			settle();
		} finally {
			other.stop();
		}

		// The schedule feed was just read from the second portal, so clearing the cache must make
		// its cached XML read back as null.
		click(container.devMenu, R.id.devMainClearCacheButton);
		settle();
		assertNull(MainActivity.getXmlFromCache(XMLParser.prependHost(Schedule.FEED)));

		// The current Featured instance is kept so the language switch can be shown to replace it
		// with a new one rather than reuse it.
		Featured featured = Featured.instance;
		click(container.devMenu, R.id.devMainSwitchLangButton);
		assertEquals("es", LCHApplication.instance.languageId);
		assertNotSame(featured, Featured.instance);

		// A screen is opened before logout, so the empty back stack afterwards shows that logout
		// resets the content container.
		click(Navigation.instance, R.id.navSpeakingScheduleBtn);
		click(container.devMenu, R.id.devMainLogoutButton);
		assertTrue(main.isFinishing());
		LoginActivity login = follow(main, LoginActivity.class);
		// The default of true makes this fail if the extra is missing, so the extra must be
		// present and false.
		assertFalse(login.getIntent().getBooleanExtra("ShouldPromptCheck", true));
		assertFalse(ContentContainer.instance.hasBackStack());
	}

	@Test
	public void loginMenuSwitchesLanguageAndSkipsLogin() throws Exception {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		LoginContainer container = LoginContainer.instance;
		click(container, R.id.loginDevBtn);

		click(container.devMenu, R.id.devLoginSwitchLangButton);
		assertEquals("es", LCHApplication.instance.languageId);
		assertEquals("Iniciar sesión", text(page(Login.class), R.id.loginSignInBtn));

		// Only storing the host is checked here, so an address with nothing listening is enough.
		String address = closedAddress();
		type(container.devMenu, R.id.devLoginServerInput, address);
		click(container.devMenu, R.id.devLoginCloseButton);
		assertEquals(address, LCHApplication.HOST);

		// Bypass skips sign-in: the login activity finishes and the next started activity is
		// MainActivity.
		click(container.devMenu, R.id.devLoginBypassButton);
		assertTrue(activity.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
