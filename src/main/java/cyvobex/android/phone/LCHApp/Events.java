/*
 * Loads an XML events feed (from cache, else from the network), parses it on a background task
 * into Event objects and a list of organizations, and shows the events in a pull-to-refresh list
 * filtered by the chosen organization. onFinishInflate wires the views and starts either parseXML
 * on cached XML or getXML; getXML's callback caches a good result and passes the XML on to
 * parseXML, whose callback runs finishLoading and then setEventFilter. Only the first parse that
 * yields a document fills venues, organizationIds and pickerAdapterList; later parses refill
 * eventsAllArray alone. Other code reaches this view through the static instance, for example to
 * call setSpinnerPosition. Every task started here is kept in mTasks and cancelled when the view
 * leaves the window.
 */
package cyvobex.android.phone.LCHApp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import yaochangwei.pulltorefreshlistview.widget.RefreshableListView;

public class Events extends RelativeLayout {

	/**
	 * Set in the constructor, so it holds the most recently constructed Events view.
	 */
	public static Events instance;
	/**
	 * Each GenericAsyncTask started by this view is added here so onDetachedFromWindow can cancel
	 * it.
	 */
	ArrayList<GenericAsyncTask> mTasks = new ArrayList<GenericAsyncTask>();
	
	RefreshableListView mListView;
	
	TextView dropdownTxtView;
	TextView subscribeTxtView;
	ImageView subscribeBtn;
	LinearLayout subscribeContainer;
	
	static final int DROPDOWN_BLUE_ID = R.drawable.dropdown_blue;
	static final int DROPDOWN_GREY_ID = R.drawable.dropdown_gray;
	
	/**
	 * Assigned from a string resource in the constructor; it is both venues[0] and a key in
	 * organizationIds.
	 */
	static String FILTER_ALL;
	/**
	 * Sent as the MinistryID in the subscribe URL while the "all" filter is selected.
	 */
	static final String FILTER_ALL_SUBSCRIBE_ID = "46";
	boolean initialParse = false;
	/**
	 * Picker positions index into this list: index 0 is FILTER_ALL, then organizations in the
	 * order they first appear among events inside DAY_LIMIT.
	 */
	ArrayList<String> venues = new ArrayList<String>();
	ArrayList<Event> eventsAllArray = new ArrayList<Event>();
	ArrayList<Event> eventsFilteredArray = new ArrayList<Event>();
	/**
	 * Handed to LCHApplication as eventPickerAdapterList after the first parse; each map holds a
	 * single "Organization" entry.
	 */
	ArrayList<HashMap<String,String>> pickerAdapterList = new ArrayList<HashMap<String,String>>();
	String currentFilter;
	Map<String, String> organizationIds = new HashMap<String, String>();
	Spinner mSpinner;
	FrameLayout spinnerContainer;
	
	/**
	 * Relative path; XMLParser.prependHost adds the host, and the prefixed string is also the
	 * cache key.
	 */
	final static String FEED = "/_layouts/PortalAPI.asmx/GetEventsMobile?queryWeeks=900&featuredOnly=false&eventId=0&organizationId=0&pageNumber=0&pageSize=0";
	
	final static String TAG_TITLE = "Title";
	final static String TAG_EVENT = "Event";
	final static String TAG_DAY = "Day";
	final static String TAG_MONTH = "Month";
	final static String TAG_ORGANIZATION = "Organization";
	final static String TAG_DATE_START = "StartDate";
	final static String TAG_DATE_END = "EndDate";
	final static String TAG_LOCATION = "Location";
	final static String TAG_DESC = "Description";
	final static String TAG_ORGANIZATION_ID = "OrganizationId";
	final static String TAG_PARKING = "Parking";
	
	/**
	 * Events starting 42 or more whole days ahead are dropped, while past events give a negative
	 * dayDiff and are kept. For example, a start 41.9 days away truncates to 41 and is shown, but
	 * 42.5 days truncates to 42 and is skipped.
	 */
	final static int DAY_LIMIT = 42; //Events further than X days away will not be displayed
	
	String className;

	public Events(Context context, AttributeSet attrs) {
		super(context, attrs);
		instance = this;
		FILTER_ALL = this.getContext().getString(R.string.events_dropdown_all);
		className = this.getClass().getSimpleName();
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		LCHApplication.instance.mTracker.setScreenName(className);
		LCHApplication.instance.mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		// In the layout editor these calls are skipped and both typefaces stay null, so the text
		// views keep their default font.
		if (!this.isInEditMode()) {
			MainContainer.instance.setScrollingEnabled(false);
			MainContainer.instance.setTitle(R.string.title_events);
			ContentContainer.instance.loaderStart(getContext().getString(R.string.updating_event_list));
		}
		
		//Load custom fonts
		Typeface museo_500 = null;
		Typeface museo_500_italic = null;
		if (!this.isInEditMode()) {
			museo_500 = Typeface.createFromAsset(getContext().getAssets(), "fonts/Museo_500.otf");
			museo_500_italic = Typeface.createFromAsset(getContext().getAssets(), "fonts/Museo_500_Italic.otf");
		}
		
		//Handles to all elements
		mListView = (RefreshableListView) findViewById(R.id.eventsListView);
		dropdownTxtView = (TextView) findViewById(R.id.eventsDropdownTxtView);
		subscribeTxtView = (TextView) findViewById(R.id.eventsSubscribeTxtView);
		subscribeBtn = (ImageView) findViewById(R.id.eventsSubscribeIcon);
		spinnerContainer = (FrameLayout) findViewById(R.id.eventsSpinnerContainer);
		mSpinner = (Spinner) findViewById(R.id.eventsSpinner);
		subscribeContainer = (LinearLayout) findViewById(R.id.eventsSubscribeContainer);

		//Set custom fonts
		dropdownTxtView.setTypeface(museo_500);
		subscribeTxtView.setTypeface(museo_500_italic);
		
		/**** Subscribe Button ****/
		subscribeContainer.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				LCHApplication.instance.mTracker.send(new HitBuilders.EventBuilder()
			    .setCategory("ui_action")
			    .setAction("button_press")
			    .setLabel(className + ":subscribe_button")
			    .build());

				//open link
				ContentContainer.instance.loaderStart();
					
				// The background step downloads the calendar for the current filter's organization
				// id to lwc.ics in external storage. The callback opens that file as
				// text/calendar, or opens the calendar URL itself when no file was produced.
				final GenericAsyncTask task = new GenericAsyncTask();
				task.background = new Runnable() {
				
					public void run() {
				        try {
				        	String id = organizationIds.get(currentFilter);
				            URL url = new URL(XMLParser.prependHost("/_layouts/PortalAPI.asmx/Calendar?MinistryID=" + id));
				            HttpURLConnection c = (HttpURLConnection) url.openConnection();
				            c.setRequestMethod("GET");
				            c.setDoOutput(true);
				            c.connect();

				            File SDCardRoot = Environment.getExternalStorageDirectory();
				            File file = new File(SDCardRoot, "lwc.ics");

				            FileOutputStream fos = new FileOutputStream(file);

				            InputStream is = c.getInputStream();

				            byte[] buffer = new byte[1024];
				            int bufferLength = 0;

				            // Copies the response in 1024-byte chunks until read returns no more
				            // bytes.
				            while ( (bufferLength = is.read(buffer)) > 0 ) {
				                fos.write(buffer, 0, bufferLength);
				            }
				            fos.close();
				            is.close();
		        		
		        		// Only reached after the whole copy succeeded; any exception above leaves
		        		// result null, and the callback then takes the URL path.
		        		task.result = file;
		                
				        } catch (MalformedURLException e) {
				            e.printStackTrace();
				        } catch (IOException e) {
				            e.printStackTrace();
				        }
			        }
				};
				task.callback = new Runnable() {
					
					public void run() {
				        String id = organizationIds.get(currentFilter);

				        Intent ie = new Intent(Intent.ACTION_VIEW);
				        ie.setData(Uri.parse(XMLParser.prependHost("/_layouts/PortalAPI.asmx/Calendar?MinistryID=" + id)));
				        
						File file = (File) (task.result);
				        // A null result means the download failed, so the remote calendar URL is
				        // opened instead of the local file.
				        if (task.result == null) { //execute default method if error on .ics
				        	MainActivity.instance.startActivityForResult(ie, MainActivity.REQUEST_CODE_DEFAULT);
				        } else {
					        try {
						        Intent intent = new Intent(Intent.ACTION_VIEW);
						        intent.setDataAndType(Uri.fromFile(file), "text/calendar");
						        MainActivity.instance.startActivityForResult(intent, MainActivity.REQUEST_CODE_DEFAULT);
					        } catch (Exception e) {
					        	e.printStackTrace();
					        	// If no activity accepts the local file, the same URL fallback is
					        	// used.
					        	MainActivity.instance.startActivityForResult(ie, MainActivity.REQUEST_CODE_DEFAULT);
					        }
				        }
					}
				};
				task.execute();
				mTasks.add(task);
			
			}
		});
		
		// The spinner only shows the dropdown background. Taps on its container open
		// EventPickerActivity with request code 2.
		mSpinner.setEnabled(false);
		mSpinner.setClickable(false);
		
		spinnerContainer.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				Intent i = new Intent(getContext(), EventPickerActivity.class);
				MainActivity.instance.startActivityForResult(i,2);
			}
		});
		
		/**** Set up mListView ****/
		mListView.setDivider(null);
		mListView.setDividerHeight(0);
		mListView.setMinimumHeight(300);
		final Events events = this;
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				LCHApplication.instance.mTracker.send(new HitBuilders.EventBuilder()
			    .setCategory("ui_action")
			    .setAction("listitem_press")
			    .setLabel(className + ":item" + index)
			    .build());

				LayoutInflater inflater = LayoutInflater.from(getContext());
				EventDetail nib = (EventDetail) inflater.inflate(R.layout.event_detail, events,false);
				// The click index is one higher than the matching entry in eventsFilteredArray, so
				// index-1 maps it back; the adapter list is built in the same order as that array.
				Event e = eventsFilteredArray.get(index-1);
				nib.populate(e);
				ContentContainer.instance.loadNib(nib,true,false);
			}
		});
		
		mListView.setOnUpdateTask(new RefreshableListView.OnUpdateTask() {
			public void updateBackground() {
				LCHApplication.instance.mTracker.send(new HitBuilders.EventBuilder()
			    .setCategory("ui_action")
			    .setAction("pull_refresh")
			    .setLabel(className)
			    .build());
				// This runs in the list's background update, so getXML is handed to the UI thread.
				// It starts its own task, and the list is replaced in that task's callback.
				post(new Runnable() {
					public void run() {
						getXML();
					}
				});
			}
			public void updateUI() {}
			public void onUpdateStart() {}
		});
		
		//Check local cache, if no cache then run network call
		String xml = MainActivity.getXmlFromCache(XMLParser.prependHost(FEED));
		if (xml != null) {
			parseXML(xml);
		} else {
			//Show a dialog that there is no internet connection
			if (!LCHApplication.isConnected(getContext())) {
				LCHApplication.instance.dialogNoCache(getContext());
			} 
			getXML();
		}	
	}
	
	private void getXML() {
		final GenericAsyncTask task = new GenericAsyncTask();
		task.background = new Runnable() {
			public void run() {
				task.result = XMLParser.getXMLFromURLGet(XMLParser.prependHost(FEED));
			}
		};
		task.callback = new Runnable() {
			public void run() {
				String xml = null;
				// A null or zero-length result counts as failure; xml stays null and parseXML is
				// still called with it.
				if (task.result == null || task.result.toString().length() == 0) {
					// Display an error if the feed could not be loaded
					if (LCHApplication.isConnected((getContext()))) {
						LCHApplication.instance.dialogServerError(getContext());
					} else {
						LCHApplication.instance.dialogNoInternet(getContext());
					}
				}else {
					xml = task.result.toString();
		        	// Only non-empty responses are cached, so a failed fetch never replaces
		        	// earlier cached XML.
		        	MainActivity.addXmlToCache(XMLParser.prependHost(FEED), xml);
				}
				parseXML(xml);
			}
		};
		task.execute();
		mTasks.add(task);
	}
	
	private void parseXML(final String xml) {
		final GenericAsyncTask task = new GenericAsyncTask();
		task.background = new Runnable() {
			public void run() {
				
		        Document doc = XMLParser.getDOM(xml);
		        
		        if (doc != null) {
		        	NodeList nl = doc.getElementsByTagName(TAG_EVENT);
		        	
		        	// venues only grows during the initial parse, so after the first parse that
		        	// yields a document, refreshes keep the same venues, ids and picker entries
		        	// even if the feed adds organizations.
		        	initialParse = venues.size() == 0; //if venues is not populated, then this is the initial parse a.k.a. first run
		        	
		        	eventsAllArray.clear(); //eventsAllArray is always refilled on each parse
		        	
		        	if (initialParse) {
		        		venues.clear();
		        		venues.add(FILTER_ALL);

		        		organizationIds.put(FILTER_ALL, FILTER_ALL_SUBSCRIBE_ID);
		        		currentFilter = FILTER_ALL;
		        		
		        		//also add it to spinner on the first run
		        		HashMap<String,String> map = new HashMap<String,String>();
						map.put("Organization", FILTER_ALL);
						pickerAdapterList.add(map);
		        	} 
		        	
		        	for (int i = 0; i < nl.getLength(); i++) {
		        		Element e1 = (Element) nl.item(i);
		        		
		        		String title      = XMLParser.getValue(e1, TAG_TITLE);
		        		String venue      = XMLParser.getValue(e1, TAG_ORGANIZATION);
		        		String venueId    = XMLParser.getValue(e1, TAG_ORGANIZATION_ID);
		        		String dateStart  = XMLParser.getValue(e1, TAG_DATE_START); 
		        		String dateEnd    = XMLParser.getValue(e1, TAG_DATE_END); 
		        		
		        		String parking    = XMLParser.getValue(e1, TAG_PARKING); 
		        		String desc       = XMLParser.getValue(e1, TAG_DESC);
		        		
		        		// The location is the Title inside the event's first Location element.
		        		NodeList n3 = e1.getElementsByTagName(TAG_LOCATION);
		        		Element e3 = (Element) n3.item(0);
		        		String location = XMLParser.getValue(e3, "Title");
		        		
		        		//formatting
		        		DateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);

		        		DateFormat df = new SimpleDateFormat("dd", Locale.ENGLISH);     //01
		        		DateFormat mf = new SimpleDateFormat("MMM", Locale.ENGLISH);	//Jan
		        		DateFormat yf = new SimpleDateFormat("yyyy", Locale.ENGLISH);   //2014
		        		// No space before the marker, so 13:30 formats as 01:30PM.
		        		DateFormat tf = new SimpleDateFormat("hh:mmaa", Locale.ENGLISH); //01:23 PM
		        		
		        		// Starts as the current time. If dateEnd fails to parse, endTime is now;
		        		// if dateStart fails, the day, month, year and startTime come from the end
		        		// date, or from now if both fail.
		        		Date myDate = new Date();
		        		try { myDate = f.parse(dateEnd); } catch (ParseException ex) { ex.printStackTrace(); }
		        		String endTime = tf.format(myDate);		        		
		        		try { myDate = f.parse(dateStart); } catch (ParseException ex) { ex.printStackTrace(); }
		        		String day = df.format(myDate);
		        		String month = mf.format(myDate);
		        		String year = yf.format(myDate);
		        		String startTime = tf.format(myDate);
		        		
		        		//calculate day difference
		        		Date currentDate = new Date();
		        		long diff = myDate.getTime() - currentDate.getTime();
		        		// Milliseconds divided by 86,400,000 and truncated toward zero, giving
		        		// whole days until the start.
		        		int dayDiff = (int) (diff/(24*60*60*1000));
		        		
		        		if (dayDiff < DAY_LIMIT) {
			        		//create event and counter with new variables
			        		Event e = new Event(title,venue,day,month,year,startTime,endTime,location,desc,parking);
			        		
			        		eventsAllArray.add(e);
			        		
			        		//for events subscription - only add venues on first load, else venues has already been populated
			        		if (initialParse && !venues.contains(venue)) {
			        			venues.add(venue);
			        			organizationIds.put(venue, venueId);
			        			
			        			//Set up spinner
			    	    		HashMap<String,String> map = new HashMap<String,String>();
			    				map.put("Organization", venue);
			    				pickerAdapterList.add(map);
			        		}
		        		}
		        	}
		        }
			}
		};
		task.callback = new Runnable() {
			public void run() {
				finishLoading();
			}
		};
		task.execute();
		mTasks.add(task);	
	}

	void finishLoading() {	
		//set global adapter list
		if (initialParse) {
			// The picker list is published only after the first parse; later parses leave the
			// published list as it is.
			LCHApplication.instance.eventPickerAdapterList = pickerAdapterList;
		}

		// currentFilter is kept across refreshes, so a pull-to-refresh re-applies the filter the
		// user last picked.
		setEventFilter(currentFilter);
	}

	//This method filters the master list based on selected passed in
	//and populates the eventsFilteredArray
	void setEventFilter(String filteredBy) {
		// currentFilter stays null until a parse has run with a document. Until then nothing is
		// filtered and only the loader is finished.
		if (filteredBy != null) {
			ContentContainer.instance.loaderStart();
			eventsFilteredArray.clear();
			List<HashMap<String,String>> list = new ArrayList<HashMap<String,String>>();
			
			//If no filter
			if (filteredBy.equals(FILTER_ALL)) {
				for (Event e : eventsAllArray) {
					eventsFilteredArray.add(e);
					
					HashMap<String, String> map = new HashMap<String, String>();
					map.put(TAG_TITLE, e.getTitle());
					map.put(TAG_ORGANIZATION, e.getVenue());
					map.put(TAG_DAY, e.getDay());
					map.put(TAG_MONTH, e.getMonth().toUpperCase(Locale.ENGLISH));
					list.add(map);
				}
			
				//Put on gray dropdown
				mSpinner.setBackgroundResource(DROPDOWN_GREY_ID);
				dropdownTxtView.setTextColor(this.getResources().getColor(R.color.gray_text));
			} else {
				for (Event e : eventsAllArray) {
					if (e.getVenue().equals(filteredBy)) {
						eventsFilteredArray.add(e);
						
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(TAG_TITLE, e.getTitle());
						map.put(TAG_ORGANIZATION, e.getVenue());
						map.put(TAG_DAY, e.getDay());
						map.put(TAG_MONTH, e.getMonth().toUpperCase(Locale.ENGLISH));
						list.add(map);
					}
				}
				
				//Put on blue dropdown
				mSpinner.setBackgroundResource(DROPDOWN_BLUE_ID);
				dropdownTxtView.setTextColor(0xFFFFFFFF);
			}
			
			// Shows currentFilter rather than filteredBy; both callers, finishLoading and
			// setSpinnerPosition, pass currentFilter, so the two are equal here.
			dropdownTxtView.setText(currentFilter);
			
        	// Maps each row map's four keys onto the event_stub views; a new adapter replaces the
        	// old one on every filter change or reload.
        	SimpleAdapter adapter = new SimpleAdapter( 
    			getContext(),
    			list, 
    			R.layout.event_stub, 
    			new String[] {TAG_TITLE, TAG_ORGANIZATION, TAG_DAY, TAG_MONTH}, 
    			new int[] {R.id.eventStubTitle, R.id.eventStubVenue, R.id.eventStubDay, R.id.eventStubMonth} 
	    	);
	    	mListView.setAdapter(adapter);
		}
		
		// Runs whether or not a filter was applied, so the loader started in onFinishInflate or by
		// a subscribe tap is ended here too.
		ContentContainer.instance.loaderFinish();
	}
	
	public void setSpinnerPosition(int position) {
		//position 0 = All
		//return if this is a bad filter call
		if (position < 0 || venues.size() == 0 || position >= venues.size()) {
			return;
		}
		
		//Update view
		currentFilter = venues.get(position);
		setEventFilter(currentFilter);
	}
	
	private void cancelTasks() {
		// cancel(true) is called on every task in the list, finished or not, and the list is then
		// emptied.
		for (GenericAsyncTask task : mTasks) {
			task.cancel(true);
		}
		mTasks.clear();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Tasks are cancelled before the view leaves the window.
		cancelTasks();
		super.onDetachedFromWindow();
	}
}
