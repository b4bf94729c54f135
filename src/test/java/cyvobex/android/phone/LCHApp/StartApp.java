/*
 * This runs as a JUnit test so that Robolectric can bring the app up; its result is printed
 * output, not assertions.
 */
package cyvobex.android.phone.LCHApp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start command: starts the app from its launcher against the portal stand-in,
 * follows the screen that the splash opens and prints what that screen shows.
 */
public class StartApp extends AppTestCase {

	@Test
	public void start() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// peek reads the splash's started intent without taking it off Robolectric's queue.
		String next = shadowOf(splash).peekNextStartedActivity().getComponent().getClassName();
		Activity screen = follow(splash, Class.forName(next).asSubclass(Activity.class));
		// Waits two seconds of wall-clock time so portal replies can reach the screen before it is
		// printed.
		long settle = System.currentTimeMillis() + 2000;
		waitFor(() -> System.currentTimeMillis() > settle);
		System.out.println("\n=== " + screen.getClass().getSimpleName() + " (portal stand-in at " + portal.address() + ") ===");
		print(screen.getWindow().getDecorView());
		if (latestDialog() != null && latestDialog().isShowing())
			System.out.println("[dialog] " + dialogMessage());
		System.out.println();
	}

	/**
	 * Depth-first walk of the view tree. A hidden view returns early, so its whole subtree is
	 * skipped. An empty EditText prints its hint in brackets, and any other non-empty TextView,
	 * buttons included, prints its text.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof EditText && ((EditText) view).length() == 0)
			System.out.println("[" + ((EditText) view).getHint() + "]");
		else if (view instanceof TextView && ((TextView) view).length() > 0)
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
