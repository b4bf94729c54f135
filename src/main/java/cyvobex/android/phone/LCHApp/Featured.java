/*
 * Shows a paged carousel of featured ads that advances on a timer, plus a watch button that plays
 * a video. On inflation it shows a one-page loader, reads the ad feed XML from cache or the
 * network, and parseXML builds one FeaturedTab per AdBin entry. Each entry reports back through
 * tabFinishedLoading once its image is ready or skipped. When every entry has reported, copies are
 * added at both ends for wrap-around, the real adapter replaces the loader and the timer starts.
 * The static instance is read by FeaturedTab and the loader adapter, and every background task is
 * kept in mTasks so detaching can cancel it.
 */
package cyvobex.android.phone.LCHApp;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Featured extends RelativeLayout {
	/**
	 * Set in the constructor and cleared on detach; FeaturedTab background work and
	 * FeaturedPagerLoaderAdapter reach this view only through it, so it must be set before the
	 * loader adapter is built.
	 */
	public static Featured instance;

	String className;
	
	TextView discoverTxt;
	TextView watchTxt;
	ImageView watchBtn;
	String videoUrl;
	FeaturedPager mPager;
	PagerAdapter mPagerAdapter;

	/**
	 * Tasks started here or by tabs, kept so cancelTasks can stop them on detach.
	 */
	ArrayList<GenericAsyncTask> mTasks = new ArrayList<GenericAsyncTask>();
	/**
	 * FeaturedPagerAdapter holds this same list; once loaded it begins and ends with a copy of the
	 * opposite end's tab.
	 */
	ArrayList<FeaturedTab> mTabs = new ArrayList<FeaturedTab>();

	/**
	 * Page image bounds in pixels, set in onFinishInflate and used by FeaturedTab to decode and
	 * resize images.
	 */
	int mPageImageWidth;
	int mPageImageHeightMax;
	/**
	 * Index into mTabs of the page on screen; the page-change listener maps it off the copies at
	 * either end.
	 */
	int mSelectedPageIndex = 0;
	
	/**
	 * mTabLoadedCount counts tab reports against mTabCount, the number of AdBin entries;
	 * mTabsLoaded becomes true once they match and gates the timer and tab clicks.
	 */
	int mTabLoadedCount = 0;
	int mTabCount = 0;
	boolean mTabsLoaded = false;

	CountDownTimer mTimer;
	
	/**
	 * Time of the last successful feed download, restored from the FeaturedLastCache preference.
	 */
	Date mLastCache;

	// Special tags in the feed XML
	static final String TAG_ADBIN = "AdBin";
	static final String TAG_URL_IMAGE = "MobileAd";
	static final String TAG_URL_LINK = "MobileURL";
	static final String TAG_RUNNING_TIME = "MobileRunningTime";
	static final String TAG_WEEKLY_SERVICE = "WeeklyService";
	static final String TAG_URL_VIDEO = "PreServiceVideoURL";
	static final String FEATURED_FEED = "/_layouts/JOMHelper.asmx/GetLiveAdSet";
	static final String FEATURED_VIDEO_FEED = "/_layouts/PortalAPI.asmx/GetCurrentServiceInfo";
	/**
	 * Seconds an ad stays up when the feed gives no usable running time.
	 */
	static final int DEFAULT_RUNNING_TIME = 7;

	public Featured(Context context, AttributeSet attrs) {
		super(context, attrs);
		instance = this;
		className = getClass().getSimpleName();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		LCHApplication.instance.mTracker.setScreenName(className);
		LCHApplication.instance.mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		Typeface museoSans500 = null;
		Typeface museoSans700 = null;
		// In the layout editor fonts stay null, and setTypeface then gets null.
		if (!isInEditMode()) {
			museoSans500 = Typeface.createFromAsset(getContext().getAssets(), "fonts/MuseoSans_500.otf");
			museoSans700 = Typeface.createFromAsset(getContext().getAssets(), "fonts/MuseoSans_700.otf");
		}

		discoverTxt = (TextView) this.findViewById(R.id.featuredDiscoverTxtView);
		watchTxt = (TextView) this.findViewById(R.id.featuredWatchTxtView);
		watchBtn = (ImageView) this.findViewById(R.id.featuredWatchBtn);
		mPager = (FeaturedPager) this.findViewById(R.id.featuredPager);

		discoverTxt.setTypeface(museoSans700);
		watchTxt.setTypeface(museoSans500);

		// Page Globals
		int paddingPageWidthPixels = LCHApplication.dp2px(28);
		int marginPageImageTopPixels = LCHApplication.dp2px(42);
		int marginPageImageBottomPixels = LCHApplication.dp2px(60);
		int marginImageShadowMargins = LCHApplication.dp2px(25);
		// Width keeps 28 dp of side padding; height leaves room for the top and bottom margins and
		// the shadow.
		this.mPageImageWidth = LCHApplication.instance.width - paddingPageWidthPixels;
		this.mPageImageHeightMax = LCHApplication.instance.height - marginPageImageTopPixels - marginPageImageBottomPixels - marginImageShadowMargins;

		// Swiping stays off until tabFinishedLoading installs the real adapter.
		mPager.setPagingEnabled(false);

		mPagerAdapter = new FeaturedPagerLoaderAdapter();
		mPager.setAdapter(mPagerAdapter);
		mSelectedPageIndex = 1;
		mPager.setCurrentItem(mSelectedPageIndex, false);

		// Set listeners
		mPager.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch stops auto-advance; it restarts when scrolling goes idle.
				if (mTimer != null) {
					mTimer.cancel();
				}
				return false; // return false so view scrolls
			}
		});

		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				// With tabs [C', A, B, C, A'], landing on 0 maps to 3 (real C) and landing on 4
				// maps to 1 (real A); the jump itself waits until the scroll is idle.
				mSelectedPageIndex = position;
				if (mSelectedPageIndex == 0) {
					mSelectedPageIndex = mTabs.size() - 2;
				}
				if (mSelectedPageIndex == mTabs.size() - 1) {
					mSelectedPageIndex = 1;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				super.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				super.onPageScrollStateChanged(state);
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					// Jumps without animation from a copy to its real page, then restarts the
					// timer for that page.
					mPager.setCurrentItem(mSelectedPageIndex, false);
					setAdTimer();
				}
			}
		});

		watchBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LCHApplication.instance.mTracker.send(new HitBuilders.EventBuilder()
				.setCategory("ui_action")
				.setAction("button_press")
				.setLabel(className + ":watch_button")
				.build());
				
				// With no video URL yet, the video feed is fetched again and played as soon as it
				// is parsed.
				if (videoUrl == null) {
					getVideoXML(true);
				}
				else {
					LCHApplication.instance.playVideo(getContext(), videoUrl);
				}
			}
		});

		// Get XML
		if (mLastCache == null) {
			// Zero means no download has been recorded.
			long cacheTime = LCHApplication.instance.mSharedPreferences.getLong("FeaturedLastCache", 0);
			if (cacheTime != 0) {
				mLastCache = new Date(cacheTime);
			}
		}
		// Cache is used when no download time is stored, when the last download is newer than
		// Utils.twiceDailyCacheDate(), or when offline; only a stale timestamp while online skips
		// straight to downloading.
		boolean usingCache = true;
		if (mLastCache != null) {
			Date cacheDate = Utils.twiceDailyCacheDate();
			if (mLastCache.after(cacheDate) || !LCHApplication.isConnected(getContext())) {
				usingCache = true;
			}
			else  {
				usingCache = false;
			}
		}
		if (usingCache) {
			// A hit parses it and returns; a miss falls through to the download.
			String xml = MainActivity.getXmlFromCache(XMLParser.prependHost(FEATURED_FEED));
			if (xml != null) {
				parseXML(xml);
				getVideoXML(false);
				return;
			}
		}

		// Offline with no cached feed: shows the no-internet state and stops the spinner, then
		// still starts the download below.
		if (!LCHApplication.isConnected(getContext())) {
			ContentContainer.instance.noInternetRefresh();
			((FeaturedPagerLoaderAdapter) mPagerAdapter).loaderOff();
			LCHApplication.instance.dialogNoCache(getContext());
		}
		GenericAsyncTask task = new GenericAsyncTask();
		task.background = new Runnable() {
			public void run() {
				task.result = XMLParser.getXMLFromURLPost(XMLParser.prependHost(FEATURED_FEED));
			}};
		task.callback = new Runnable() {
			public void run() {
				String xml = null;
				// An empty or missing response shows a server error and passes null to parseXML;
				// only a non-empty response is cached and timestamped.
				if (task.result == null || task.result.toString().length() == 0) {
					LCHApplication.instance.dialogServerError(MainActivity.instance);
				} else {
					xml = task.result.toString();
					MainActivity.addXmlToCache(XMLParser.prependHost(FEATURED_FEED), xml);
					SharedPreferences.Editor editor = LCHApplication.instance.mSharedPreferences.edit();
					editor.putLong("FeaturedLastCache", new Date().getTime());
					editor.commit();
				}
				parseXML(xml);
			}};
		task.execute();

		mTasks.add(task);

		// The video URL is fetched alongside the feed so the watch button can play at once.
		getVideoXML(false);
	}

	/**
	 * Builds tabs off the UI thread; if getDOM returns null, mTabCount stays 0, no tab reports and
	 * the loader page stays.
	 */
	private void parseXML(final String xml) {
		// Parse XML
		GenericAsyncTask task = new GenericAsyncTask();
		task.background = new Runnable() {
			public void run() {
				Document doc = XMLParser.getDOM(xml);

				if (doc != null) {
					NodeList adbinNodes = doc.getElementsByTagName(TAG_ADBIN);
					// Set before any entry reports, since tabFinishedLoading compares its counter
					// with this total.
					mTabCount = adbinNodes.getLength();
	
					LayoutInflater inflater = LayoutInflater.from(getContext());
	
					for (int i = 0; i < adbinNodes.getLength(); i++) {
						Element e = (Element) adbinNodes.item(i);
						String imageUrl = XMLParser.getValue(e, TAG_URL_IMAGE);
						String urlLink = XMLParser.getValue(e, TAG_URL_LINK);
						String tempRunningTime = XMLParser.getValue(e, TAG_RUNNING_TIME);
						// The feed gives the time in seconds. A value that is not a number, empty or
						// missing counts as zero, and zero or negative falls back to 7, giving 7000 ms.
						int runningTime = 0;
						try {
							runningTime = Integer.parseInt(tempRunningTime);
						} catch (NumberFormatException ex) { ex.printStackTrace(); }
	
						if (runningTime <= 0) {
							runningTime = DEFAULT_RUNNING_TIME;
						}
						runningTime = runningTime * 1000; // Get milliseconds
	
						URL url = null;
						try {
							url = new URL(imageUrl);
						} catch (MalformedURLException e1) { e1.printStackTrace(); }
	
						// Entries without a valid image URL report at once so the count can still
						// reach mTabCount.
						if (imageUrl != null && imageUrl.length() > 0 && url != null) {
							// Clearing the cached bitmap makes setData's cache lookup miss, so the
							// image is downloaded afresh.
							MainActivity.removeBitmapFromCache(imageUrl);
							FeaturedTab tab = (FeaturedTab) inflater.inflate(R.layout.featured_tab, Featured.this, false);
							tab.setData(urlLink, imageUrl, runningTime);
							mTabs.add(tab);
						} else {
							tabFinishedLoading();
						}
					}
				}
			}};
		task.callback = new Runnable() {
			public void run() {
			}};
		task.execute();

		mTasks.add(task);
	}

	/**
	 * Called once per entry, often from a worker thread, so list and view work is posted to the UI
	 * thread; it runs only when the count equals mTabCount exactly.
	 */
	public void tabFinishedLoading() {
		mTabLoadedCount++;
		if (mTabLoadedCount == mTabCount) {
			// ALL TABS LOADED
			MainActivity.instance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// One tab becomes three identical pages so both end copies have a real page
					// between them; tabs A, B, C become C', A, B, C, A'.
					if (mTabs.size() == 1) {
						while (mTabs.size() < 3) {
							mTabs.add(mTabs.get(0).duplicate());
						}
					}
					else if (mTabs.size() != 0) {
						int lastIndex = mTabs.size() - 1;
						FeaturedTab tempTabStart = mTabs.get(lastIndex).duplicate();
						FeaturedTab tempTabEnd = mTabs.get(0).duplicate();
						mTabs.add(0, tempTabStart);
						mTabs.add(tempTabEnd);
					}

					mPagerAdapter = new FeaturedPagerAdapter(mTabs);
					mPager.setAdapter(mPagerAdapter);
					mSelectedPageIndex = 1;
					mPager.setCurrentItem(mSelectedPageIndex, false);

					// Puts each bitmap, copies included, into its view and hides the spinners.
					for (FeaturedTab t : mTabs) {
						if (t != null)
							t.clearLoader();
					}

					mTabsLoaded = true;
					mPager.setPagingEnabled(true);

					setAdTimer();
				}
			});
		}
	}

	/**
	 * Called when a tab's image fails to decode, so that tab never becomes a page.
	 */
	public void removeTab(FeaturedTab tab) {
		mTabs.remove(tab);
	}

	/**
	 * Setup videoUrl before user clicks watch button
	 */
	private void getVideoXML(boolean shouldOpen) {
		final boolean open = shouldOpen;
		// A cached video feed is always reused, with no age check; shouldOpen plays the video once
		// the URL is known.
		String xml = MainActivity.getXmlFromCache(XMLParser.prependHost(FEATURED_VIDEO_FEED));
		if (xml != null) {
			parseVideoXML(xml, open);
			return;
		}
		GenericAsyncTask task = new GenericAsyncTask();
		task.background = new Runnable() {
			public void run() {
				task.result = XMLParser.getXMLFromURLPost(XMLParser.prependHost(FEATURED_VIDEO_FEED));
			}};
		task.callback = new Runnable() {
			public void run() {
				String xml = null;
				if (task.result == null || task.result.toString().length() == 0) {
					LCHApplication.instance.dialogServerError(MainActivity.instance);
				} else {
					xml = task.result.toString();
					MainActivity.addXmlToCache(XMLParser.prependHost(FEATURED_VIDEO_FEED), xml);
				}
				parseVideoXML(xml, open);
			}};
		task.execute();

		mTasks.add(task);
	}

	private void parseVideoXML(final String xml, boolean open) {
		Document doc = XMLParser.getDOM(xml);
		if (doc != null) {
			// Uses the first WeeklyService element and prefixes the media host to its
			// PreServiceVideoURL value.
			Element child = (Element) doc.getElementsByTagName(TAG_WEEKLY_SERVICE).item(0);

			videoUrl = "http://media.church-media.example" + XMLParser.getValue(child, TAG_URL_VIDEO);
		}
		// Plays with whatever videoUrl holds, even when no document was parsed.
		if (open)
			LCHApplication.instance.playVideo(getContext(), videoUrl);
	}

	/**
	 * Waits for loaded tabs, then replaces any running timer with one lasting the selected tab's
	 * running time, which calls cycle when it ends.
	 */
	private void setAdTimer() {
		if (!mTabsLoaded)
			return;

		if (mTimer != null)
			mTimer.cancel();

		if (mTabs.size() >= mSelectedPageIndex) {
			FeaturedTab tab = mTabs.get(mSelectedPageIndex);

			if (tab != null) {
				int millis = tab.getRunningTime();

				// The one-second tick does nothing; only onFinish matters.
				mTimer = new CountDownTimer(millis, 1000) {
					public void onTick(long millisUntilFinished) {
					}
					public void onFinish() {
						cycle();
					}
				}.start();
			}
		}
	}

	/**
	 * Animates to the next page; past the last real page that is the end copy, which the listener
	 * maps back to index 1.
	 */
	public void cycle() {
		mPager.setCurrentItem(mSelectedPageIndex + 1, true);
		setAdTimer();
	}

	private void cancelTasks() {
		for (GenericAsyncTask task : mTasks) {
			// true lets a running background task be interrupted.
			task.cancel(true);
		}
		mTasks.clear();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Cancelling tasks and clearing instance stops tab background work, which checks
		// Featured.instance, from reporting to this view.
		cancelTasks();
		mTabs.clear();
		mPager.setAdapter(null);
		mPagerAdapter = null;
		if (mTimer != null)
			mTimer.cancel();
		instance = null;
		super.onDetachedFromWindow();
	}

	// PAGERS
	public static class FeaturedPagerAdapter extends PagerAdapter {
		ArrayList<FeaturedTab> mPages;

		public FeaturedPagerAdapter(ArrayList<FeaturedTab> pages) {
			super();
			// Keeps the caller's list itself, so later changes to mTabs show here.
			mPages = pages;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			FeaturedTab page = mPages.get(position);
			// A null entry adds no view and returns null as its key.
			if (page != null)
				container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return mPages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object; // Key must be the View object
		}
	}

	/**
	 * A single spinner page shown before the feed is ready.
	 */
	public static class FeaturedPagerLoaderAdapter extends PagerAdapter {
		FeaturedTab mLoadPage;

		public FeaturedPagerLoaderAdapter() {
			super();
			// Needs Featured.instance already set, as the Featured constructor does.
			LayoutInflater inflater = LayoutInflater.from(instance.getContext());
			mLoadPage = (FeaturedTab) inflater.inflate(R.layout.featured_tab, instance, false);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mLoadPage);
			return mLoadPage;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object; // Key must be the View object
		}

		public void loaderOff() {
			mLoadPage.mProgressBar.setVisibility(View.INVISIBLE);
		}
	}
}
