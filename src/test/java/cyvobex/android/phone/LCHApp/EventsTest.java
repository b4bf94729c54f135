/*
 * Opens the Events screen against the portal feed and checks the 42-day window, the organization
 * filter, the detail page, the calendar subscription and the loader after a failure. Rows are read
 * back through the list adapter as maps keyed by column name. The time check replaces the JVM-wide
 * default Locale and restores it in finally, so it cannot leak into later tests.
 */
package cyvobex.android.phone.LCHApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.provider.CalendarContract;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;

public class EventsTest extends AppTestCase {

	/**
	 * Reads the Title entry of the map that the adapter holds at the given position; an item that
	 * is not a Map throws ClassCastException.
	 */
	static String title(ListView list, int position) {
		return (String) ((Map<?, ?>) list.getAdapter().getItem(position)).get("Title");
	}

	@Test
	public void eventsFilterOpenAndSubscribeByOrganization() throws Exception {
		MainActivity main = startMain();
		click(Navigation.instance, R.id.navEventsBtn);
		Events events = page(Events.class);
		ListView list = events.mListView;
		waitFor(() -> list.getAdapter() != null);

		// The retreat 60 days ahead is past the 42-day limit.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("Youth Night", title(list, 1));
		assertEquals("Family Picnic", title(list, 3));
		assertEquals(main.getString(R.string.events_dropdown_all), text(events, R.id.eventsDropdownTxtView));

		click(events, R.id.eventsSpinnerContainer);
		// The value pick returns for row 2 must be 3; afterwards the dropdown label and the list
		// both narrow to Music.
		assertEquals(3, pick(main, EventPickerActivity.class, R.id.eventPickerListview, 2));

		assertEquals("Music", text(events, R.id.eventsDropdownTxtView));
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Choir Rehearsal", title(list, 1));

		// Item 1 of the filtered list is the rehearsal; an event with no parking text must show an
		// empty string, not a placeholder.
		list.performItemClick(null, 1, 1);
		EventDetail detail = page(EventDetail.class);
		assertEquals("MUSIC", text(detail, R.id.eventDetailVenueTxtView));
		assertEquals("All voices welcome.", text(detail, R.id.eventDetailBodyTxtView));
		assertEquals("", text(detail, R.id.eventDetailParkingTxtView));
		// Going back returns to the list with the Music filter still applied, so the subscription
		// acts on the filtered events.
		ContentContainer.instance.goBack();

		click(events, R.id.eventsSubscribeContainer);
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent viewer = shadowOf(main).getNextStartedActivity();
		assertEquals("text/calendar", viewer.getType());
		// The calendar file is read from the path in the intent's data URI; it must hold only
		// filtered events, so Youth Night from outside the filter is absent.
		String calendar = new String(Files.readAllBytes(new File(viewer.getData().getPath()).toPath()), "UTF-8");
		assertTrue(calendar.contains("SUMMARY:Choir Rehearsal"));
		assertTrue(!calendar.contains("Youth Night"));
	}

	@Test
	public void calendarTimesDoNotDependOnTheDeviceLanguage() throws Exception {
		startMain();
		click(Navigation.instance, R.id.navEventsBtn);
		Events events = page(Events.class);
		waitFor(() -> events.mListView.getAdapter() != null);
		Event event = events.eventsFilteredArray.get(0);
		ContentValues english = event.getCalContentValues();

		// Locale.getDefault is shared by the whole JVM, so the original is kept and restored in
		// finally even when an assertion fails.
		Locale device = Locale.getDefault();
		Locale.setDefault(Locale.CHINA);
		try {
			// Seconds come from the clock, so whole minutes are compared.
			ContentValues chinese = event.getCalContentValues();
			// Integer division by 60000 turns milliseconds into whole minutes; for example,
			// 1700000000000 and 1700000039999 both give 28333333.
			assertEquals(english.getAsLong(CalendarContract.Events.DTSTART) / 60000, chinese.getAsLong(CalendarContract.Events.DTSTART) / 60000);
			assertEquals(english.getAsLong(CalendarContract.Events.DTEND) / 60000, chinese.getAsLong(CalendarContract.Events.DTEND) / 60000);
		} finally {
			Locale.setDefault(device);
		}
	}

	@Test
	public void aFailedFeedEndsTheLoader() throws Exception {
		startMain();
		// Pointing HOST at an address with nothing listening makes the events feed fail; the error
		// dialog must appear and no Loading page may remain.
		LCHApplication.HOST = closedAddress();
		click(Navigation.instance, R.id.navEventsBtn);
		waitFor(() -> dialogMessage() != null);
		settle();
		assertNull(page(Loading.class));
	}
}
