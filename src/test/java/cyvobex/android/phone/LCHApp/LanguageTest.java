/*
 * Checks that setLanguage stores the choice in preferences and pushes it to the live screens: the
 * no-internet text, the localized back button image, screen titles and the language name. A later
 * configuration change must keep Spanish. The second test destroys the main activity first and
 * then needs the old container to keep its English text and image, so only live screens follow the
 * language.
 */
package cyvobex.android.phone.LCHApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LanguageTest extends AppTestCase {

	/**
	 * Reads the bitmap behind the back button; sameAs compares pixels, so a new but identical
	 * image still counts as the English one.
	 */
	static Bitmap backImage() {
		return ((BitmapDrawable) MainContainer.instance.backBtn.getBackground()).getBitmap();
	}

	@Test
	public void switchShowsSpanishAndUpdatesTheObservers() throws Exception {
		MainActivity main = startMain();
		Bitmap english = backImage();

		LCHApplication.instance.setLanguage("es");

		assertEquals("es", LCHApplication.instance.mSharedPreferences.getString("Language", null));
		assertEquals("Sin conexión a internet. Conéctese a una red para cargar esta página.",
				ContentContainer.instance.noInternet.getText().toString());
		assertFalse(english.sameAs(backImage()));
		click(Navigation.instance, R.id.navEventsBtn);
		assertEquals("Eventos", text(MainContainer.instance, R.id.mainTitle));
		assertEquals("Español", LCHApplication.instance.getLocalizedLanguageString(main));

		// Turning the phone brings a new configuration, which the system hands to the application.
		RuntimeEnvironment.setQualifiers("+land");
		// Spanish resources must still apply after the configuration passes through the
		// application.
		LCHApplication.instance.onConfigurationChanged(main.getResources().getConfiguration());
		assertEquals("Ajustes", main.getString(R.string.title_settings));

		// Back in English, the back button is too.
		LCHApplication.instance.setLanguage("en");
		// Switching back must restore the exact English pixels, not just any other image.
		assertTrue(english.sameAs(backImage()));
	}

	@Test
	public void aClosedScreenNoLongerFollowsTheLanguage() throws Exception {
		startMain();
		ContentContainer closed = ContentContainer.instance;
		Bitmap english = backImage();
		// Pause, stop and destroy follow the lifecycle order before the language changes.
		mainController.pause().stop().destroy();

		LCHApplication.instance.setLanguage("es");
		assertEquals("No internet connection. Connect to a network to load this page.", closed.noInternet.getText().toString());
		assertTrue(english.sameAs(backImage()));
	}
}
