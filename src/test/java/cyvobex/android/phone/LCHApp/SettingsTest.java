/*
 * Checks the Settings screen and its four edit pages against the signed-in demo account. The edit
 * flow types into pages P1 and P2, picks a country and language, and submits on P4. It then checks
 * the stored portal account, the saved credentials, the language switch and the reloaded Settings
 * page. Logout and update content must clear the feed caches; logout must also end the portal
 * session and open Login without the prompt check.
 */
package cyvobex.android.phone.LCHApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import org.junit.Test;

import portal.PortalStandIn;

public class SettingsTest extends AppTestCase {

	/**
	 * Set by openSettings and later used to read strings and to check the started intents.
	 */
	MainActivity main;

	/**
	 * Starts the main activity, opens Settings and waits until the contact has loaded, because the
	 * fields are filled from it.
	 */
	Settings openSettings() throws Exception {
		main = startMain();
		click(Navigation.instance, R.id.navSettingsBtn);
		Settings settings = page(Settings.class);
		waitFor(() -> settings.contact != null);
		return settings;
	}

	@Test
	public void showsTheSignedInContact() throws Exception {
		Settings settings = openSettings();
		assertEquals("demo@example.com", text(settings, R.id.settingsEmailTxtView));
		assertEquals("Dana", text(settings, R.id.settingsFirstNameTxtView));
		assertEquals("75001", text(settings, R.id.settingsZipCodeTxtView));
		assertEquals("United States", text(settings, R.id.settingsCountryTxtView));
		// The password is shown as a fixed mask of eight asterisks.
		assertEquals("********", text(settings, R.id.settingsPasswordTxtView));
		assertEquals("English", text(settings, R.id.settingsLanguageTxtView));
		assertEquals("1.1", text(settings, R.id.settingsAppVersionNumber));
	}

	@Test
	public void editStoresTheContactPasswordAndLanguage() throws Exception {
		click(openSettings(), R.id.settingsEditBtn);
		SettingsEditP1 p1 = page(SettingsEditP1.class);
		assertEquals("demo@example.com", text(p1, R.id.settingsEditP1EmailTxtBox));
		type(p1, R.id.settingsEditP1EmailTxtBox, "dana@example.com");
		// A non-ASCII last name checks that it comes back from the portal exactly as typed.
		type(p1, R.id.settingsEditP1LastNameTxtBox, "Inés");
		click(p1, R.id.settingsEditP1ContinueBtn);

		SettingsEditP2 p2 = page(SettingsEditP2.class);
		// The country code arrives asynchronously, so the test waits for US before changing it.
		waitFor(() -> text(p2, R.id.settingsEditP2CountryAlphaTxtView).equals("US"));
		type(p2, R.id.settingsEditP2PasswordTxtBox, "newpass1");
		type(p2, R.id.settingsEditP2PasswordConfirmTxtBox, "newpass1");
		type(p2, R.id.settingsEditP2ZipcodeTxtBox, "75002");
		click(p2, R.id.settingsEditP2SpinnerContainer);
		// Row 0 of the country picker is Canada, with code CA.
		pick(main, CountryPickerActivity.class, R.id.countryPickerListview, 0);
		assertEquals("CA", text(p2, R.id.settingsEditP2CountryAlphaTxtView));
		click(p2, R.id.settingsEditP2ContinueBtn);

		SettingsEditP3 p3 = page(SettingsEditP3.class);
		click(p3, R.id.settingsEditP3RadioSpanishContainer);
		click(p3, R.id.settingsEditP3ContinueBtn);

		SettingsEditP4 p4 = page(SettingsEditP4.class);
		// The summary still shows English names, since the language only changes on submit.
		assertEquals("Canada", text(p4, R.id.settingsEditP4CountryTxtView));
		assertEquals("Spanish", text(p4, R.id.settingsEditP4LanguageTxtView));
		click(p4, R.id.settingsEditP4SubmitBtn);

		// Waiting on languageId also waits for the submit to finish.
		waitFor(() -> "es".equals(LCHApplication.instance.languageId));
		// The account is looked up under the new email, which shows the email itself was changed.
		PortalStandIn.Account account = portal.account("dana@example.com");
		assertEquals("Inés", account.contact.get("Lastname"));
		assertEquals("Canada", account.contact.get("Address1_Country"));
		assertEquals("75002", account.contact.get("Address1_Postalcode"));
		assertEquals("newpass1", account.password);
		// The credentials stored in preferences are replaced by the new email and password.
		assertEquals("dana@example.com", LCHApplication.instance.mSharedPreferences.getString("SavedEmail", null));
		assertEquals("newpass1", LCHApplication.instance.mSharedPreferences.getString("SavedPassword", null));
		assertEquals(main.getString(R.string.info_updated), dialogMessage());

		// Confirming the dialog reloads Settings, so the test waits for the new page and its
		// contact.
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> page(Settings.class) != null && page(Settings.class).contact != null);
		assertEquals("dana@example.com", text(page(Settings.class), R.id.settingsEmailTxtView));
		assertEquals("Inés", text(page(Settings.class), R.id.settingsLastNameTxtView));
	}

	@Test
	public void eachEditPageShowsItsFieldErrors() throws Exception {
		click(openSettings(), R.id.settingsEditBtn);
		SettingsEditP1 p1 = page(SettingsEditP1.class);
		type(p1, R.id.settingsEditP1FirstNameTxtBox, "");
		click(p1, R.id.settingsEditP1ContinueBtn);
		assertEquals(main.getString(R.string.please_enter_first_name), text(p1, R.id.settingsEditP1ErrorTxtView));
		// With the first name still empty and the email bad as well, the email error is the one
		// shown.
		type(p1, R.id.settingsEditP1EmailTxtBox, "dana@");
		click(p1, R.id.settingsEditP1ContinueBtn);
		assertEquals(main.getString(R.string.error_email_invalid), text(p1, R.id.settingsEditP1ErrorTxtView));
		// A failed check keeps the same page instance instead of moving on.
		assertEquals(p1, page(SettingsEditP1.class));

		type(p1, R.id.settingsEditP1EmailTxtBox, "demo@example.com");
		type(p1, R.id.settingsEditP1FirstNameTxtBox, "Dana");
		click(p1, R.id.settingsEditP1ContinueBtn);
		SettingsEditP2 p2 = page(SettingsEditP2.class);
		// A mismatched confirmation gives the match error; demo1234 then matches the password
		// field and passes that check.
		type(p2, R.id.settingsEditP2PasswordConfirmTxtBox, "other");
		click(p2, R.id.settingsEditP2ContinueBtn);
		assertEquals(main.getString(R.string.error_password_match), text(p2, R.id.settingsEditP2ErrorTxtView));
		type(p2, R.id.settingsEditP2PasswordConfirmTxtBox, "demo1234");
		type(p2, R.id.settingsEditP2ZipcodeTxtBox, "");
		click(p2, R.id.settingsEditP2ContinueBtn);
		assertEquals(main.getString(R.string.please_enter_zipcode), text(p2, R.id.settingsEditP2ErrorTxtView));
		assertEquals(p2, page(SettingsEditP2.class));
		// Filling the postal code in clears its error look.
		Drawable error = p2.postalCodeEditTxt.getBackground();
		type(p2, R.id.settingsEditP2ZipcodeTxtBox, "75002");
		assertNotSame(error, p2.postalCodeEditTxt.getBackground());
	}

	@Test
	public void logoutEndsTheSessionClearsTheCachesAndOpensLogin() throws Exception {
		click(openSettings(), R.id.settingsLogoutBtn);

		// The activity finishes only after logout completes, so the test waits for it.
		waitFor(() -> main.isFinishing());
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The default of true makes this fail unless the extra is present and false.
		assertFalse(login.getBooleanExtra("ShouldPromptCheck", true));
		assertEquals("false", LCHApplication.instance.mSharedPreferences.getString("KeepLoggedIn", null));
		assertTrue(portal.requests.contains("/_layouts/lrmscartapi.asmx/logout"));
		assertNull(MainActivity.getXmlFromCache(XMLParser.prependHost(Featured.FEATURED_FEED)));
		// A direct contact request after logout returns no LrmsContact, so the portal session has
		// ended as well.
		String contact = XMLParser.getXMLFromURLPost(XMLParser.prependHost(Settings.CONTACT_FEED));
		assertFalse(contact.contains("LrmsContact"));
	}

	@Test
	public void updateContentClearsTheCachesAndSaysSo() throws Exception {
		click(openSettings(), R.id.settingsUpdateBtn);
		// The dialog appears after the caches are cleared, so waiting on its message also waits
		// for the clearing.
		waitFor(() -> main.getString(R.string.content_updated).equals(dialogMessage()));
		assertNull(MainActivity.getXmlFromCache(XMLParser.prependHost(Featured.FEATURED_FEED)));
	}
}
