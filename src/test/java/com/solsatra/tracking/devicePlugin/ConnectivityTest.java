/*
 * Robolectric test for Connectivity, which watches connectivity broadcasts and sends a status for
 * the active network to an observer. It checks the status before init, the transport priority on
 * each change, the no-connection case and that stop ends the reports.
 */
package com.solsatra.tracking.devicePlugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityTest {

	/**
	 * The fields are built per test instance, so each test gets its own activity and list.
	 */
	final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	final ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
	final List<Connectivity.Status> seen = new ArrayList<>();

	/**
	 * Sets new capabilities with the given transports on the active network, broadcasts the
	 * connectivity change and idles the main looper so the receiver runs before returning.
	 */
	void changeTo(int... transports) {
		NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
		for (int transport : transports)
			shadowOf(capabilities).addTransportType(transport);
		shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void statusSentToObserverOnEachChange() {
		// Before init the status is Unknown.
		assertEquals(Connectivity.Status.Unknown, Connectivity.getConnectivityStatus());
		Connectivity.init(activity);
		Connectivity.start(seen::add);

		// Expected priority is Wifi, then Ethernet, then Bluetooth, then Cellular; for example,
		// cellular with wifi gives Wifi, and cellular with bluetooth gives Bluetooth. Wi-Fi Aware
		// counts as Wifi, and no transport gives Unknown.
		changeTo(NetworkCapabilities.TRANSPORT_CELLULAR, NetworkCapabilities.TRANSPORT_WIFI);
		changeTo(NetworkCapabilities.TRANSPORT_BLUETOOTH, NetworkCapabilities.TRANSPORT_ETHERNET);
		changeTo(NetworkCapabilities.TRANSPORT_CELLULAR, NetworkCapabilities.TRANSPORT_BLUETOOTH);
		changeTo(NetworkCapabilities.TRANSPORT_CELLULAR);
		changeTo(NetworkCapabilities.TRANSPORT_WIFI_AWARE);
		changeTo();
		// With no active network info the status becomes NoConnection, the seventh report.
		shadowOf(manager).setActiveNetworkInfo(null);
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(Connectivity.Status.Wifi, Connectivity.Status.Ethernet, Connectivity.Status.Bluetooth,
				Connectivity.Status.Cellular, Connectivity.Status.Wifi, Connectivity.Status.Unknown,
				Connectivity.Status.NoConnection), seen);

		// After stop, a further broadcast must add nothing, so seven reports remain.
		Connectivity.stop();
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(7, seen.size());
	}
}
