/*
 * Shows a list of upcoming speaking dates read from an XML feed, each with a speaker portrait and
 * an outline link. On inflate it records a screen view and parses the cached feed, or fetches it
 * with a background task when there is no cached copy; pull-to-refresh fetches again. parseXML
 * keeps entries less than DAY_LIMIT days ahead, past ones included, and builds a date label for
 * each. It takes each portrait from the bitmap cache or from a download task. Finished items
 * gather in temporaryMap until all listCount have arrived, and then finishLoading builds the
 * adapter in feed order. Pending tasks in mTasks are cancelled on each new parse and on detach.
 */
package cyvobex.android.phone.LCHApp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.google.android.gms.analytics.HitBuilders;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import yaochangwei.pulltorefreshlistview.widget.RefreshableListView;

public class Schedule extends RelativeLayout {
	RefreshableListView mListView;
	ArrayList<GenericAsyncTask> mTasks = new ArrayList<GenericAsyncTask>();
	ArrayList<StubData> mArray = new ArrayList<StubData>();
	ArrayList<HashMap<String, Object>> adapterList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Completed items for the current parse, keyed by their node index in the feed.
	 */
	SparseArray<StubData> temporaryMap = new SparseArray<StubData>();
	/**
	 * Number of feed entries within the date range for the current parse, which is how many items
	 * addListItem waits for.
	 */
	int listCount=0;
	
	String className = getClass().getSimpleName();
	public Schedule(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		LCHApplication.instance.mTracker.setScreenName(className);
		LCHApplication.instance.mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		if(!isInEditMode()) {
			MainContainer.instance.setScrollingEnabled(false);
			MainContainer.instance.setTitle(R.string.title_schedule);
			ContentContainer.instance.loaderStart();
		}
		
		mListView = (RefreshableListView)findViewById(R.id.scheduleListView);
		mListView.setDivider(null);
		mListView.setDividerHeight(0);
		mListView.setMinimumHeight(300);
		mListView.setItemsCanFocus(true);
		mListView.setOnUpdateTask(new RefreshableListView.OnUpdateTask() {
			@Override
			public void updateUI() {
			}
			
			@Override
			public void updateBackground() {
				LCHApplication.instance.mTracker.send(
						new HitBuilders.EventBuilder()
						.setCategory("ui_action")
						.setAction("pull_refresh")
						.setLabel(className)
						.build());
				// This runs off the UI thread, so the fetch and its record in mTasks start on it.
				post(new Runnable() {
					@Override
					public void run() {
						getXML();
					}
				});
			}
			
			@Override
			public void onUpdateStart() {
			}
		});
		
		// A cached copy is parsed with no network request, so new data then comes only from a
		// pull-to-refresh. With no cache and no connection, the dialog is shown and the fetch is
		// still attempted.
		String xml = MainActivity.getXmlFromCache(XMLParser.prependHost(FEED));
		if(xml!=null) {
			parseXML(xml);
		} else {
			if(!LCHApplication.isConnected(getContext())) {
				LCHApplication.instance.dialogNoCache(getContext());
			}
			getXML();
		}
	}
	
	final static String FEED = "/_layouts/PortalAPI.asmx/GetSpeakingSchedules";
	final static String TAG_SPEAKING_SCHEDULE = "SpeakingSchedule";
	final static String TAG_DATE = "Date";
	final static String TAG_SPEAKER = "Speaker";
	final static String TAG_URL_IMAGE = "SpeakerPortraitURL";
	final static String TAG_URL_OUTLINE = "OutlineURL";
	/**
	 * Entries whose whole-day distance from now is below this value are shown.
	 */
	static int DAY_LIMIT = 84;
	/**
	 * The result is cached under the same prefixed feed URL key that onFinishInflate reads. The
	 * task is kept in mTasks so that cancelTasks can stop it.
	 */
	private void getXML() {
		final GenericAsyncTask task = new GenericAsyncTask();
		task.background = new Runnable() {
			@Override
			public void run() {
				task.result = XMLParser.getXMLFromURLPost(XMLParser.prependHost(FEED));
			}
		};
		task.callback = new Runnable() {
			@Override
			public void run() {
				String xml=null;
				// An empty response counts as a failure, like null. The connectivity check picks
				// between the server-error and no-internet dialogs.
				if(task.result==null || task.result.toString().length()==0) {
					if(LCHApplication.isConnected(getContext())) {
						LCHApplication.instance.dialogServerError(getContext());
					} else {
						LCHApplication.instance.dialogNoInternet(getContext());
					}
				} else {
					xml=task.result.toString();
					MainActivity.addXmlToCache(XMLParser.prependHost(FEED), xml);
				}
				// This is reached on failure too, with xml still null.
				parseXML(xml);
			}
		};
		task.execute();
		mTasks.add(task);
	}
	
	private void parseXML(String xml) {
		Document doc = XMLParser.getDOM(xml);
		if(doc!=null) {
			NodeList nodes = doc.getElementsByTagName(TAG_SPEAKING_SCHEDULE);
			
			//CLEAR EVERYTHING
			// Image downloads from an earlier parse are cancelled, so they add nothing to the new map.
			cancelTasks();
			mArray.clear();
			// temporaryMap is emptied so the count toward the new listCount starts at zero.
			temporaryMap.clear();
			adapterList.clear();
			ArrayList<Integer> indices = new ArrayList<Integer>();
			Date today = new Date();
			Date dateTimeInput = new Date();
			// The pattern has no zone field, so feed times are read in the device's default time
			// zone.
			DateFormat dfIn = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.ENGLISH);
			
			//ONLY DO ONES WITHIN DATE RANGE
			for(int i=0;i<nodes.getLength();i++) {
				Element e = (Element)nodes.item(i);
				String dateString = XMLParser.getValue(e, TAG_DATE);
				try {
					// If parsing fails, dateTimeInput keeps the previous entry's date, or the
					// current time for the first entry, and the entry is judged by that.
					dateTimeInput = dfIn.parse(dateString);
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
				// Integer division truncates toward zero: 83.9 days ahead gives 83 and is kept,
				// 84.2 gives 84 and is dropped. Half a day ago gives 0 and ten days ago gives -10,
				// and both are kept.
				int dayspan = (int) ((dateTimeInput.getTime() - today.getTime()) / (1000 * 60 * 60 * 24));
				if(dayspan<DAY_LIMIT) {
					indices.add(i);
				}
			}
			listCount=indices.size();
			
			//FOR ALL WITHIN DATE RANGE, GENERATE CALENDAR ITEMS
			for(int i:indices) {
				final int index = i;
				Element e = (Element)nodes.item(i);
				final String speaker = XMLParser.getValue(e, TAG_SPEAKER);
				// Only the portrait URL gets the host prefix; the outline URL is used as the feed
				// gives it.
				final String urlImage = XMLParser.prependHost(XMLParser.getValue(e, TAG_URL_IMAGE));
				final String urlOutline = XMLParser.getValue(e, TAG_URL_OUTLINE);
				String dateString = XMLParser.getValue(e, TAG_DATE);
				Date dateObject = new Date();
				try {
					// On a parse failure, dateObject stays at the current time, so the label shows
					// today.
					dateObject = dfIn.parse(dateString);
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
				DateFormat df = new SimpleDateFormat("EEEE",java.util.Locale.getDefault());
				String dayParsed = df.format(dateObject);
				df=new SimpleDateFormat("MMMM",java.util.Locale.getDefault());
				String monthParsed = df.format(dateObject);
				df=new SimpleDateFormat("dd",java.util.Locale.ENGLISH);
				String monthDayParsed = df.format(dateObject);
				// Some locales give lowercase day and month names, for example "lundi" becomes
				// "Lundi".
				dayParsed=dayParsed.substring(0,1).toUpperCase()+dayParsed.substring(1);
				monthParsed=monthParsed.substring(0,1).toUpperCase()+monthParsed.substring(1);
				boolean isEnglish = LCHApplication.instance.languageId.equals("en");
				// For English, Friday and Saturday show as "Weekend of" plus month and day, and
				// Sunday as "Sunday Night,". Other days keep their name plus a comma. The day is
				// zero-padded, so 7 becomes 07.
				if(isEnglish && (dayParsed.equals("Friday") || dayParsed.equals("Saturday"))) {
					dayParsed="Weekend of";
				} else if(isEnglish && dayParsed.equals("Sunday")) {
					dayParsed="Sunday Night,";
				} else {
					dayParsed+=",";
				}
				final String date = dayParsed+" "+monthParsed+" "+monthDayParsed;
				// On a cache hit the item is added at once; otherwise it is added when its
				// download callback runs.
				Bitmap bitmap = MainActivity.getBitmapFromCache(urlImage);
				if(bitmap!=null) {
					StubData stubdata = new StubData(speaker, date, urlImage, urlOutline);
					stubdata.setImage(bitmap);
					addListItem(index, stubdata);
				} else {
					final GenericAsyncTask task = new GenericAsyncTask();
					task.background = new Runnable() {
						@Override
						public void run() {
							try {
								URL url = new URL(urlImage);
								InputStream is = url.openConnection().getInputStream();
								task.result = BitmapFactory.decodeStream(is);
								is.close();
							} catch (MalformedURLException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					};
					task.callback = new Runnable() {
						@Override
						public void run() {
							StubData stubdata = new StubData(speaker, date, urlImage, urlOutline);
							Bitmap bitmap = (Bitmap) task.result;
							MainActivity.addBitmapToCache(urlImage, bitmap);
							stubdata.setImage(bitmap);
							addListItem(index, stubdata);
						}
					};
					task.execute();
					mTasks.add(task);
				}
			}
		}
		ContentContainer.instance.loaderFinish();
	}

	//ONLY SHOW ITEMS WHEN ALL IMAGES ARE LOADED.
	private void addListItem(int index, StubData stubdata) {
		// Keying by node index means that, since SparseArray iterates keys in ascending order, the
		// list follows feed order whatever order the downloads finish in. A repeated index
		// replaces its item and does not raise the count.
		temporaryMap.put(index,  stubdata);
		// Completes only when every in-range entry has an item, cached or downloaded.
		if(temporaryMap.size()==listCount) {
			finishLoading();
		}
	}
	
	//PUBLISH ALL ITEMS
	private void finishLoading() {
		for(int i=0;i<temporaryMap.size();i++) {
			StubData service = temporaryMap.valueAt(i);
			mArray.add(service);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put(TAG_SPEAKER, service.getMainText());
			map.put(TAG_DATE, service.getSecondaryText());
			map.put(TAG_URL_IMAGE, service.getImage());
			// The outline column holds a two-element array of label and URL, and the image column
			// holds a Bitmap.
			String[] outlineData = new String[]{getContext().getString(R.string.view_outline),service.getUrlOutline()};
			map.put(TAG_URL_OUTLINE, outlineData);
			adapterList.add(map);
		}
		SimpleAdapter adapter = new SimpleAdapter(this.getContext(),
				adapterList, R.layout.stub_schedule,
				new String[] { TAG_SPEAKER, TAG_DATE, TAG_URL_IMAGE,TAG_URL_OUTLINE },
				new int[] { R.id.defaultStubMainTxtView, R.id.defaultStubSecondTxtView,
						R.id.defaultStubImage, R.id.defaultStubOutlineTxtView});
		// The custom binder handles the Bitmap and String-array columns, which SimpleAdapter's own
		// binding would not show as intended.
		adapter.setViewBinder(new StubBinder());
		mListView.setAdapter(adapter);
		
		ContentContainer.instance.loaderFinish();
	}
	
	private void cancelTasks() {
		for(GenericAsyncTask task:mTasks) {
			// Pending tasks are cancelled on detach, because their callbacks would otherwise use
			// mListView after it is set to null, and on a new parse.
			task.cancel(true);
		}
		// Emptied so that cancelled tasks are not cancelled again on a later call.
		mTasks.clear();
	}

	@Override
	protected void onDetachedFromWindow() {
		cancelTasks();
		mArray.clear();
		mListView.setAdapter(null);
		mListView=null;
		temporaryMap.clear();
		adapterList.clear();
		super.onDetachedFromWindow();
	}
	
}
