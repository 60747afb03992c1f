/*
 * Robolectric tests for DeviceInfo. They set up the locale, build fields, SIM operator and
 * manifest metadata before init, then check the strings and lookups DeviceInfo returns. A second
 * test checks the asynchronous ad identifier refresh and its report to an observer.
 */
package com.solsatra.tracking.devicePlugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

	final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void deviceStringsLocaleSimAndMetadata() {
		// The fr-rCA qualifier gives language fr and country CA.
		RuntimeEnvironment.setQualifiers("fr-rCA");
		ShadowBuild.setManufacturer("Maker");
		ShadowBuild.setModel("X1");
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("20801");
		Bundle metaData = new Bundle();
		metaData.putInt("build_number", 42);
		metaData.putString("store", "main");
		// The metadata is put on the package's application info before init, so DeviceInfo reads
		// it from there.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = metaData;
		DeviceInfo.init(activity);

		assertTrue(DeviceInfo.isInitialized());
		// Only the manufacturer is lowercased: "Maker" and "X1" give "maker_X1".
		assertEquals("maker_X1", DeviceInfo.getModel());
		assertEquals("CA", DeviceInfo.getCountry());
		assertEquals("fr", DeviceInfo.getLanguage());
		assertEquals("20801", DeviceInfo.getSimOperator());
		// Missing keys give the passed default for integers and null for strings.
		assertEquals(42, DeviceInfo.getIntegerMetadata("build_number", -1));
		assertEquals(-1, DeviceInfo.getIntegerMetadata("missing", -1));
		assertEquals("main", DeviceInfo.getStringMetadata("store"));
		assertNull(DeviceInfo.getStringMetadata("missing"));
		// no cpufreq file on this host: the read fails and gives 0
		assertEquals(0, DeviceInfo.getCpuMaxFrequency(99));
	}

	@Test
	public void adIdentifierRefreshReportsToObserver() throws InterruptedException {
		DeviceInfo.init(activity);
		List<String> seen = new ArrayList<>();
		// The refresh runs in the background; right after the call, the permission status is still
		// Undefined.
		DeviceInfo.refreshAdIdentifier((status, id) -> seen.add(status + " '" + id + "'"));
		assertEquals(PermissionStatus.Undefined, DeviceInfo.getAdIdentifierPermissionStatus());
		// Polls up to 200 times, 10 ms apart, idling the main looper each time so a callback
		// posted there can run.
		for (int i = 0; i < 200 && seen.isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// no Play services on this host: the lookup fails, the id stays empty
		assertEquals(List.of("Undefined ''"), seen);
		assertEquals(PermissionStatus.Undefined, DeviceInfo.getAdIdentifierPermissionStatus());
	}
}
