/*
 * Simulates losing and regaining Wi-Fi through the shadow ConnectivityManager and checks how the
 * content container and ConnectivityReceiver react. With no network, Settings fails without
 * marking the page and leaves the receiver in its default state. Services, which has no cache
 * behind it, shows the no-internet mark and enables the receiver. A connectivity broadcast then
 * reloads the Services list, hides the mark and disables the receiver again.
 */
package cyvobex.android.phone.LCHApp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

public class OfflineTest extends AppTestCase {

	@Test
	public void noCacheOfflineMarksThePageAndANetworkReloadsIt() throws Exception {
		MainActivity main = startMain();
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		PackageManager pm = main.getPackageManager();
		ComponentName receiver = new ComponentName(main, ConnectivityReceiver.class);
		NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setActiveNetworkInfo(down);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, down);
		// Null info for the mobile type means no network type reports a connection.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);

		// A failed action leaves the loaded page as it is.
		click(Navigation.instance, R.id.navSettingsBtn);
		assertEquals(main.getString(R.string.error_no_internet), dialogMessage());
		assertEquals(View.INVISIBLE, ContentContainer.instance.noInternet.getVisibility());
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, pm.getComponentEnabledSetting(receiver));

		// Services has no cached feed, so its failure gives the no-cache message, marks the page
		// and enables the receiver.
		click(Navigation.instance, R.id.navServicesBtn);
		assertEquals(main.getString(R.string.error_no_cache), dialogMessage());
		assertEquals(View.VISIBLE, ContentContainer.instance.noInternet.getVisibility());
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(receiver));

		NetworkInfo up = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// Both the active network and the Wi-Fi entry are set to connected before the broadcast,
		// so the receiver sees a connection when it runs.
		shadowOf(cm).setActiveNetworkInfo(up);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, up);
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

		waitFor(() -> page(Services.class).mListView.getAdapter() != null);
		assertEquals(4, page(Services.class).mListView.getAdapter().getCount());
		assertEquals(View.INVISIBLE, ContentContainer.instance.noInternet.getVisibility());
		// After the reload the receiver is switched off explicitly, not just returned to its
		// default state.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(receiver));
	}
}
