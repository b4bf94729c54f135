// Stand-in for the crash-report service (not rebuilt): a reported exception is only logged.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

	public static void logException(Throwable throwable) {
		Log.w("Crashlytics", "reported", throwable);
	}
}
