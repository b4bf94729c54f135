/*
 * Checks when the app fetches the portal's Android version feed and offers an update. The login
 * screen, with the data file's default version, shows a dialog with the update title and message.
 * When the portal's version is "1.1.0" there is no dialog. A MainActivity started with
 * ShouldPromptCheck false never requests the feed.
 */
package cyvobex.android.phone.LCHApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class VersionCheckTest extends AppTestCase {

	static final String VERSION_FEED = "/_layouts/mobileapi.asmx/getandroidversion";

	@Test
	public void newerVersionIsOfferedAtStart() throws Exception {
		Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

		waitFor(() -> activity.getString(R.string.update_message).equals(dialogMessage()));
		assertEquals(activity.getString(R.string.update_title), shadowOf(latestDialog()).getTitle());
	}

	@Test
	public void sameVersionOrNoPromptShowsNothing() throws Exception {
		// The value is set before the activity is built, so the first request already reads it.
		portal.androidVersion = "1.1.0";
		Robolectric.buildActivity(LoginActivity.class).setup();
		settle();
		// The version feed must be the very first request the login screen sends.
		assertEquals(VERSION_FEED, portal.requests.get(0));
		assertNull(latestDialog());

		portal.requests.clear();
		portal.androidVersion = "2.0";
		Intent intent = new Intent().putExtra("ShouldPromptCheck", false);
		Robolectric.buildActivity(MainActivity.class, intent).setup();
		// Once the ad-set request has arrived, MainActivity's start-up calls are under way, and
		// only then does the absence of the version request mean anything.
		waitFor(() -> portal.requests.contains("/_layouts/jomhelper.asmx/getliveadset"));
		assertFalse(portal.requests.contains(VERSION_FEED));
	}
}
