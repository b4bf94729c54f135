/*
 * Tests the schedule feed's cache through the whole app. A feed fetched once is served from the
 * cache after a restart, even offline, and saved entries are kept or purged according to the
 * stored CacheDate and Version preferences. Requests are counted from the portal's request log.
 */
package cyvobex.android.phone.LCHApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;

public class CacheTest extends AppTestCase {

	static final String FEED = "/_layouts/portalapi.asmx/getspeakingschedules";

	ListView openSchedule() throws Exception {
		click(Navigation.instance, R.id.navSpeakingScheduleBtn);
		ListView list = page(Schedule.class).mListView;
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	long feedRequests() {
		// Counts only requests for the schedule path, so other feeds loaded at startup don't
		// change the total.
		return portal.requests.stream().filter(FEED::equals).count();
	}

	/** Ends the main frame and starts a new one, as a new process would. */
	void restart() throws Exception {
		mainController.pause().stop().destroy();
		startMain();
		settle();
	}

	static String cached() {
		return MainActivity.getXmlFromCache(XMLParser.prependHost(Schedule.FEED));
	}

	@Test
	public void feedReadOnceIsShownFromTheCacheNextTimeAndOffline() throws Exception {
		startMain();
		openSchedule();
		click(Navigation.instance, R.id.navFeaturedBtn);
		// Opening the schedule a second time in the same run sends no new request.
		assertEquals(3, openSchedule().getAdapter().getCount());
		assertEquals(1, feedRequests());

		ConnectivityManager cm = (ConnectivityManager) LCHApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes isConnected false for the restarted frame.
		shadowOf(cm).setActiveNetworkInfo(null);
		restart();
		assertEquals(3, openSchedule().getAdapter().getCount());
		assertEquals(1, feedRequests());
		// No dialog may appear, so the no-cache dialog in particular is not shown.
		assertNull(dialogMessage(), latestDialog());
	}

	@Test
	public void freshnessPurgesAfterAnUpdateOrAPurgeBeforeSundayButNotOtherwise() throws Exception {
		SharedPreferences prefs = LCHApplication.instance.mSharedPreferences;
		SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
		Calendar sunday = Calendar.getInstance(TimeZone.getTimeZone("US/Central"));
		sunday.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		sunday.set(Calendar.HOUR_OF_DAY, 3);
		sunday.set(Calendar.MINUTE, 0);

		startMain();
		openSchedule();
		sunday.add(Calendar.MINUTE, 1);
		// A cache date one minute after this week's Sunday 03:00 Central mark keeps the entry.
		prefs.edit().putString("CacheDate", df.format(sunday.getTime())).commit();
		restart();
		assertNotNull(cached());

		// A stored version that differs from the installed one purges the cache, and the installed
		// version is then saved.
		prefs.edit().putString("Version", "1.0.9").commit();
		restart();
		assertNull(cached());
		assertEquals("1.1.0", prefs.getString("Version", null));

		openSchedule();
		// Going back two minutes puts the cache date one minute before the Sunday mark, and that
		// purges the cache again.
		sunday.add(Calendar.MINUTE, -2);
		prefs.edit().putString("CacheDate", df.format(sunday.getTime())).commit();
		restart();
		assertNull(cached());
	}
}
