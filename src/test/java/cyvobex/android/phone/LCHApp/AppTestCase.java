package cyvobex.android.phone.LCHApp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import portal.PortalStandIn;

/**
 * Runs the app in Robolectric against the portal stand-in on loopback, as the dev menu would point
 * it. The app keeps its screens in static fields, so they are cleared between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected PortalStandIn portal;
	protected static ActivityController<MainActivity> mainController;

	@Before
	public void startPortal() throws Exception {
		portal = PortalStandIn.start(0, new File("stubs/portal/portal-data.xml"));
		LCHApplication.DEV = true;
		LCHApplication.HOST = portal.address();
	}

	@After
	public void reset() throws Exception {
		settle();
		if (ContentContainer.instance != null)
			ContentContainer.instance.clearStack();
		MainActivity.instance = null;
		LoginActivity.instance = null;
		ContentContainer.instance = null;
		MainContainer.instance = null;
		LoginContainer.instance = null;
		portal.stop();
	}

	/** Serves the portal's data with one piece of text replaced. */
	protected void changeData(String from, String to) throws Exception {
		File file = File.createTempFile("portal-data", ".xml");
		file.deleteOnExit();
		String data = new String(Files.readAllBytes(Paths.get("stubs/portal/portal-data.xml")), "UTF-8");
		Files.write(file.toPath(), data.replace(from, to).getBytes("UTF-8"));
		portal.stop();
		portal = PortalStandIn.start(0, file);
		LCHApplication.HOST = portal.address();
	}

	/** Starts the main frame for the signed-in demo user, past the tutorial and the version check, and waits for the ads. */
	protected static MainActivity startMain() throws Exception {
		LCHApplication.instance.mSharedPreferences.edit().putString("TutorialShown", "true").commit();
		LCHApplication.instance.userEmail = "demo@example.com";
		LCHApplication.instance.userPassword = "demo1234";
		Intent intent = new Intent().putExtra("ShouldPromptCheck", false);
		mainController = Robolectric.buildActivity(MainActivity.class, intent).setup();
		MainActivity main = mainController.get();
		waitFor(() -> Featured.instance != null && Featured.instance.mTabsLoaded);
		return main;
	}

	/** A loopback address where nothing answers. */
	protected static String closedAddress() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		return "127.0.0.1:" + socket.getLocalPort();
	}

	/** Runs the main looper until the condition holds, while background work goes on. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Waits until the background work queued so far has handed its result to the UI thread. */
	protected static void settle() throws Exception {
		final boolean[] done = new boolean[1];
		GenericAsyncTask marker = new GenericAsyncTask();
		marker.background = () -> { };
		marker.callback = () -> done[0] = true;
		marker.execute();
		waitFor(() -> done[0]);
	}

	/** Starts what the activity started last and returns it, laid out. */
	protected static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Picks a row in the picker that the host started for a result, and hands the result back to
	 * the host once the picker has closed itself. Returns the number of rows.
	 */
	protected static int pick(Activity host, Class<? extends Activity> pickerType, int listId, int position)
			throws Exception {
		Intent request = shadowOf(host).peekNextStartedActivityForResult().intent;
		Activity picker = follow(host, pickerType);
		ListView list = picker.findViewById(listId);
		list.performItemClick(list.getChildAt(position), position, position);
		waitFor(() -> picker.isFinishing());
		shadowOf(host).receiveResult(request, Activity.RESULT_OK, null);
		return list.getCount();
	}

	protected static AlertDialog latestDialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	protected static String dialogMessage() {
		AlertDialog dialog = latestDialog();
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	protected static void click(View root, int id) {
		assertTrue(root.findViewById(id).performClick());
	}

	/** The page that the content container shows. */
	@SuppressWarnings("unchecked")
	protected static <T extends View> T page(Class<T> type) {
		ViewGroup container = ContentContainer.instance;
		for (int i = 0; i < container.getChildCount(); i++)
			if (type.isInstance(container.getChildAt(i)))
				return (T) container.getChildAt(i);
		return null;
	}
}
