/*
 * Checks the main frame's navigation: the one-time tutorial, opening and closing the menu, loading
 * each menu screen with its title, moving back from deeper pages, and the social links. Keys are
 * sent straight to onKeyDown through the key helper. Screens are reached by clicking ids on
 * Navigation.instance and MainContainer.instance, and the current page is read through page.
 */
package cyvobex.android.phone.LCHApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainFrameTest extends AppTestCase {

	/**
	 * Builds a fresh ACTION_DOWN event for the key code and passes it straight to onKeyDown; the
	 * result tells whether the activity handled it, and the tests ignore it.
	 */
	static boolean key(MainActivity main, int keyCode) {
		return main.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}

	@Test
	public void firstStartShowsTheTutorialOnceUntilTouched() throws Exception {
		// On the activity's first start the tutorial opens, and TutorialShown is stored as the
		// string "true".
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TutorialActivity tutorial = follow(main, TutorialActivity.class);
		assertEquals("true", LCHApplication.instance.mSharedPreferences.getString("TutorialShown", null));

		// obtain with action 0 gives an ACTION_DOWN at (10, 10); this single touch must finish the
		// tutorial.
		tutorial.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, 0, 10, 10, 0));
		assertTrue(tutorial.isFinishing());

		// With the flag already stored, a second start launches no activity at all.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(null, shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void navButtonAndMenuKeyOpenAndCloseTheMenu() throws Exception {
		MainActivity main = startMain();
		View menu = Navigation.instance;
		assertEquals(View.INVISIBLE, menu.getVisibility());

		// The menu key toggles the menu, and picking a screen from the open menu hides it again.
		click(MainContainer.instance, R.id.mainTopBtnHitBox);
		assertEquals(View.VISIBLE, menu.getVisibility());
		key(main, KeyEvent.KEYCODE_MENU);
		assertEquals(View.INVISIBLE, menu.getVisibility());
		key(main, KeyEvent.KEYCODE_MENU);
		click(menu, R.id.navServicesBtn);
		assertEquals(View.INVISIBLE, menu.getVisibility());
	}

	@Test
	public void menuButtonsLoadTheirScreensWithTitles() throws Exception {
		MainActivity main = startMain();
		// Each row holds a nav button id, the expected page class and the id of its title string;
		// after each click the title is read from the main container.
		Object[][] screens = { { R.id.navServicesBtn, Services.class, R.string.title_services },
				{ R.id.navEventsBtn, Events.class, R.string.title_events },
				{ R.id.navSupportBtn, Support.class, R.string.title_support },
				{ R.id.navSpeakingScheduleBtn, Schedule.class, R.string.title_schedule },
				{ R.id.navSettingsBtn, Settings.class, R.string.title_settings } };
		for (Object[] screen : screens) {
			click(Navigation.instance, (Integer) screen[0]);
			assertNotNull(page(((Class<?>) screen[1]).asSubclass(View.class)));
			assertEquals(main.getString((Integer) screen[2]), text(MainContainer.instance, R.id.mainTitle));
			// Settles pending work before the next click so that one screen's loading cannot spill
			// into the next.
			settle();
		}
		// Featured is not a content page: it sits in featuredContainer, with the logo shown
		// instead of a title.
		click(Navigation.instance, R.id.navFeaturedBtn);
		assertEquals(View.VISIBLE, MainContainer.instance.logoImage.getVisibility());
		assertTrue(MainContainer.instance.featuredContainer.getChildAt(0) instanceof Featured);
	}

	@Test
	public void deeperPagesGoBackByKeyOrButtonAndTheRootFinishes() throws Exception {
		MainActivity main = startMain();
		click(Navigation.instance, R.id.navEventsBtn);
		ListView list = page(Events.class).mListView;
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);

		// Round 0 goes back with the back key and round 1 with the top hit box, which acts as back
		// while a detail page is open; both must hide the back button again.
		for (int round = 0; round < 2; round++) {
			list.performItemClick(null, 1, 1);
			assertNotNull(page(EventDetail.class));
			assertEquals(View.VISIBLE, MainContainer.instance.backBtn.getVisibility());
			if (round == 0)
				key(main, KeyEvent.KEYCODE_BACK);
			else
				click(MainContainer.instance, R.id.mainTopBtnHitBox);
			assertNotNull(page(Events.class));
			assertEquals(View.GONE, MainContainer.instance.backBtn.getVisibility());
		}
		// With only the root page left, back finishes the activity.
		key(main, KeyEvent.KEYCODE_BACK);
		assertTrue(main.isFinishing());
	}

	@Test
	public void socialLinksOpenTheirWebAddressesWithoutTheirApps() throws Exception {
		MainActivity main = startMain();
		// Each link must start a view intent whose data is the web address taken from resources.
		click(Navigation.instance, R.id.navFacebookBtn);
		assertEquals(main.getString(R.string.facebook_url), shadowOf(main).getNextStartedActivity().getDataString());
		click(Navigation.instance, R.id.navTwitterBtn);
		assertEquals(main.getString(R.string.twitter_url), shadowOf(main).getNextStartedActivity().getDataString());
	}
}
