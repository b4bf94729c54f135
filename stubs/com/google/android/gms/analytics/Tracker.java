// Stand-in for the analytics service's tracker (not rebuilt): each hit is logged, with the screen
// name set last, and goes nowhere else.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

	private final String mTrackingId;
	private String mScreenName;

	Tracker(String trackingId) {
		mTrackingId = trackingId;
	}

	public void setScreenName(String screenName) {
		mScreenName = screenName;
	}

	public void send(Map<String, String> hit) {
		Log.d("Analytics", mTrackingId + " " + mScreenName + " " + hit);
	}
}
