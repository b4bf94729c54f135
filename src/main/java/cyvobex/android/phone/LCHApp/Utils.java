package cyvobex.android.phone.LCHApp;

import java.util.Calendar;
import java.util.Date;

public class Utils {

	/**
	 * The latest midnight or noon that has passed: feeds fetched before it are stale.
	 */
	public static Date twiceDailyCacheDate() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY) < 12 ? 0 : 12);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}
}
