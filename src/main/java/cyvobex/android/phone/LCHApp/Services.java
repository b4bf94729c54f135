/*
 * Shows a pull-to-refresh list of recorded services read from an XML feed, plus a footer that
 * either counts down to the next service or, while one is live, plays the live stream when tapped.
 * onFinishInflate wires the views and starts two paths: the list path (cache or getXML, then
 * parseXML, addListItem for each row, finishLoading to build the adapter) and the footer path
 * (checkForLiveService, then either updateFooterLive or getNextService and parseServiceTimeXML).
 * Each network call runs as a GenericAsyncTask whose background runnable fills result and whose
 * callback consumes it. Every task is recorded in mTasks, and the two CountDownTimer fields hold
 * the footer's state; onDetachedFromWindow cancels all of them.
 */
package cyvobex.android.phone.LCHApp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import yaochangwei.pulltorefreshlistview.widget.RefreshableListView;

public class Services extends RelativeLayout {

	final static int FOOTER_IMAGE_ID = R.drawable.service_footer;
	final static int FOOTER_IMAGE_LIVE_ID = R.drawable.service_footer_watch;
	
	/**
	 * Both endpoint paths are relative and get the host added by XMLParser.prependHost before the
	 * request is posted.
	 */
	final static String FEED_NEXT_SERVICE = "/_layouts/PortalAPI.asmx/GetNextService";
	final static String FEED_IS_LIVE = "/_layouts/portalapi.asmx/IsLiveService";
	final static String LIVE_FEED_FILE_URL = "https://www.broadcast-feed.example/html/broadcast/mobileVideoFeed.txt";
	/**
	 * The live check counts any response containing this text as live, so it is a substring test,
	 * not an exact match.
	 */
	final static String SUCCESS_STRING = "true";
	
	final static String TAG_SPEAKER = "Speaker";
	final static String TAG_DATE = "Date";
	final static String TAG_URL_IMAGE = "ImageURL";
	final static String TAG_URL_VIDEO = "VideoURL";
	final static String TAG_URL_OUTLINE = "OutlineURL";
	/**
	 * Each element with this tag becomes one list row, and the other tags are read from within it
	 * through XMLParser.getValue.
	 */
	final static String TAG_SERVICE = "Video";
	/**
	 * Only the first element with this tag is read when the countdown is computed.
	 */
	final static String TAG_NEXT_SERVICE_DATE = "dateTime";
	
	///// DEBUGGING //////
	final static boolean TEST_LIVE = false;
	////////////////////////////

	ArrayList<GenericAsyncTask> mTasks = new ArrayList<GenericAsyncTask>();
		
	/**
	 * Set to null on detach, so it must not be used after onDetachedFromWindow.
	 */
	RefreshableListView mListView;
	
	/**
	 * Rows in display order. List positions are one greater than indexes here, which the click
	 * handler subtracts.
	 */
	ArrayList<StubData> mArray = new ArrayList<StubData>();
	ArrayList<HashMap<String, Object>> adapterList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Collects rows keyed by their feed index as their images arrive, in any order. finishLoading
	 * reads keys 0 to size-1, which matches feed order only once all listCount rows are in.
	 */
	SparseArray<StubData> temporaryMap = new SparseArray<StubData>();
	
	/**
	 * The countdown numbers are kept as two-digit text, and updateFooterText parses them back each
	 * minute, so they must stay numeric.
	 */
	TextView daysTextView;
	TextView hoursTextView;
	TextView minutesTextView;
	TextView days;
	TextView hours;
	TextView minutes;
	ImageView footer;
	LinearLayout footerTextContainer;
	
	/**
	 * Only one of these runs at a time, because starting either timer cancels both first.
	 */
	CountDownTimer timerUntilLive;
	CountDownTimer timerIsLiveCheck;
	
	/**
	 * Number of rows in the current feed. addListItem compares the map's size against it.
	 */
	int listCount = 0;
	String className;
	/**
	 * Null until the live feed file has been read once. After a failed read it is the empty
	 * string, so updateFooterLive does not fetch again for this view.
	 */
	String liveURL;
	
    public Services(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	
    	className = getClass().getSimpleName();
    }
    
    @Override
    protected void onFinishInflate() {
    	super.onFinishInflate();

		LCHApplication.instance.mTracker.setScreenName(className);
		LCHApplication.instance.mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		
    	if (!isInEditMode()) {
			MainContainer.instance.setScrollingEnabled(false);
    		MainContainer.instance.setTitle(R.string.title_services);
    		ContentContainer.instance.loaderStart();
    	}
    	
    	// These stay null in edit mode, so the text views keep their default typeface there.
    	Typeface museo300 = null;
    	Typeface museoSans700 = null;
    		
    	if (!isInEditMode()) { 
    		museo300 = Typeface.createFromAsset(getContext().getAssets(), "fonts/Museo_300.otf");
    		museoSans700 = Typeface.createFromAsset(getContext().getAssets(), "fonts/MuseoSans_700.otf");
    	}
	
    	footer = (ImageView) findViewById(R.id.servicesFooterImage);
		days = (TextView) findViewById(R.id.servicesDaysNumber);
		hours = (TextView) findViewById(R.id.servicesHoursNumber);
		minutes = (TextView) findViewById(R.id.servicesMinutesNumber);
		daysTextView = (TextView) findViewById(R.id.servicesDaysTxt);
		hoursTextView = (TextView) findViewById(R.id.servicesHoursTxt);
		minutesTextView = (TextView) findViewById(R.id.servicesMinutesTxt);
		mListView = (RefreshableListView) findViewById(R.id.servicesListView);
		footerTextContainer = (LinearLayout) findViewById(R.id.servicesFooterTextContainer);
		
        days.setTypeface(museo300);
        hours.setTypeface(museo300);
        minutes.setTypeface(museo300);
        daysTextView.setTypeface(museoSans700);
        hoursTextView.setTypeface(museoSans700);
        minutesTextView.setTypeface(museoSans700);
        mListView.setDivider(null);
		mListView.setDividerHeight(0);
        mListView.setMinimumHeight(300);
        mListView.setItemsCanFocus(true);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
	    		LCHApplication.instance.mTracker.send(new HitBuilders.EventBuilder()
					.setCategory("ui_action")
					.setAction("listitem_press")
					.setLabel(className + ":item" + position)
					.build());

				// Positions are offset by one, so position 1 opens the first row in mArray.
				StubData stub = mArray.get(position - 1);

				LCHApplication.instance.playVideo(getContext(), stub.getUrlVideo());
			}
		});
        mListView.setOnUpdateTask(new RefreshableListView.OnUpdateTask() {
			@Override
			public void onUpdateStart() {
			}

			@Override
			public void updateBackground() {
	    		LCHApplication.instance.mTracker.send(new HitBuilders.EventBuilder()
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
			public void updateUI() {
			}
        });

        // The footer check starts only when connected, so offline the footer keeps its layout
        // default.
        if (LCHApplication.isConnected(getContext()))
        	checkForLiveService();
    	
		// Cached feed text is used ahead of a fresh fetch, so when a cache entry exists only
		// pull-to-refresh downloads the feed again.
		String xml = MainActivity.getXmlFromCache(XMLParser.prependHost(getContext().getString(R.string.feed_services)));

		if (xml != null) {
			parseXML(xml);
		} else if (!LCHApplication.isConnected(getContext())) {
			LCHApplication.instance.dialogNoCache(getContext());
		} else {
			getXML();		
		}
    }
    
    /**
     * Posts to the services feed. The callback caches any non-empty answer before parsing it.
     */
    private void getXML() {
		final GenericAsyncTask task = new GenericAsyncTask();
		task.background = new Runnable() {
			@Override
			public void run() {
				task.result = XMLParser.getXMLFromURLPost(XMLParser.prependHost(getContext().getString(R.string.feed_services)));
			}
		};
		task.callback = new Runnable() {
			@Override
			public void run() {
				String xml = null;
				
				// A null or empty body shows a dialog chosen by connectivity. In that case xml
				// stays null and is still handed to parseXML.
				if (task.result == null || task.result.toString().length() == 0) {
					if (LCHApplication.isConnected(getContext()))
						LCHApplication.instance.dialogServerError(getContext());
					else
						LCHApplication.instance.dialogNoInternet(getContext());
				} else  {
					xml = task.result.toString();
					MainActivity.addXmlToCache(XMLParser.prependHost(getContext().getString(R.string.feed_services)), 
						xml);
				}
				
				parseXML(xml);
			}
		};
		task.execute();
		mTasks.add(task);
    }
    
    /**
     * Rebuilds the rows from the feed text. It clears all three collections, then for each service
     * uses a cached bitmap or downloads one, and hands every row to addListItem with its feed
     * index.
     */
    private void parseXML(String xml) {
		Document doc = XMLParser.getDOM(xml);

		if (doc != null) {
			mArray.clear();
			temporaryMap.clear();
			adapterList.clear();
			
			NodeList nl = doc.getElementsByTagName(TAG_SERVICE);
			listCount = nl.getLength();
			// A feed with no services has nothing to wait for, so the empty list is set now.
			if (listCount == 0)
				finishLoading();
			Element e;
			
	        for (int i = 0; i < nl.getLength(); i++) {
	        	final int index = i;
	        	
				e = (Element) nl.item(i);

				final String speaker = XMLParser.getValue(e, TAG_SPEAKER);
				final String urlVideo = XMLParser.getValue(e, TAG_URL_VIDEO);
				final String urlOutline = XMLParser.getValue(e, TAG_URL_OUTLINE);
				final String urlImage = XMLParser.prependHost(XMLParser.getValue(e, TAG_URL_IMAGE));

				//
				// Format the date
				//
				String dateString = XMLParser.getValue(e, TAG_DATE);
				// Input dates have no zone and are parsed as local time. They are shown as the
				// full month name, a two-digit day and the year, in the device locale.
				DateFormat dfIn = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
				DateFormat dfOut = new SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault());				
				String dateParsed = "";

				try {
					dateParsed = dfOut.format(dfIn.parse(dateString));
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
				
				// Upper-cases only the first character, which matters for locales whose month
				// names start in lower case. A failed parse leaves the empty string, which is kept
				// as is.
				final String date = dateParsed.isEmpty() ? dateParsed
						: dateParsed.substring(0, 1).toUpperCase() + dateParsed.substring(1);
							
				//
				// Check if the image is cached
				//
				Bitmap bitmap = MainActivity.getBitmapFromCache(urlImage);
				
				if (bitmap != null) {
					StubData service = new StubData(speaker, date, urlImage, urlOutline, urlVideo);
					service.setImage(bitmap);
					addListItem(index, service);
				} else {
					// With no cached bitmap the image is fetched. A failed download leaves result
					// null, and the row is still added with a null image, so addListItem can still
					// reach listCount.
					final GenericAsyncTask task = new GenericAsyncTask();
					task.background = new Runnable() {
						@Override
						public void run() {
							try {        
							    URL aURL = new URL(urlImage);
							    
							    InputStream is = aURL.openConnection().getInputStream();
							    task.result = BitmapFactory.decodeStream(is);
							    is.close();
							} catch (Exception e) {
							    e.printStackTrace();
							    task.result = null;
							}
						}
					};
					task.callback = new Runnable() {
						@Override
						public void run() {
							StubData service = new StubData(speaker, date, urlImage, urlOutline, urlVideo);
							Bitmap bitmap = (Bitmap) task.result;
							// The downloaded bitmap, or null after a failure, is stored under the
							// image URL before it is used.
							MainActivity.addBitmapToCache(urlImage, bitmap);
							service.setImage(bitmap);
							addListItem(index, service);
						}
					};
					task.execute();
					mTasks.add(task);
				}
			}
		} else {
			// Without a feed the list stays as it was, and only the loader ends.
			ContentContainer.instance.loaderFinish();
		}
    }
    
    //
    // We need to make sure all of the listview items download before the listview is set.
    //
    private void addListItem(int index, StubData service) {
    	//
    	// Add the download to a sparse array (so it will stay in order)
    	//
    	temporaryMap.put(index, service);
    	
    	//
    	// When all of the items are loaded, we can fill the list
    	//
    	if (temporaryMap.size() == listCount) {
    		finishLoading();
    	}
    }
    
    /**
     * Copies rows from temporaryMap in key order into mArray and adapterList. It then binds them
     * through a SimpleAdapter whose four keys map to the stub layout's views, with StubBinder set
     * as the view binder.
     */
    private void finishLoading() {
    	//
    	// Add the items, in order, to the array list and the map
    	//
    	for (int i = 0; i < temporaryMap.size(); ++i) {
    		StubData service = temporaryMap.get(i);
    		
    		mArray.add(service);

			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put(TAG_SPEAKER, service.getMainText());
			map.put(TAG_DATE, service.getSecondaryText());
			map.put(TAG_URL_IMAGE, service.getImage());
			
			// The outline entry is a pair: the link label, then the outline URL in the form
			// StubData returns for embedding.
			String[] outlineData = {getContext().getString(R.string.view_outline), service.getUrlOutlineGoogleDocsEmbedded()}; 
			map.put(TAG_URL_OUTLINE, outlineData);
			
			adapterList.add(map);
    	}
    	
		SimpleAdapter adapter = new SimpleAdapter(
				getContext(),
				adapterList,
				R.layout.stub,
				new String[]{TAG_SPEAKER, TAG_DATE, TAG_URL_IMAGE, TAG_URL_OUTLINE}, 
				new int[]{R.id.defaultStubMainTxtView, R.id.defaultStubSecondTxtView, R.id.defaultStubImage, R.id.defaultStubOutlineTxtView});

		adapter.setViewBinder(new StubBinder());

		mListView.setAdapter(adapter);
		
    	ContentContainer.instance.loaderFinish();
    }
    
    /**
     * Posts to the is-live endpoint. An empty answer shows a server error and is treated as not
     * live, so the countdown path still runs.
     */
    private void checkForLiveService() {
		final GenericAsyncTask task = new GenericAsyncTask();
		task.background = new Runnable() {
			@Override
			public void run() {
				task.result = XMLParser.getXMLFromURLPost(XMLParser.prependHost(FEED_IS_LIVE));
			}
		};
		task.callback = new Runnable() {
			@Override
			public void run() {
				boolean isLive = false;
	    		
				if (task.result == null || task.result.toString().length() == 0) {
					LCHApplication.instance.dialogServerError(MainActivity.instance);
				} else  {
					if (task.result.toString().contains(SUCCESS_STRING))
						isLive = true;
				}
				
				// TEST_LIVE forces the live footer whatever the server answers.
				if (isLive || TEST_LIVE)
					updateFooterLive();
				else 
					getNextService();
			}
		};
		task.execute();
		mTasks.add(task);
    }
    
    /**
     * Fetches the next service time. On an empty answer the whole footer is hidden.
     */
    private void getNextService() {
		final GenericAsyncTask task = new GenericAsyncTask();
		task.background = new Runnable() {
			@Override
			public void run() {
				task.result = XMLParser.getXMLFromURLPost(XMLParser.prependHost(FEED_NEXT_SERVICE));
			}
		};
		task.callback = new Runnable() {
			@Override
			public void run() {
				if (task.result == null || task.result.toString().length() == 0) {
					LCHApplication.instance.dialogServerError(MainActivity.instance);
					footer.setVisibility(View.GONE);
				} else  {
					parseServiceTimeXML(task.result.toString());
				}
			}
		};
		task.execute();
		mTasks.add(task);
    }
    
    private void parseServiceTimeXML(String xml) {
		Document doc = XMLParser.getDOM(xml);

		if (doc != null) {
			NodeList nl = doc.getElementsByTagName(TAG_NEXT_SERVICE_DATE);
			Element e;
			long diff = 0;

			e = (Element) nl.item(0);
			// The trimming below relies on a dot before the fraction and a hyphen before the
			// offset. A value with seven fraction digits followed by a negative offset keeps its
			// first three digits and the same offset.
			String dateString = XMLParser.getElementValue(e);
			
			//
			// Keep three fraction digits and the trailing offset, as the parser expects
			//
			dateString = dateString.substring(0, dateString.indexOf(".") + 4) + dateString.substring(dateString.lastIndexOf("-"), dateString.length());
			                         
			//
			// Parse the date
			//
			DateFormat dfIn = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH);
			// Defaults to now, so a failed parse gives a diff near zero. The countdown below then
			// finishes at once and switches the footer to live.
			Date nextServiceDate = new Date();
			
			try {
				nextServiceDate = dfIn.parse(dateString);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
				                         
			Calendar nextService = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			                         
			nextService.setTime(nextServiceDate);
			
			//
			// Set the countdown clock
			//
			diff = (nextService.getTimeInMillis() - System.currentTimeMillis());
			
            // Worked example: a diff of 90,061,000 ms gives 90061 s, 1501 min, 25 h and 1 day.
            // Removing whole days leaves 1 h, and removing those days and hours leaves 1 min, so
            // the display shows 01, 01, 01.
            long diffSeconds = diff / 1000L;
            long diffMinutes = diffSeconds / 60L;
            long diffHours = diffMinutes / 60L;
            long diffDays = diffHours / 24L;            

            diffHours = diffHours - (diffDays * 24L);
            diffMinutes = diffMinutes - (diffHours * 60L) - (24L * diffDays * 60L);
            
            DecimalFormat nf = new DecimalFormat("00");
                                    
            days.setText(nf.format(diffDays));
            hours.setText(nf.format(diffHours));
            minutes.setText(nf.format(diffMinutes));

    		//
    		// Reset the footer and clean up any active timers
    		//
    		footerTextContainer.setVisibility(View.VISIBLE);
			// This reset matters when coming back from the live state. The click handler and live
			// image are removed, and both timers are stopped, before a new countdown starts.
			footer.setBackgroundResource(FOOTER_IMAGE_ID);
			footer.setOnClickListener(null);
    		
			if (timerUntilLive != null)
				timerUntilLive.cancel();
    		
	    	if (timerIsLiveCheck != null) 
	    		timerIsLiveCheck.cancel();
			
            //
			// Start countdown timer
			//
			timerUntilLive = new CountDownTimer(diff, 60000) {
				// Each one-minute tick only decrements the displayed text. The clock is not
				// recomputed from the target time.
				@Override
				public void onTick(long millisUntilFinished) {
		            updateFooterText();
		        }
		    	
				@Override
		        public void onFinish() {
					// When the countdown runs out, the footer switches to live without asking the
					// server.
					updateFooterLive();
		        }
		    }.start();
		}
    }
    
    /**
     * Decrements the shown minutes by one with borrowing: 00 minutes become 59 and take one hour,
     * 00 hours become 23 and take one day, and days stop at 00. For example, 01 days, 00 hours, 00
     * minutes becomes 00, 23, 59.
     */
    private void updateFooterText() {
        DecimalFormat nf = new DecimalFormat("00");
        
        int minutes_int = Integer.parseInt(minutes.getText().toString());
        boolean changedHour = false;
        boolean changedDay = false;
        
        if (minutes_int == 0) {
        	minutes.setText(nf.format(59));
        	
        	changedHour = true;
        } else {        
        	minutes.setText(nf.format(--minutes_int));
        }
        
        if (changedHour) {
            int hours_int = Integer.parseInt(hours.getText().toString());

            if (hours_int == 0) {
            	hours.setText(nf.format(23));
            	
        		changedDay = true;
            } else {        
            	hours.setText(nf.format(--hours_int));
            }
        }

        if (changedDay) {
            int days_int = Integer.parseInt(days.getText().toString());

            if (days_int != 0) {
            	days.setText(nf.format(--days_int));
            }
        }
    }
    
    private void updateFooterLive() {
		// The stream URL is read only once per view. Later calls, such as a five-minute check that
		// still finds the service live, do nothing.
		if (liveURL == null) {
			final GenericAsyncTask task = new GenericAsyncTask();
			
			task.background = new Runnable() {
				@Override
				public void run() {
					String retString = null;
			    	URL url;
			    	
					try {
						url = new URL(LIVE_FEED_FILE_URL);
						
			    		InputStream is = url.openStream();
			    		BufferedReader dis = new BufferedReader(new InputStreamReader(is));
			    		// Only the first line of the file is used as the stream URL.
			    		retString  = dis.readLine();
				      
			    		dis.close();
			    	} catch (Exception e) { 
			    		Crashlytics.logException(e);
			    		e.printStackTrace();
			    	}
		
					task.result = retString;
				}
			};
			task.callback = new Runnable() {
				@Override
				public void run() {
					// A failed read leaves an empty URL, which the footer button then passes to
					// playVideo.
					liveURL = (task.result == null ? "" : task.result.toString());

					footer.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
				    		LCHApplication.instance.mTracker.send(new HitBuilders.EventBuilder()
								.setCategory("ui_action")
								.setAction("button_press")
								.setLabel(className + ":footer_watch_button")
								.build());

				    		LCHApplication.instance.playVideo(getContext(), liveURL);
						}
					});
							
		    		// Hiding the countdown text and swapping in the live image is undone only by
		    		// parseServiceTimeXML.
		    		footerTextContainer.setVisibility(View.GONE);
					footer.setBackgroundResource(FOOTER_IMAGE_LIVE_ID);
		            
					//
					// Periodically check to see if the service is over
					//
					setIsLiveCountdown();
				}
			};
			task.execute();
			mTasks.add(task);
		}
    }
    
    /**
     * Runs an hour-long timer that calls checkForLiveService every five minutes and restarts
     * itself when it ends. Checks continue until a not-live answer leads to parseServiceTimeXML,
     * which cancels this timer.
     */
    private void setIsLiveCountdown() {
		if (timerUntilLive != null)
			timerUntilLive.cancel();
		
    	if (timerIsLiveCheck != null) 
    		timerIsLiveCheck.cancel();

    	long timerTime = TimeUnit.MILLISECONDS.convert(1, TimeUnit.HOURS);
    	long timerTimeInterval = TimeUnit.MILLISECONDS.convert(5, TimeUnit.MINUTES);
    	
		timerIsLiveCheck = new CountDownTimer(timerTime, timerTimeInterval) {
			@Override
			public void onTick(long millisUntilFinished) {
	            checkForLiveService();
	        }
	    	
			@Override
	        public void onFinish() {
	            setIsLiveCountdown();
	        }
	    }.start();
    }
    
    /**
     * Cancels every recorded task, finished or not, then empties the list.
     */
    private void cancelTasks() {
		for (GenericAsyncTask task : mTasks)
			task.cancel(true);
		
		mTasks.clear();
    }
    
    /**
     * Cancels pending tasks and both timers, and drops the row data and the list adapter before
     * the view leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
    	cancelTasks();
    	
    	mArray.clear();
        mListView.setAdapter(null);
        mListView = null;
    	temporaryMap.clear();
    	adapterList.clear();
    	    	
		if (timerIsLiveCheck != null) {
			timerIsLiveCheck.cancel();
			timerIsLiveCheck = null;
		}

		if (timerUntilLive != null) {
			timerUntilLive.cancel();
			timerUntilLive = null;
		}	    

    	super.onDetachedFromWindow();
    }
}
