/*
 * Runs VideoPlayerActivity on Robolectric's shadow VideoView. No media plays, so the test calls
 * the completion and prepared listeners by hand. It checks how the URL is rewritten before it is
 * set on the view. It checks that completion closes the player and asks for a rating on the main
 * screen, only until that prompt is answered. It also checks that tearing down the player leaves
 * nothing scheduled on the main looper.
 */
package cyvobex.android.phone.LCHApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.VideoView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

public class VideoPlayerTest extends AppTestCase {

	VideoPlayerActivity play(String url) {
		Intent intent = new Intent().putExtra(VideoPlayerActivity.KEY_URL, url);
		return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
	}

	static ShadowVideoView video(VideoPlayerActivity player) {
		// The shadow records the URI and the listeners that the activity set on its VideoView.
		return shadowOf((VideoView) player.findViewById(R.id.videoPlayerVideoView));
	}

	@Test
	public void m3uParameterIsDroppedForHttpSwitching() {
		// format=m3u is removed and switch=http is added at the end, so ?format=m3u&start=0
		// becomes ?start=0&switch=http. A URL without that parameter passes through unchanged.
		VideoPlayerActivity player = play("http://media.host.example/vod/hope/playlist?format=m3u&start=0");
		assertEquals("http://media.host.example/vod/hope/playlist?start=0&switch=http", video(player).getVideoURIString());

		player = play("http://media.host.example/live/stream.m3u8");
		assertEquals("http://media.host.example/live/stream.m3u8", video(player).getVideoURIString());
	}

	@Test
	public void completionAsksToRateUntilAnswered() throws Exception {
		// Without a main screen to ask on, the player only closes.
		VideoPlayerActivity player = play("http://media.host.example/live/stream.m3u8");
		video(player).getOnCompletionListener().onCompletion(null);
		assertTrue(player.isFinishing());
		assertNull(latestDialog());

		// Once a MainActivity exists, completion still closes the player, and the rate prompt now
		// opens with rate_title.
		MainActivity main = startMain();
		player = play("http://media.host.example/live/stream.m3u8");
		video(player).getOnCompletionListener().onCompletion(null);
		assertTrue(player.isFinishing());
		AlertDialog prompt = latestDialog();
		assertEquals(main.getString(R.string.rate_title), shadowOf(prompt).getTitle());

		// The positive button stores RateShown as false and opens the market page for the app's
		// package on the main screen.
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertFalse(LCHApplication.instance.mSharedPreferences.getBoolean("RateShown", true));
		assertEquals("market://details?id=cyvobex.android.phone.LCHApp", shadowOf(main).getNextStartedActivity().getDataString());

		// After the answer, a later completion opens no new dialog, so the latest dialog is still
		// the answered prompt.
		video(play("http://media.host.example/live/stream.m3u8")).getOnCompletionListener().onCompletion(null);
		assertEquals(prompt, latestDialog());
	}

	@Test
	public void leavingBeforePlaybackStopsWatchingForIt() {
		Intent intent = new Intent().putExtra(VideoPlayerActivity.KEY_URL, "http://media.host.example/live/stream.m3u8");
		ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
		video(controller.get()).getOnPreparedListener().onPrepared(null);
		// idleFor advances the looper's simulated clock 300 ms, running whatever preparing
		// scheduled in that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// ZERO means no task is pending, so tearing the activity down removed everything that
		// preparing had scheduled.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}
}
