/*
 * Robolectric tests for Utils, covering the mapping from orientation codes to activity
 * orientations, the restore of the saved orientation, and running work on the main thread from a
 * worker, both blocking and posted.
 */
package com.solsatra.glads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import com.solsatra.adssdk.AdsSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void orientationAppliedAndRestored() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdsSDK.Initialize(activity, true);
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		// Setting -1 lets the first applyOrientation save the current reverse portrait value;
		// after four applies, reset still returns to it.
		Utils.savedOrientation = -1;
		// Code 1 gives sensor portrait, 2 gives sensor landscape, and 0 or any unknown code such
		// as 9 gives full sensor.
		Utils.applyOrientation(1);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
		Utils.applyOrientation(2);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
		Utils.applyOrientation(0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, activity.getRequestedOrientation());
		Utils.applyOrientation(9);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, activity.getRequestedOrientation());
		Utils.resetOrientation();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, activity.getRequestedOrientation());
	}

	@Test
	public void backgroundWorkRunsOnTheMainThread() throws InterruptedException {
		AdsSDK.Initialize(Robolectric.buildActivity(Activity.class).setup().get(), true);
		List<String> ran = new ArrayList<>();
		Thread worker = new Thread(() -> {
			// The worker blocks here until the main thread has run the task, so "wait" is added
			// before "returned".
			Utils.runOnMainThreadAndWait(() -> ran.add("wait " + (Looper.myLooper() == Looper.getMainLooper())));
			ran.add("returned");
			Utils.runOnMainThread(() -> ran.add("post " + (Looper.myLooper() == Looper.getMainLooper())));
		});
		worker.start();
		// The Robolectric main looper runs nothing on its own, so it is idled every 5 ms while the
		// worker lives; without this the blocking call would never return.
		while (worker.isAlive()) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		// runOnMainThread only posts its task, so one more idle is needed to run it after the
		// worker ends.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("wait true", "returned", "post true"), ran);
		assertTrue(Utils.getTime() > 0);
	}
}
