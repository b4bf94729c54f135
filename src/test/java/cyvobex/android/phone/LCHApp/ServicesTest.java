/*
 * Checks the Services screen: rows in feed order with their video and outline links, the countdown
 * and live footer, the loader after an empty or failed feed, and pull-to-refresh. The open helper
 * goes through the menu and waits for the adapter, so each test starts from a loaded list. The
 * live test also holds the async queue with a blocking GenericAsyncTask. It leaves the page while
 * the live check is waiting, then needs the page's timerIsLiveCheck to be null.
 */
package cyvobex.android.phone.LCHApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;

public class ServicesTest extends AppTestCase {

	/**
	 * Request path of the service video feed; the refresh test counts how many times the portal
	 * saw it.
	 */
	static final String FEED = "/_layouts/portalapi.asmx/getservicevideos";

	/**
	 * Opens Services from the menu and waits until the list has an adapter, which means the feed
	 * has been read.
	 */
	Services open() throws Exception {
		click(Navigation.instance, R.id.navServicesBtn);
		Services services = page(Services.class);
		waitFor(() -> services.mListView.getAdapter() != null);
		return services;
	}

	@Test
	public void rowsInFeedOrderPlayTheirVideoAndOpenTheirOutline() throws Exception {
		MainActivity main = startMain();
		ListView list = open().mListView;

		assertEquals(4, list.getAdapter().getCount());
		Map<?, ?> first = (Map<?, ?>) list.getAdapter().getItem(1);
		assertEquals("Alex Morgan", first.get("Speaker"));
		assertEquals("Sam Rivera", ((Map<?, ?>) list.getAdapter().getItem(2)).get("Speaker"));
		assertEquals("Jordan Lee", ((Map<?, ?>) list.getAdapter().getItem(3)).get("Speaker"));
		// The date uses the default locale and falls seven days before now, matching the first
		// video in the portal data.
		String weekAgo = new SimpleDateFormat("MMMM dd, yyyy").format(new Date(System.currentTimeMillis() - 7 * 86400000L));
		assertEquals(weekAgo, first.get("Date"));
		assertNotNull(first.get("ImageURL"));

		list.performItemClick(null, 1, 1);
		// The player receives the feed's video link, with start=0, under KEY_URL.
		assertEquals("http://media.host.example/vod/hope/playlist?format=m3u&start=0",
				shadowOf(main).getNextStartedActivity().getStringExtra(VideoPlayerActivity.KEY_URL));

		View row = list.getAdapter().getView(1, null, list);
		click(row, R.id.defaultStubOutlineTxtView);
		// The outline opens through a viewer address that embeds the PDF link as its url
		// parameter.
		assertEquals("http://docs.google.com/gview?embedded=true&url=http://www.app-host.example/outlines/hope.pdf",
				shadowOf(main).getNextStartedActivity().getDataString());
		View noOutline = list.getAdapter().getView(2, null, list).findViewById(R.id.defaultStubOutlineTxtView);
		assertEquals(View.GONE, noOutline.getVisibility());
	}

	@Test
	public void footerCountsDownToTheNextServiceOrShowsLive() throws Exception {
		startMain();
		Services services = open();
		// Waits for the countdown text; the next service in the portal data is 2 days and 1 hour
		// away.
		waitFor(() -> services.days.length() > 0);
		assertEquals("02", services.days.getText().toString());
		assertEquals("01", services.hours.getText().toString());
		assertEquals(View.VISIBLE, services.footerTextContainer.getVisibility());

		long now = System.currentTimeMillis();
		// A service that began 600000 ms (10 minutes) ago and ends in 3600000 ms (1 hour) makes
		// the portal report a live service.
		portal.serviceTimes.add(new long[] { now - 600000, now + 3600000 });
		// Leaving and reopening makes Services read the service times again.
		click(Navigation.instance, R.id.navFeaturedBtn);
		Services live = open();
		waitFor(() -> live.footerTextContainer.getVisibility() == View.GONE);
		assertEquals(R.drawable.service_footer_watch, shadowOf(live.footer.getBackground()).getCreatedFromResId());

		// Leaving while the live feed is read: held behind a task that waits, the read is cancelled.
		click(Navigation.instance, R.id.navFeaturedBtn);
		click(Navigation.instance, R.id.navServicesBtn);
		Services left = page(Services.class);
		CountDownLatch hold = new CountDownLatch(1);
		// A one-element array lets the lambda set the flag from the background thread once the
		// blocker is running.
		boolean[] holding = new boolean[1];
		GenericAsyncTask blocker = new GenericAsyncTask();
		blocker.background = () -> {
			holding[0] = true;
			try { hold.await(); } catch (InterruptedException e) { }
		};
		blocker.callback = () -> { };
		blocker.execute();
		waitFor(() -> holding[0]);
		// Idling the main looper lets Services queue its live check behind the waiting blocker
		// before the test leaves the page.
		shadowOf(Looper.getMainLooper()).idle();
		click(Navigation.instance, R.id.navFeaturedBtn);
		// The hold is released only after leaving, so the check finishes on a page that is gone.
		hold.countDown();
		settle();
		assertNull(left.timerIsLiveCheck);
	}

	@Test
	public void aFailedOrEmptyFeedEndsTheLoader() throws Exception {
		// Renaming every video element leaves the feed without videos, so the list keeps only its
		// one row beyond the videos, as the 4 rows for three speakers show.
		changeData("<video ", "<unlisted ");
		startMain();
		ListView list = open().mListView;
		assertEquals(1, list.getAdapter().getCount());
		assertNull(page(Loading.class));

		click(Navigation.instance, R.id.navFeaturedBtn);
		// A host with nothing listening makes the next read fail, which must also end the loader.
		LCHApplication.HOST = closedAddress();
		click(Navigation.instance, R.id.navServicesBtn);
		waitFor(() -> dialogMessage() != null);
		settle();
		assertNull(page(Loading.class));
	}

	@Test
	public void pullingTheListDownRefreshesIt() throws Exception {
		startMain();
		ListView list = open().mListView;
		assertEquals(1, portal.requests.stream().filter(FEED::equals).count());

		// A down at y=10, a move to y=200 and an up at y=400, 100 ms apart, make up the downward
		// pull.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 200, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, 400, 0));
		// A second request for the feed proves the pull reloaded it; the list then holds the same
		// four rows.
		waitFor(() -> portal.requests.stream().filter(FEED::equals).count() == 2);
		settle();
		assertEquals(4, list.getAdapter().getCount());
	}
}
