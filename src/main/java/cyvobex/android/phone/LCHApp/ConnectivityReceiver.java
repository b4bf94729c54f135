/*
 * Reacts to a connectivity broadcast by checking whether Wi-Fi or mobile data is connected. Once
 * either is, it reloads the shared content container and disables this receiver through the
 * package manager, so later broadcasts are not delivered until setEnabledState is called again
 * with an enabled state.
 */
package cyvobex.android.phone.LCHApp;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityReceiver extends BroadcastReceiver {

	static final int TYPE_NONE = -1;

	@Override
	public void onReceive(Context context, Intent intent) {
		int connectionType = TYPE_NONE;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (info != null) {
			if (info.isConnected()) {
				connectionType = ConnectivityManager.TYPE_WIFI;
			}
		}
		info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (info != null) {
			if (info.isConnected()) {
				// When both networks are up, the mobile type overwrites Wi-Fi; afterwards only the
				// difference from TYPE_NONE matters.
				connectionType = ConnectivityManager.TYPE_MOBILE;
			}
		}
		if (connectionType != TYPE_NONE) {
			if (ContentContainer.instance != null) {
				ContentContainer.instance.reload();
			}
			setEnabledState(context, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
		}
	}
	
	public static void setEnabledState(Context context, int enabledState) {
		ComponentName receiver = new ComponentName(context, ConnectivityReceiver.class);
		PackageManager pm = context.getPackageManager();
		// DONT_KILL_APP changes the component state without the system stopping the app's process.
		pm.setComponentEnabledSetting(receiver, enabledState, PackageManager.DONT_KILL_APP);
	}
}
