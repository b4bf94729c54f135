package cyvobex.android.phone.LCHApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.graphics.drawable.Drawable;

import org.junit.Test;

public class LanguageTest extends AppTestCase {

	@Test
	public void switchShowsSpanishAndUpdatesTheObservers() throws Exception {
		MainActivity main = startMain();
		Drawable back = MainContainer.instance.backBtn.getBackground();

		LCHApplication.instance.setLanguage("es");

		assertEquals("es", LCHApplication.instance.mSharedPreferences.getString("Language", null));
		assertEquals("Sin conexión a internet. Conéctese a una red para cargar esta página.",
				ContentContainer.instance.noInternet.getText().toString());
		assertNotSame(back, MainContainer.instance.backBtn.getBackground());
		click(Navigation.instance, R.id.navEventsBtn);
		assertEquals("Eventos", text(MainContainer.instance, R.id.mainTitle));
		assertEquals("Español", LCHApplication.instance.getLocalizedLanguageString(main));
	}
}
