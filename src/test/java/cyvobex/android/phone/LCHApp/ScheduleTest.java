/*
 * Opens the speaking schedule and checks the 84-day window, the order of the entries, how each
 * date is worded and the outline link of each row. The expected wording is rebuilt from the
 * current clock, so the test stays valid on any day it runs.
 */
package cyvobex.android.phone.LCHApp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;

public class ScheduleTest extends AppTestCase {

	@Test
	public void entriesWithin84DaysWithTheirDateWordingAndOutline() throws Exception {
		MainActivity main = startMain();
		click(Navigation.instance, R.id.navSpeakingScheduleBtn);
		ListView list = page(Schedule.class).mListView;
		waitFor(() -> list.getAdapter() != null);

		// Jordan Lee, 100 days ahead, is past the limit.
		assertEquals(3, list.getAdapter().getCount());
		Map<?, ?> first = (Map<?, ?>) list.getAdapter().getItem(1);
		assertEquals("Alex Morgan", first.get("Speaker"));
		assertEquals("Sam Rivera", ((Map<?, ?>) list.getAdapter().getItem(2)).get("Speaker"));

		// The first entry is four days ahead. Friday or Saturday give "Weekend of", Sunday gives
		// "Sunday Night," and any other day gives its own name and a comma; a Wednesday, for
		// example, gives "Wednesday," followed by the month and a two-digit day.
		Date date = new Date(System.currentTimeMillis() + 4 * 86400000L);
		String day = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(date);
		String wording = day.equals("Friday") || day.equals("Saturday") ? "Weekend of"
				: day.equals("Sunday") ? "Sunday Night," : day + ",";
		assertEquals(wording + new SimpleDateFormat(" MMMM dd", Locale.ENGLISH).format(date), first.get("Date"));

		// Rows are built through getView so their outline link can be clicked.
		click(list.getAdapter().getView(1, null, list), R.id.defaultStubOutlineTxtView);
		// Here the outline opens its PDF address directly, without the viewer wrapping used in the
		// Services list.
		assertEquals("http://www.app-host.example/outlines/next.pdf", shadowOf(main).getNextStartedActivity().getDataString());
		// The second entry has no outline, so its row hides the link completely.
		View noOutline = list.getAdapter().getView(2, null, list).findViewById(R.id.defaultStubOutlineTxtView);
		assertEquals(View.GONE, noOutline.getVisibility());
	}
}
