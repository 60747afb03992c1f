/*
 * Robolectric test for OLPDataSharing, which keeps key/value pairs in sync across the KeyProvider
 * content providers of apps that hold the ACCESS_SHARED_DATA permission. Fake apps are installed
 * with their own provider and database, and values are seeded before Init. Each provider is then
 * read directly to check writes, copies in both directions and deletes. Writes may land later, so
 * reads poll through valueIn.
 */
package com.solsatra.olplatform;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.util.Objects;

@RunWith(RobolectricTestRunner.class)
public class OLPDataSharingTest {

	/**
	 * The package name of each fake app is its authority without the ".KeyProvider" suffix.
	 */
	static final String OWN = "com.solsatra.android.ANMP.GloftDMHM.KeyProvider";
	static final String OTHER = "com.solsatra.othergame.KeyProvider";
	static final String FOREIGN = "com.foreign.game.KeyProvider";

	final Application app = RuntimeEnvironment.getApplication();

	/** The value of key in the provider, once it equals expected or after five seconds. */
	String valueIn(String authority, String key, String expected) throws InterruptedException {
		String value = null;
		// The query runs at least once, then up to 100 times 50 ms apart until it equals expected.
		// When expected is null, a first read that finds no row ends the loop at once.
		for (int i = 0; i == 0 || i < 100 && !Objects.equals(expected, value); i++) {
			if (i > 0)
				Thread.sleep(50);
			try (Cursor cursor = app.getContentResolver().query(Uri.parse("content://" + authority + "/key/"),
					new String[] {"value"}, "key=?", new String[] {key}, null)) {
				// No matching row gives null.
				value = cursor.moveToFirst() ? cursor.getString(0) : null;
			}
		}
		return value;
	}

	void put(String authority, String key, String value) {
		ContentValues row = new ContentValues();
		row.put("key", key);
		row.put("value", value);
		app.getContentResolver().insert(Uri.parse("content://" + authority + "/key/"), row);
	}

	/** Another app, installed with its own provider and database; the maker's hold the permission. */
	void installApp(String authority, boolean makers) {
		ProviderInfo info = new ProviderInfo();
		info.authority = authority;
		info.packageName = authority.replace(".KeyProvider", "");
		KeyProvider provider = new KeyProvider();
		// Prefixing the database file name with the authority gives each fake app its own database
		// inside the single test application.
		provider.attachInfo(new ContextWrapper(app) {
			@Override
			public File getDatabasePath(String name) {
				return super.getDatabasePath(authority + name);
			}
		}, info);
		ShadowContentResolver.registerProviderInternal(authority, provider);
		PackageInfo other = new PackageInfo();
		other.packageName = info.packageName;
		other.providers = new ProviderInfo[] {info};
		// Only a maker's app is given the permission, marked as granted, which is what lets it
		// share.
		if (makers) {
			other.requestedPermissions = new String[] {OLPDataSharing.ACCESS_SHARED_DATA};
			other.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
		}
		shadowOf(app.getPackageManager()).installPackage(other);
	}

	@Test
	public void valuesAreSharedThroughTheProviders() throws InterruptedException {
		installApp(FOREIGN, false);
		installApp(OTHER, true);
		put(OTHER, "friend", "f1");
		put(FOREIGN, "planted", "p1");
		put(OWN, "mine", "m1");
		// Values are seeded before Init, so copies found below come from existing rows.
		OLPDataSharing.Init(app, false, "KeyProvider");

		OLPDataSharing.setSharedValue("level", "7");
		// One write is expected in the own provider and in the other maker's provider.
		assertEquals("7", valueIn(OWN, "level", "7"));
		assertEquals("7", valueIn(OTHER, "level", "7"));
		// an app without the permission neither receives nor gives values
		assertNull(valueIn(FOREIGN, "level", null));
		// A missing value reads as an empty string, not null, and the foreign app's row is never
		// used.
		assertEquals("", OLPDataSharing.getSharedValue("planted"));

		// found only in the other app: copied into the own provider
		assertEquals("f1", OLPDataSharing.getSharedValue("friend"));
		assertEquals("f1", valueIn(OWN, "friend", "f1"));
		// found only in the own provider: copied into the other app's
		assertEquals("m1", OLPDataSharing.getSharedValue("mine"));
		assertEquals("m1", valueIn(OTHER, "mine", "m1"));

		assertTrue(OLPDataSharing.isSharedValue("friend"));
		assertFalse(OLPDataSharing.isSharedValue("missing"));

		// A delete is expected to remove the key from both shared providers.
		OLPDataSharing.deleteSharedValue("level");
		assertNull(valueIn(OWN, "level", null));
		assertNull(valueIn(OTHER, "level", null));
		assertEquals("", OLPDataSharing.getSharedValue("level"));
	}
}
