/*
 * Callback contract with a single no-argument update notification.
 */
package cyvobex.android.phone.LCHApp;

public interface Observer {
	void update();
}
