package cyvobex.android.phone.LCHApp;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import shared.ui.actionscontentview.ActionsContentView;

/*
 * MainActivity Class
 *
 * Root activity class which sets up the caches and the app container.
 * Sets the static instance. Checks for cache freshness
 * (Can nearly think of as a wrapper activity)
 */
public class MainActivity extends Activity {
    // Navigation menu object
    public ActionsContentView navSlider;
    // Class name for GA
    String className;

    // Cache config

    private static final String IMAGE_CACHE_DIR = "images";
    private static final String XML_CACHE_DIR = "xml";
    public static final int CACHE_CLEAR_DAYSPAN = 7;
    public static final boolean CACHING_ENABLED = true;

    public static final int REQUEST_CODE_DEFAULT = 0;

    // Static instances for accessing active MainActivity class and the image & XML caches
    public static MainActivity instance;
    private static ImageCache _imageCache;
    private static XMLCache _xmlCache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Other classes reach this activity through the static instance, and several check it for
        // null first. onDestroy clears it.
        instance = this;
        className = getClass().getSimpleName();


        // Build caches
        ImageCache.ImageCacheParams imageCacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
        // Gives the image cache 20% of the memory-cache budget. The XML cache below gets 10%.
        imageCacheParams.setMemCacheSizePercent(this, 0.2f);
        _imageCache = new ImageCache(imageCacheParams);
        XMLCache.XMLCacheParams xmlCacheParams = new XMLCache.XMLCacheParams(this, XML_CACHE_DIR);
        xmlCacheParams.setMemCacheSizePercent(this, 0.1f);
        _xmlCache = new XMLCache(xmlCacheParams);

        // Runs before the layout is inflated. A cache purge it triggers runs in the background,
        // not on the UI thread.
        checkCacheFreshness();

        setContentView(R.layout.app_container);

        // Store the navigation menu object
        navSlider = (ActionsContentView) findViewById(R.id.actionsContentView);

        // When the app container has fully laid out, get dimensions of full screen & call "featured"
        final RelativeLayout fullScreenLayout = (RelativeLayout) findViewById(R.id.fullScreenLayout);
        ViewTreeObserver vto = fullScreenLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // Removed on the first call, so the screen size is recorded and "featured" is
                // clicked only once. Otherwise every later layout pass would reload it.
                fullScreenLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                LCHApplication.instance.height = fullScreenLayout.getHeight();
                LCHApplication.instance.width = fullScreenLayout.getWidth();


                Log.v(LCHApplication.TAG, "Height: " + LCHApplication.instance.height);
                Log.v(LCHApplication.TAG, "Width: " + LCHApplication.instance.width);
                // Clicking the featured nav button is what loads the first screen.
                Navigation.instance.featuredBtn.performClick();
            }
        });

        // Check if the tutorial should be shown
        boolean tutShown = Boolean.parseBoolean(LCHApplication.instance.mSharedPreferences.getString("TutorialShown", null));
        if (!tutShown) {
            // Start tutorial activity
            Intent intent = new Intent(MainActivity.this, TutorialActivity.class);
            startActivity(intent);

            // "Enable" tutorial shown
            SharedPreferences.Editor editor = LCHApplication.instance.mSharedPreferences.edit();
            editor.putString("TutorialShown", "true");
            editor.commit();
        }

        boolean shouldPromptCheck = true;
        Bundle bundle = getIntent().getExtras();
        if(bundle != null)
            shouldPromptCheck = bundle.getBoolean("ShouldPromptCheck", true);

        if(shouldPromptCheck)
            LCHApplication.instance.performVersionCheck(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean doDefault = false;
        // If the back button is pressed...
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // If there is history to go back to
            if (ContentContainer.instance.hasBackStack()) {
                // Simulate pressing the back button
                ContentContainer.instance.goBack();
            // Else (no history to go back to)
            } else {
                // Clear stack and exit the app
                ContentContainer.instance.clearStack();
                finish();
            }
        // If the menu button is pressed
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Hide the soft keyboard and toggle the navigation menu
            LCHApplication.hideSoftInput(MainContainer.instance.getWindowToken());
            navSlider.toggleActions();
        } else {
            doDefault = true;
        }
        // Back and menu are always consumed here. Only other keys reach the default handling, so
        // back never finishes the activity by default.
        return doDefault ? super.onKeyDown(keyCode, event) : true;
    }

    @Override
    public void onDestroy() {
        // Clear & close caches
        _imageCache.clearMemoryCache();
        _imageCache.flush();
        _imageCache.close();
        _xmlCache.clearMemoryCache();
        _xmlCache.flush();
        _xmlCache.close();

        // Invalidate instances
        instance = null;
        super.onDestroy();
    }

    // Add a photo to the image cache
    public static void addBitmapToCache(String data, Bitmap bitmap) {
        _imageCache.addBitmapToCache(data, bitmap);
    }

    // Get a photo from the image cache
    public static Bitmap getBitmapFromCache(String data) {
        return _imageCache.getBitmapFromCache(data);
    }

    // Removes a photo from the image cache
    public static void removeBitmapFromCache(String data) {
        _imageCache.removeFromCache(data);
    }

    // Add an XML string to the XML cache
    public static void addXmlToCache(String data, String xml) {
        _xmlCache.addXmlToCache(data, xml);
    }

    // Get an XML string from the XML cache
    public static String getXmlFromCache(String data) {
        return _imageCache != null ? _xmlCache.getXmlFromCache(data) : null;
    }

    // Deletes all image & XML caches
    public void clearCache() {
        _imageCache.clearCache();
        _xmlCache.clearCache();

        // The date is written in the same pattern and locale that checkCacheFreshness parses.
        // Changing one side makes the parse fail.
        SharedPreferences.Editor editor = LCHApplication.instance.mSharedPreferences.edit();
        DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
        Date date = new Date();
        String now = df.format(date);
        editor.putString("CacheDate", now);
        editor.commit();
    }

    /**
     * Purges the caches after an app update, or when the last purge predates this week's Sunday
     * 3:00 US Central. On first run it only records the date.
     */
    public void checkCacheFreshness() {
        boolean wasUpdated = false;

        // Check version (if version is different, the app has updated - if so, purge the cache and set the new version number)
        String savedVersionString = LCHApplication.instance.mSharedPreferences.getString("Version", null);
        // If the package lookup fails, an empty version is compared and saved.
        String version = "";
        try {
            version = getBaseContext().getPackageManager().getPackageInfo(getBaseContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // On first install no version is saved yet, so this does not count as an update.
        if(savedVersionString != null && !savedVersionString.equals(version))
            wasUpdated = true;

        SharedPreferences.Editor editor = LCHApplication.instance.mSharedPreferences.edit();
        // The current version is always saved, so a given update triggers a purge only once.
        editor.putString("Version", version);
        editor.commit();

        // Get cache date (saves the cache date if none is found)
        String lastCacheCleared = LCHApplication.instance.mSharedPreferences.getString("CacheDate", null);

        // Get current date
        Date date = new Date();
        DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);

        if(lastCacheCleared == null) {
            // Save cache date as today
            String now = df.format(date);
            editor.putString("CacheDate", now);
            editor.commit();
        } else {
            // Convert cache date to date object
            Date lastCleared = date;
            try {
                lastCleared = df.parse(lastCacheCleared);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Get this week's Sunday at 3:00 (US Central time)
            Calendar cal = Calendar.getInstance();
            cal.setTimeZone(TimeZone.getTimeZone("US/Central"));
            // Hour and minute are set to 3:00, and seconds stay as they are.
            cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
            cal.set(Calendar.HOUR_OF_DAY, 3);
            cal.set(Calendar.MINUTE, 0);
            Date lastSunday = cal.getTime();

            // If the app was updated or the cache was last cleared before that Sunday, clear the cache
            if(wasUpdated || lastCleared.before(lastSunday)) {

                // clearCache also rewrites CacheDate, which stops the next launch from purging
                // again this week.
                GenericAsyncTask task = new GenericAsyncTask();
                task.background = new Runnable() {
                    @Override
                    public void run() {
                        clearCache();
                    }
                };
                task.callback = new Runnable() {
                    @Override
                    public void run() {
                    }
                };
                task.execute();
            }
        }
    }

    // Checks whether this activity is currently the top activity for the app
    public boolean isActive() {
        ActivityManager am = (ActivityManager)getBaseContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo foregroundTaskInfo = am.getRunningTasks(1).get(0);
        // substring(1) drops the leading dot of the package-relative class name, so it can be
        // compared with getLocalClassName().
        String foregroundTaskPackageName = foregroundTaskInfo.topActivity.getShortClassName().substring(1);
        return foregroundTaskPackageName.equals(getLocalClassName());
    }

    @Override
    public void onStart() {
        super.onStart();

        // Set screen name.
        LCHApplication.instance.mTracker.setScreenName(className);

        // Send a screen view.
        LCHApplication.instance.mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onResume() {
        super.onResume();

        // The prompt proceeds only if RateShown is true (the default) and SupportBtnClicked holds a
        // non-zero time.
        SharedPreferences settings = getSharedPreferences(LCHApplication.PREFS, MODE_PRIVATE);
        boolean showRatePrompt = settings.getBoolean("RateShown", true);
        long millis = settings.getLong("SupportBtnClicked", 0);
        if(showRatePrompt == true && millis != 0) {

            // Start a new async task
            final GenericAsyncTask task = new GenericAsyncTask();
            task.background = new Runnable() {
                @Override
                public void run() {
                    ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("userName", LCHApplication.instance.userEmail));
                    params.add(new BasicNameValuePair("password", LCHApplication.instance.userPassword));

                    // The second argument is true exactly when DEV is false.
                    String url = XMLParser.prependHost("/_layouts/Auth.asmx/Login", LCHApplication.DEV != true);


                    task.result = XMLParser.getXMLFromURLPost(url, params, true);
                }
            };
            task.callback = new Runnable() {
                @Override
                public void run() {
                    // Any response text containing "true" counts as a successful login.
                    if(task.result != null && task.result.toString().contains("true"))
                        LCHApplication.instance.checkForDonation();
                }
            };
            task.execute();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request code is checked separately. Code 0 ends the content loader, while 1 and 2
        // restore the spinner selections.
        if (requestCode == REQUEST_CODE_DEFAULT) {
            ContentContainer.instance.loaderFinish();
        }
        if (requestCode == 1) {
            SettingsEditP2.instance.setSpinnerPosition(LCHApplication.instance.countrySelectedPosition);
        }
        if (requestCode == 2) {
            Events.instance.setSpinnerPosition(LCHApplication.instance.eventPickerSelectedPosition);
        }
    }
}
