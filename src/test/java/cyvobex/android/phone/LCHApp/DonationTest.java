/*
 * Checks that the rate prompt after Donate depends on a request reaching the page that Donate
 * opened. Coming back without such a request clears the SupportBtnClicked stamp and shows no
 * dialog. Coming back after one shows the rate dialog and still resets the stamp to 0.
 */
package cyvobex.android.phone.LCHApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;

import java.net.URL;

import org.junit.Test;

public class DonationTest extends AppTestCase {

	@Test
	public void anOrderAfterDonateLeadsToTheRatePrompt() throws Exception {
		MainActivity main = startMain();
		SharedPreferences prefs = LCHApplication.instance.mSharedPreferences;
		click(Navigation.instance, R.id.navSupportBtn);

		// Back without giving: no prompt, and the click is forgotten.
		click(page(Support.class), R.id.supportDonateBtn);
		waitFor(() -> shadowOf(main).getNextStartedActivity() != null);
		// Pause followed by resume mimics the user returning from the opened page, which is when
		// the stamp is acted on.
		mainController.pause().resume();
		waitFor(() -> prefs.getLong("SupportBtnClicked", 0) == 0);
		assertNull(latestDialog());

		// Giving on the page that Donate opened.
		click(page(Support.class), R.id.supportDonateBtn);
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		// Opening and closing a stream on the started intent's URL puts one request on the
		// donation page; that request is what counts as giving.
		new URL(shadowOf(main).getNextStartedActivity().getDataString()).openStream().close();
		mainController.pause().resume();
		waitFor(() -> latestDialog() != null);
		assertEquals(main.getString(R.string.rate_title), shadowOf(latestDialog()).getTitle());
		// A default of -1 makes sure the stored value really is 0 and not simply absent.
		assertEquals(0, prefs.getLong("SupportBtnClicked", -1));
	}
}
