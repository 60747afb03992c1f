/*
 * Robolectric tests for the AndroidDevice helpers against a real activity. They cover the storage
 * permission round trip through RequestPermissionActivity, display metrics from the shadow
 * display, saving a base64 screenshot to the DCIM folder with a media scan broadcast, and turning
 * a JSON event into a calendar insert intent. Results that go back to the ad SDK are read from the
 * log through WebViewCallbacksTest.lastAdSdkLog.
 */
package com.solsatra.glads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.CalendarContract;
import android.util.Base64;

import com.solsatra.adssdk.AdsSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplay;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AndroidDeviceTest {

	Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdsSDK.Initialize(activity, true);
	}

	@Test
	public void storagePermissionCheckedAndRequested() {
		// The fresh Robolectric application grants nothing, so the check starts out false.
		assertFalse(AndroidDevice.HasStoragePermission());
		AndroidDevice.RequestStoragePermission();
		// RequestStoragePermission is expected to start RequestPermissionActivity from the current
		// activity, not to ask for the permission directly.
		Intent request = shadowOf(activity).getNextStartedActivity();
		assertEquals(RequestPermissionActivity.class.getName(), request.getComponent().getClassName());

		ActivityController<RequestPermissionActivity> controller = Robolectric.buildActivity(RequestPermissionActivity.class, request).setup();
		RequestPermissionActivity asking = controller.get();
		// The started activity asks for exactly one permission, WRITE_EXTERNAL_STORAGE.
		assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, shadowOf(asking).getLastRequestedPermission().requestedPermissions);
		// A result with request code 1 leaves the activity open, even though its result array
		// reports a grant.
		asking.onRequestPermissionsResult(1, new String[0], new int[] {PackageManager.PERMISSION_GRANTED});
		assertFalse(asking.isFinishing());
		// The grant has to be made in the shadow application too, or HasStoragePermission below
		// would still see it as denied.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Request code 701 is the one the activity finishes on.
		asking.onRequestPermissionsResult(701, new String[0], new int[] {PackageManager.PERMISSION_GRANTED});
		assertTrue(asking.isFinishing());
		// The response line is checked only after destroy, which is when the test expects it to be
		// logged.
		controller.destroy();
		assertEquals("nativeRequestPermissionResponse true", WebViewCallbacksTest.lastAdSdkLog());
		assertTrue(AndroidDevice.HasStoragePermission());
	}

	@Test
	public void displayScales() {
		ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
		display.setDensityDpi(320);
		display.setXdpi(400f);
		display.setYdpi(420f);
		// At 320 dpi the logical density is 320 / 160 = 2, and the DIP scale factor is expected to
		// be its reciprocal, 0.5; the x and y dpi are passed through unchanged.
		assertEquals(0.5f, AndroidDevice.GetDIPScaleFactor(), 0f);
		assertEquals(2f, AndroidDevice.GetLogicalDensity(), 0f);
		assertEquals(400f, AndroidDevice.GetScreenXDPI(), 0f);
		assertEquals(420f, AndroidDevice.GetScreenYDPI(), 0f);
	}

	@Test
	public void screenshotSavedAndScanned() throws Exception {
		// Flag 0 is Base64.DEFAULT; the four bytes must be written back decoded and unchanged.
		AndroidDevice.SaveScreenshot(Base64.encodeToString(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, 0));
		File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).listFiles();
		assertEquals(1, saved.length);
		// The file name is GLCode_ followed by digits and .png, and it is the only file in DCIM.
		assertTrue(saved[0].getName().matches("GLCode_\\d+\\.png"));
		assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Files.readAllBytes(saved[0].toPath()));
		// The first broadcast must be a media scan whose data path is the saved file.
		Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(saved[0].getPath(), scan.getData().getPath());
	}

	@Test
	public void calendarEventFromJson() {
		// Times use the form year-month-day-hour:minute, so 10:30 to 11:00 is 30 minutes.
		String event = "{\"begintime\":\"2027-01-02-10:30\",\"endtime\":\"2027-01-02-11:00\",\"title\":\"Raid\",\"location\":\"Online\",\"description\":\"Guild raid\"}";
		// A trailing colon after the JSON is still expected to be accepted.
		assertTrue(AndroidDevice.AddCalendarEvent(event + ":"));
		Intent insert = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals(CalendarContract.Events.CONTENT_URI, insert.getData());
		assertEquals("Raid", insert.getStringExtra(CalendarContract.Events.TITLE));
		assertEquals("Online", insert.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
		// 30 minutes is 30 * 60 * 1000 = 1,800,000 ms between the end and begin extras.
		assertEquals(30 * 60 * 1000L, insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0) - insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));

		// Truncated JSON and a begin time not in the expected form both make the call return
		// false.
		assertFalse(AndroidDevice.AddCalendarEvent("{\"title\":"));
		assertFalse(AndroidDevice.AddCalendarEvent("{\"begintime\":\"tomorrow\"}"));
	}
}
