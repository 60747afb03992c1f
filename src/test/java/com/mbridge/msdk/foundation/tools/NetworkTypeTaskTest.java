/*
 * Checks that NetworkTypeTask.run stores a code for the active network in the static
 * SameDiTool.networkType, and that turning off SdkSwitches.networkInfoEnabled changes what is
 * stored.
 */
package com.mbridge.msdk.foundation.tools;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.mbridge.msdk.foundation.same.SdkSwitches;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkTypeTaskTest {

	final Context context = RuntimeEnvironment.getApplication();

	/**
	 * A negative type stands for no active network (null NetworkInfo); any other value becomes a
	 * connected network of that type.
	 */
	int networkTypeFor(int connectionType) {
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(connectionType < 0 ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, connectionType, 0, true, NetworkInfo.State.CONNECTED));
		new NetworkTypeTask(context).run();
		return SameDiTool.networkType;
	}

	@Test
	public void storesTheActiveNetworkType() {
		// With LTE set as the telephony type, a mobile connection reads as 4.
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		// Wi-Fi gives 9, no network gives 0 and mobile gives 4.
		assertEquals(9, networkTypeFor(ConnectivityManager.TYPE_WIFI));
		assertEquals(0, networkTypeFor(-1));
		assertEquals(4, networkTypeFor(ConnectivityManager.TYPE_MOBILE));

		// With the switch off, a Wi-Fi network yields 4, as mobile did; finally turns the static
		// switch back on so later tests see it enabled.
		SdkSwitches.networkInfoEnabled = false;
		try {
			assertEquals(4, networkTypeFor(ConnectivityManager.TYPE_WIFI));
		} finally {
			SdkSwitches.networkInfoEnabled = true;
		}
	}
}
