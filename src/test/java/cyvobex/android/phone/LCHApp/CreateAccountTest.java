/*
 * Drives sign-up from the login screen through its four pages, then checks what the portal
 * recorded. One test takes a new address through to a created account and a first sign-in. The
 * other uses an address that is already registered and expects the error dialog to lead to
 * password recovery with the email carried over.
 */
package cyvobex.android.phone.LCHApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import portal.PortalStandIn;

public class CreateAccountTest extends AppTestCase {

	LoginActivity activity;

	@Before
	public void openSignUp() {
		activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(page(Login.class), R.id.loginCreateAccountBtn);
	}

	/** Runs the three steps before submitting, picking Spain and Spanish. */
	CreateAccountEnd fillIn(String email) throws Exception {
		CreateAccountStart start = page(CreateAccountStart.class);
		type(start, R.id.createAccountStartEmailTxtBox, email);
		type(start, R.id.createAccountStartFirstNameTxtBox, "Nora");
		type(start, R.id.createAccountStartLastNameTxtBox, "New");
		click(start, R.id.createAccountStartContinueBtn);

		CreateAccountMiddle middle = page(CreateAccountMiddle.class);
		// The country list loads in the background; waiting for all five rows ensures the picker
		// has them.
		waitFor(() -> LCHApplication.instance.countryAdapterList.size() == 5);
		type(middle, R.id.createAccountMiddlePasswordTxtBox, "secret1");
		type(middle, R.id.createAccountMiddlePasswordConfirmTxtBox, "secret1");
		type(middle, R.id.createAccountMiddleZipcodeTxtBox, "28001");
		click(middle, R.id.createAccountMiddleSpinnerContainer);

		// Row 2 is Spain in the served data, and the page then shows its alpha code ES.
		pick(activity, CountryPickerActivity.class, R.id.countryPickerListview, 2);
		assertEquals("ES", text(middle, R.id.createAccountMiddleCountryAlphaTxtView));
		click(middle, R.id.createAccountMiddleContinueBtn);

		CreateAccountMiddle2 language = page(CreateAccountMiddle2.class);
		click(language, R.id.createAccountMiddle2RadioSpanishContainer);
		click(language, R.id.createAccountMiddle2ContinueBtn);

		CreateAccountEnd end = page(CreateAccountEnd.class);
		assertEquals("Spain", text(end, R.id.createAccountEndCountryTxtView));
		// The password shows as one asterisk per character, and secret1 has seven.
		assertEquals("*******", text(end, R.id.createAccountEndPasswordTxtView));
		// Submit starts out disabled; the terms and mailing boxes are checked next.
		assertFalse(end.submitBtn.isEnabled());
		((CheckBox) end.findViewById(R.id.createAccountEndTermsCheckbox)).setChecked(true);
		((CheckBox) end.findViewById(R.id.createAccountEndMailingCheckbox)).setChecked(true);
		return end;
	}

	@Test
	public void newAccountIsCreatedAndSignsIn() throws Exception {
		click(fillIn("nora@example.com"), R.id.createAccountEndSubmitBtn);

		// A successful submit brings back the login page.
		waitFor(() -> page(Login.class) != null);
		PortalStandIn.Account account = portal.account("nora@example.com");
		assertNotNull(account);
		assertEquals("Spain", account.contact.get("Address1_Country"));
		assertEquals("28001", account.contact.get("Address1_Postalcode"));
		// The sign-up record carries the subscription lists as one comma-separated value, together
		// with the app's source code.
		assertEquals("12,15", account.signUp.get("subscriptionLists"));
		assertEquals("ANDROIDAPP", account.signUp.get("sourcecode"));
		// The Spanish choice from the language step is now the app-wide language.
		assertEquals("es", LCHApplication.instance.languageId);
		// The sign-up pages are gone from the back stack, so Back cannot return to them.
		assertFalse(ContentContainer.instance.hasBackStack());

		Login login = page(Login.class);
		assertEquals("nora@example.com", text(login, R.id.loginEmailAddressTxtBox));
		// The login field is already filled with the new address, and signing in with it finishes
		// the login activity.
		click(login, R.id.loginSignInBtn);
		waitFor(() -> activity.isFinishing());
		// KeepLoggedIn is stored as the text "true", not as a boolean.
		assertEquals("true", LCHApplication.instance.mSharedPreferences.getString("KeepLoggedIn", null));
	}

	@Test
	public void registeredAddressOffersPasswordRecovery() throws Exception {
		click(fillIn("demo@example.com"), R.id.createAccountEndSubmitBtn);

		// The portal rejects the existing address, and the registration error message is shown.
		waitFor(() -> activity.getString(R.string.error_registration).equals(dialogMessage()));
		assertTrue(latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick());
		waitFor(() -> page(PasswordRecoveryStart.class) != null);
		assertEquals("demo@example.com", text(page(PasswordRecoveryStart.class), R.id.passRecoveryStartEmailTxtBox));
		// The existing account is unchanged: its first name is still Dana, not Nora.
		assertEquals("Dana", portal.account("demo@example.com").contact.get("Firstname"));
	}
}
