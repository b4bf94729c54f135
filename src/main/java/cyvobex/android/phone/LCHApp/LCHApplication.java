/*
 * Holds process-wide state that screens reach through the static instance set in onCreate:
 * preferences, saved credentials, the chosen language, and rows that pickers share with the
 * screens that open them. A language change goes through setLanguage, which saves the id, applies
 * the locale and then notifies registered observers; onConfigurationChanged applies the locale
 * again. Static helpers cover connectivity, streams and bitmaps. The prompts fetch a feed through
 * GenericAsyncTask and parse the reply in its callback before deciding on a dialog.
 */
package cyvobex.android.phone.LCHApp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * The application: shared preferences, the signed-in user, the language and its observers, the
 * pickers' hand-over lists, and the helpers and dialogs that every screen uses.
 */
public class LCHApplication extends Application {

	/**
	 * Set in onCreate; static helpers such as hideSoftInput read it, so they only work once the
	 * application has been created.
	 */
	public static LCHApplication instance;
	public static String TAG = "LCHApp";
	/** A dev build or a test turns this on: plain http for every call, and the dev menus. */
	public static boolean DEV = false;
	/** The portal's address. The dev menu points it elsewhere. */
	public static String HOST = Support.URL_LAKEWOOD;

	/**
	 * Name of the private preferences file that holds the saved credentials, the language, the
	 * rate flag and the Donate click time.
	 */
	static final String PREFS = "LCHPrefs";
	static final String VERSION_FEED = "/_layouts/mobileapi.asmx/GetAndroidVersion";
	/**
	 * Element name that checkForDonation looks for in the order-history reply.
	 */
	static final String TAG_ORDER_DATE = "OrderDate";
	static final String TRACKING_ID = "UA-00000000-1";

	public SharedPreferences mSharedPreferences;
	public Tracker mTracker;
	public int width;
	public int height;
	/**
	 * Loaded from SavedEmail and SavedPassword in onCreate, and empty when nothing was saved.
	 */
	public String userEmail;
	public String userPassword;
	public String languageId;

	/**
	 * Rows shared through this instance between a picker and the screen that opens it; the
	 * positions below record the row that was picked.
	 */
	public ArrayList<HashMap<String, String>> countryAdapterList = new ArrayList<HashMap<String, String>>();
	public ArrayList<HashMap<String, String>> eventPickerAdapterList = new ArrayList<HashMap<String, String>>();
	public int countrySelectedPosition;
	public int eventPickerSelectedPosition;

	/**
	 * Filled by addObserver; setLanguage calls update on each observer in the order they were
	 * registered.
	 */
	private ArrayList<Observer> mObservers = new ArrayList<Observer>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// The preferences must be open before the reads below and before setLanguage, which writes
		// to them.
		mSharedPreferences = getSharedPreferences(PREFS, MODE_PRIVATE);
		mTracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
		userEmail = mSharedPreferences.getString("SavedEmail", "");
		userPassword = mSharedPreferences.getString("SavedPassword", "");
		// Defaults to "en" when nothing was saved; going through setLanguage also commits the
		// value back and applies its locale.
		setLanguage(mSharedPreferences.getString("Language", "en"));
	}

	/** A new configuration brings the system's locale back: the chosen language is applied again. */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		applyLocale();
	}

	public String getHost() {
		// Passes HOST through XMLParser.addHttpPrefix on every call, so a change to HOST takes
		// effect for the next caller.
		return XMLParser.addHttpPrefix(HOST);
	}

	// Language ----------------------------------------------------------------------------------

	public void addObserver(Observer observer) {
		mObservers.add(observer);
	}

	public void removeObserver(Observer observer) {
		mObservers.remove(observer);
	}

	/**
	 * Stores the language, applies its locale to the app's resources and tells every observer.
	 */
	public void setLanguage(String id) {
		languageId = id;
		// commit writes synchronously, so the value is stored before any observer reacts.
		mSharedPreferences.edit().putString("Language", id).commit();
		applyLocale();

		// Observers run after the locale is applied, so any strings they reload come out in the
		// new language.
		for (Observer observer : mObservers)
			observer.update();
	}

	/** Applies the chosen language's locale to the app's resources. */
	private void applyLocale() {
		// Setting the JVM default as well affects formatting that relies on the default locale. A
		// bare id such as "es" gives a locale with no country.
		Locale locale = new Locale(languageId);
		Locale.setDefault(locale);
		Resources res = getResources();
		// Copies the current configuration so that only the locale changes; updateConfiguration
		// then makes later resource lookups resolve in the new language.
		Configuration config = new Configuration(res.getConfiguration());
		config.setLocale(locale);
		res.updateConfiguration(config, res.getDisplayMetrics());
	}

	public String getLocalizedLanguageString(Context context) {
		return getLocalizedLanguageString(context, languageId);
	}

	public String getLocalizedLanguageString(Context context, String id) {
		// Any id other than "es", null included, maps to English.
		return context.getString("es".equals(id) ? R.string.language_spanish : R.string.language_english);
	}

	// Helpers -----------------------------------------------------------------------------------

	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network this is null, which counts as disconnected.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isValidEmail(CharSequence email) {
		// Null or empty text fails before the pattern is tried.
		return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public static void hideSoftInput(IBinder windowToken) {
		InputMethodManager imm = (InputMethodManager) instance.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(windowToken, 0);
	}

	public static String readRawTextFile(Context context, int resId) {
		try {
			// Decoded as UTF-8. On a read failure the stack trace is printed and null is returned,
			// so callers must check for null.
			return new String(readStream(context.getResources().openRawResource(resId)), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Reads to the end in 8 KB chunks and closes the stream itself, so the caller hands the stream
	 * over.
	 */
	static byte[] readStream(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count;
		while ((count = is.read(buffer)) != -1)
			out.write(buffer, 0, count);
		is.close();
		return out.toByteArray();
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
		if (bitmap == null)
			return null;
		// Draws the rounded rectangle into a fresh ARGB bitmap as a mask. SRC_IN then keeps only
		// the source pixels that fall inside it, so the corners outside the shape stay
		// transparent. The input bitmap is not changed.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * Downloads an image and decodes it subsampled by the largest power of two that keeps it at
	 * least the size asked for. Null on any failure.
	 */
	public static Bitmap decodeBitmapFromUrl(String url, int reqWidth, int reqHeight) {
		try {
			byte[] data = readStream(new URL(url).openStream());
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// This first pass only fills outWidth and outHeight and allocates no pixels.
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			options.inSampleSize = 1;
			// Doubles the sample size while one more halving still meets both requested sizes.
			// Example: 1000x800 asked at 200x200 goes from 1 to 2 (500x400), then to 4 (250x200);
			// 8 would give 125 < 200, so 4 is used.
			while (options.outWidth / (options.inSampleSize * 2) >= reqWidth
					&& options.outHeight / (options.inSampleSize * 2) >= reqHeight)
				options.inSampleSize *= 2;
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Needs no instance: ResponsiveButton calls it while its class loads.
	 */
	public static int dp2px(int dp) {
		// Uses the system display metrics, so no context is needed; for example, 16 dp at density
		// 1.5 gives 24 px.
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}

	// Dialogs -----------------------------------------------------------------------------------

	private void dialog(Context context, int messageId) {
		// The null listener means OK simply dismisses the dialog.
		new AlertDialog.Builder(context).setMessage(messageId).setPositiveButton(R.string.ok, null).show();
	}

	public void dialogServerError(Context context) {
		dialog(context, R.string.error_server);
	}

	public void dialogLoginInvalid(Context context) {
		dialog(context, R.string.error_login_invalid);
	}

	public void dialogNoInternet(Context context) {
		dialog(context, R.string.error_no_internet);
	}

	public void dialogNoCache(Context context) {
		pageNotLoaded(context);
		dialog(context, R.string.error_no_cache);
	}

	/** The page reloads through ConnectivityReceiver once a network returns. */
	private void pageNotLoaded(Context context) {
		// The content container may not exist yet; in that case only the receiver is enabled.
		if (ContentContainer.instance != null)
			ContentContainer.instance.setLoaded(false);
		ConnectivityReceiver.setEnabledState(context, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
	}

	public void playVideo(Context context, String url) {
		// Checked before the player starts, so when offline the user gets the no-internet dialog
		// and no activity is started.
		if (!isConnected(context)) {
			dialogNoInternet(context);
			return;
		}
		Intent intent = new Intent(context, VideoPlayerActivity.class);
		intent.putExtra(VideoPlayerActivity.KEY_URL, url);
		context.startActivity(intent);
	}

	private void openStorePage(Context context) {
		// A market: URI opens the store's page for this package name.
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
	}

	// Prompts -----------------------------------------------------------------------------------

	/**
	 * Offers the store page when the portal names a newer version than the installed one.
	 */
	public void performVersionCheck(final Activity activity) {
		// background stores the raw reply in task.result and callback reads it later, which is why
		// both refer to the same final task.
		final GenericAsyncTask task = new GenericAsyncTask();
		task.background = new Runnable() {
			public void run() {
				task.result = XMLParser.getXMLFromURLPost(XMLParser.prependHost(VERSION_FEED));
			}
		};
		task.callback = new Runnable() {
			public void run() {
				Document doc = XMLParser.getDOM((String) task.result);
				// A missing reply, unparsable text or a closing activity ends the check without a
				// word, since the dialog needs a live activity to attach to.
				if (doc == null || activity.isFinishing())
					return;
				String latest = XMLParser.getElementValue(doc.getDocumentElement());
				// Stays empty if the package lookup fails, which compares as 0. Any latest version
				// with a positive numeric part then counts as newer.
				String installed = "";
				try {
					installed = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				// Example: latest "1.10" against installed "1.9" gives 10 − 9 = 1 > 0, so the
				// prompt shows, even though "1.10" sorts before "1.9" as text.
				if (compareVersions(latest, installed) > 0) {
					new AlertDialog.Builder(activity)
							.setTitle(R.string.update_title)
							.setMessage(R.string.update_message)
							.setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									openStorePage(activity);
								}
							})
							.setNegativeButton(R.string.update_later, null)
							.show();
				}
			}
		};
		task.execute();
	}

	/** Compares dotted version numbers part by part; a missing or non-numeric part counts as 0. */
	static int compareVersions(String a, String b) {
		// Splits on a literal dot. Example: "1.2" against "1.2.0" reaches index 2, where the
		// missing part counts as 0, so the two are equal.
		String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			// Returns the difference of the first parts that differ, so callers should rely only
			// on its sign.
			int diff = versionPart(x, i) - versionPart(y, i);
			if (diff != 0)
				return diff;
		}
		return 0;
	}

	private static int versionPart(String[] parts, int i) {
		try {
			return Integer.parseInt(parts[i]);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/**
	 * Asks to rate the app while "RateShown" holds and a main screen is there to ask on. Rate and
	 * No end the asking; Later leaves it.
	 */
	public void performRateCheck() {
		final Activity activity = MainActivity.instance;
		// RateShown defaults to true, so the prompt is allowed until Rate or No stores false. With
		// no main screen the check is skipped, not deferred.
		if (activity == null || !mSharedPreferences.getBoolean("RateShown", true))
			return;
		new AlertDialog.Builder(activity)
				.setTitle(R.string.rate_title)
				.setMessage(R.string.rate_message)
				.setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mSharedPreferences.edit().putBoolean("RateShown", false).commit();
						openStorePage(activity);
					}
				})
				.setNeutralButton(R.string.rate_later, null)
				.setNegativeButton(R.string.rate_no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mSharedPreferences.edit().putBoolean("RateShown", false).commit();
					}
				})
				.show();
	}

	/**
	 * After a Donate click: an order placed since that click leads to the rate prompt. The click
	 * time is cleared either way, so each click is checked once.
	 */
	public void checkForDonation() {
		// Zero when no click was recorded; then any parsed order date after 1970 counts as after
		// the click.
		final long clicked = mSharedPreferences.getLong("SupportBtnClicked", 0);
		final GenericAsyncTask task = new GenericAsyncTask();
		task.background = new Runnable() {
			public void run() {
				task.result = XMLParser.getXMLFromURLPost(XMLParser.prependHost(Support.URL_ORDER_HISTORY, !DEV));
			}
		};
		task.callback = new Runnable() {
			public void run() {
				boolean donated = false;
				Document doc = XMLParser.getDOM((String) task.result);
				if (doc != null) {
					NodeList dates = doc.getElementsByTagName(TAG_ORDER_DATE);
					// Parsed in the default time zone. The fixed English locale keeps parsing
					// apart from the language that setLanguage makes the default.
					DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ENGLISH);
					for (int i = 0; i < dates.getLength(); i++) {
						try {
							// One order after the click is enough, and later ones don't change the
							// result. A date that fails to parse is logged and skipped.
							if (df.parse(XMLParser.getElementValue(dates.item(i))).getTime() > clicked)
								donated = true;
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				}
				// Cleared even when the request failed and doc is null, so a failed check is not
				// repeated on the next call.
				mSharedPreferences.edit().putLong("SupportBtnClicked", 0).commit();
				// performRateCheck still honours RateShown, so a user who already answered is not
				// asked again.
				if (donated)
					performRateCheck();
			}
		};
		task.execute();
	}

	public String getOriginationCode() {
		return getString(R.string.origination_code);
	}
}
