/*
 * Checks the Featured pager built from the ads feed. It covers the tab list with a wrap copy at
 * each end, the running time of each ad, the timed auto-advance, link clicks and the watch button.
 * Time is moved by idling the main Looper for set durations, each 100 ms longer than the running
 * time so that the scheduled advance has surely fired.
 */
package cyvobex.android.phone.LCHApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;

public class FeaturedTest extends AppTestCase {

	@Test
	public void adsBecomeWrappedPagesThatAdvanceAndOpenTheirLinks() throws Exception {
		MainActivity main = startMain();
		waitFor(() -> Featured.instance.mTabsLoaded);
		Featured featured = Featured.instance;

		// [music', welcome, groups, music, welcome']
		assertEquals(5, featured.mTabs.size());
		assertEquals(5, featured.mPager.getAdapter().getCount());
		assertEquals("http://www.app-host.example/pages/music.aspx", featured.mTabs.get(0).mLinkUrl);
		assertEquals("http://www.app-host.example/pages/welcome.aspx", featured.mTabs.get(4).mLinkUrl);
		assertEquals(7000, featured.mTabs.get(3).getRunningTime());
		assertTrue(featured.mTabs.get(1).mBitmap != null);
		// The pager starts on index 1, the first real ad, not on the wrap copy at 0.
		assertEquals(1, featured.mPager.getCurrentItem());

		// welcome runs 5 s, groups 7 s, music (0 in the feed) the default 7 s, then it wraps.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
		assertEquals(2, featured.mPager.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7100));
		assertEquals(3, featured.mPager.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7100));
		// After music the pager reaches the copy at 4, and the selected index wraps back to 1, the
		// real welcome page.
		assertEquals(1, featured.mSelectedPageIndex);

		featured.mTabs.get(2).performClick();
		// Clicking a tab starts a view intent for that ad's own link.
		assertEquals("http://www.app-host.example/pages/groups.aspx", shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void anAdWithoutRunningTimeGetsTheDefault() throws Exception {
		// Removing every seconds="0" attribute leaves the music ad with no running time at all,
		// which must still give the 7000 ms default.
		changeData("seconds=\"0\"", "");
		startMain();
		assertEquals(7000, Featured.instance.mTabs.get(3).getRunningTime());
	}

	@Test
	public void watchButtonPlaysTheCurrentServiceVideo() throws Exception {
		MainActivity main = startMain();
		// The video URL arrives after start-up, so the button is pressed only once it is set.
		waitFor(() -> Featured.instance.videoUrl != null);
		click(Featured.instance, R.id.featuredWatchBtn);

		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://media.church-media.example/mobile/current-service/playlist.m3u8",
				intent.getStringExtra(VideoPlayerActivity.KEY_URL));
	}
}
