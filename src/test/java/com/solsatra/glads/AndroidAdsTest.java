/*
 * Robolectric tests that drive the ad bridge from a real activity and check the messages it writes
 * to the log, read back through ShadowLog by tag. One test changes the music stream volume and
 * expects the ads object with id 11 to report it until Release. The other starts analytics twice
 * and opens a display session and a video session, then checks the whole OMID log sequence. setUp
 * initializes AdsSDK, resets the shared analytics flag and clears the log last, so setup messages
 * are never counted.
 */
package com.solsatra.glads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;

import com.solsatra.adssdk.AdsSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AndroidAdsTest {

	Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdsSDK.Initialize(activity, true);
		OmSDK.s_analyticsStarted.set(false); // a fresh start of the game
		ShadowLog.clear();
	}

	/**
	 * Keeps only the message text of each entry for the tag, in logging order.
	 */
	static List<String> logs(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
	}

	/**
	 * Notifying the Settings.System URI is what lets an observer registered there react, and
	 * idling the main looper runs its callback before the assertions look at the log.
	 */
	void volumeChangesTo(int volume) {
		((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		activity.getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void volumeChangesReachAdSdkUntilRelease() {
		AndroidAds ads = new AndroidAds(11);
		volumeChangesTo(4);
		volumeChangesTo(4);
		// The first entry comes from activation; the second change to the same volume 4 is
		// expected to add no second NativeOnVolumeChanged line.
		assertEquals(List.of("NativeOnSDKActivated true", "NativeOnVolumeChanged 11"), logs("GLAdsSDK"));
		ads.Release();
		volumeChangesTo(6);
		// After Release, the change to 6 must log nothing, so the count stays at the two entries
		// above.
		assertEquals(2, logs("GLAdsSDK").size());
	}

	@Test
	public void omSdkActivatesOnceAndTracksSessions() {
		OmSDK.StartAnalytics();
		OmSDK.StartAnalytics();
		AndroidWebView wrapper = new AndroidWebView(12);
		OmSDK display = new OmSDK(12);
		display.Init(false);
		display.OnCreateWebView(wrapper);
		display.OnStartTracking(wrapper);
		display.StopTracking();
		OmSDK video = new OmSDK(12);
		video.Init(true);
		video.OnCreateWebView(wrapper);
		video.OnStartTracking(wrapper);

		List<String> om = logs("OMID");
		assertTrue(om.get(0).startsWith("activated"));
		assertEquals("partner Solsatra version 1.0.0-stub", om.get(1));
		assertEquals("session HTML_DISPLAY BEGIN_TO_RENDER impression owner NATIVE media events owner NONE for partner Solsatra", om.get(2));
		// Entries 3 and 9 sit between each session line and its events and are left unchecked; the
		// second StartAnalytics must add no entries, or these indices would shift.
		assertEquals(List.of("start", "loaded", "impression", "finish"), om.subList(4, 8));
		assertEquals("session DEFINED_BY_JAVASCRIPT DEFINED_BY_JAVASCRIPT impression owner JAVASCRIPT media events owner JAVASCRIPT for partner Solsatra", om.get(8));
		assertEquals(List.of("start", "loaded"), om.subList(10, 12));
		assertEquals(12, om.size());
	}
}
