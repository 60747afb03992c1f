/*
 * Tests AdsSDK's static state: the layout that Initialize attaches and hands on, load, show and
 * hide through the native SDK with results relayed to one Listener, the consent-string lookup, and
 * the Unity hack on surface views. The parent view and listener are static and shared across
 * tests, so each test initialises AdsSDK or sets the listener itself.
 */
package com.solsatra.adssdk;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.solsatra.cmp.CMPSDK;
import com.solsatra.glads.AndroidWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsSDKTest {

	/**
	 * Records each callback as one string of its name, type, space and extra value, in arrival
	 * order.
	 */
	static class Recorder implements Listener {
		final List<String> seen = new ArrayList<>();
		public void AdLoadFailed(int type, String space, int reason) { seen.add("loadFailed " + type + " " + space + " " + reason); }
		public void AdWasLoaded(int type, String space) { seen.add("loaded " + type + " " + space); }
		public void AdShowFailed(int type, String space, int reason) { seen.add("showFailed " + type + " " + space + " " + reason); }
		public void AdWillShow(int type, String space) { seen.add("willShow " + type + " " + space); }
		public void AdWasClosed(int type, String space) { seen.add("closed " + type + " " + space); }
		public void AdRewarded(int type, String space, String reward) { seen.add("rewarded " + type + " " + space + " " + reward); }
		public void AdClicked(int type, String space) { seen.add("clicked " + type + " " + space); }
	}

	final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	final Recorder recorder = new Recorder();

	/**
	 * Together these three calls make native results reach recorder; the load and show tests
	 * depend on them.
	 */
	void initializeWithListener() {
		AdsSDK.Initialize(activity, true);
		AdsSDK.SetListener(recorder);
		AdsSDK.RegisterNativeListener();
	}

	@Test
	public void initializeAddsFullScreenLayoutAndHandsItOn() {
		AdsSDK.Initialize(activity);

		RelativeLayout layout = AdsSDK.s_parentView;
		assertNotNull(layout);
		assertSame(activity.findViewById(android.R.id.content), layout.getParent());
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, layout.getLayoutParams().width);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, layout.getLayoutParams().height);
		assertSame(layout, CMPSDK.GetParentView());
		assertSame(activity, CMPSDK.GetActivity());
		// glads Utils got the activity and the layout: a glads web view lands in that layout
		assertEquals(AudioManager.STREAM_MUSIC, activity.getVolumeControlStream());
		// A new glads web view is parented to the same layout that AdsSDK created.
		assertSame(layout, new AndroidWebView(1).GetWebView().getParent());
	}

	@Test
	public void loadAdReachesNativeSdkAndReportsLoaded() {
		initializeWithListener();
		// Incentivized reports as type 2, and loaded state is kept per type and space, so
		// Interstitial under the same space stays false.
		AdsSDK.LoadAd(Types.AdType.Incentivized, "load-space");
		assertTrue(AdsSDK.IsAdLoaded(Types.AdType.Incentivized, "load-space"));
		assertFalse(AdsSDK.IsAdLoaded(Types.AdType.Interstitial, "load-space"));
		assertEquals(List.of("loaded 2 load-space"), recorder.seen);
	}

	@Test
	public void showAndHideReportWillShowShowFailedAndClosed() {
		initializeWithListener();
		AdsSDK.LoadAd(Types.AdType.Interstitial, "show-space");
		// The first show consumes the loaded ad, giving willShow; the second finds none and
		// reports No_Ad_Available.
		AdsSDK.ShowLoadedAd(Types.AdType.Interstitial, "show-space");
		assertFalse(AdsSDK.IsAdLoaded(Types.AdType.Interstitial, "show-space"));
		AdsSDK.ShowLoadedAd(Types.AdType.Interstitial, "show-space");
		AdsSDK.HideAd(Types.AdType.Interstitial);
		// After the first hide has closed the ad, the second hide reports nothing.
		AdsSDK.HideAd(Types.AdType.Interstitial);
		assertEquals(List.of("loaded 1 show-space", "willShow 1 show-space",
				"showFailed 1 show-space " + Types.AdShowFailedReason.No_Ad_Available, "closed 1 show-space"), recorder.seen);
	}

	@Test
	public void eventsAreRelayedToTheOneListener() {
		Recorder replaced = new Recorder();
		// Setting a listener replaces the previous one, so replaced must record nothing.
		AdsSDK.SetListener(replaced);
		AdsSDK.SetListener(recorder);
		AdsSDK.AdWasLoaded(1, "s");
		AdsSDK.AdLoadFailed(1, "s", 2);
		AdsSDK.AdWillShow(2, "s");
		AdsSDK.AdShowFailed(2, "s", 5);
		AdsSDK.AdWasClosed(2, "s");
		AdsSDK.AdRewarded(2, "s", "gems");
		AdsSDK.AdClicked(1, "s");
		assertEquals(List.of("loaded 1 s", "loadFailed 1 s 2", "willShow 2 s", "showFailed 2 s 5", "closed 2 s",
				"rewarded 2 s gems", "clicked 1 s"), recorder.seen);
		assertTrue(replaced.seen.isEmpty());

		// The test passes only if AdClicked neither rethrows the listener's exception nor fails
		// when the listener is null.
		AdsSDK.SetListener(new Recorder() {
			public void AdClicked(int type, String space) { throw new IllegalStateException(); }
		});
		AdsSDK.AdClicked(1, "s");
		AdsSDK.SetListener(null);
		AdsSDK.AdClicked(1, "s");
	}

	@Test
	public void consentStringFromDefaultPreferences() throws Exception {
		AdsSDK.Initialize(activity, true);
		// The private method is reached through reflection.
		Method consent = AdsSDK.class.getDeclaredMethod("GetIABConsentString"); // called by the native ad SDK
		consent.setAccessible(true);
		// With nothing stored it returns "", then the IABConsent_ConsentString value, and once
		// IABTCF_TCString is set that value wins.
		assertEquals("", consent.invoke(null));
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		prefs.edit().putString("IABConsent_ConsentString", "v1").commit();
		assertEquals("v1", consent.invoke(null));
		prefs.edit().putString("IABTCF_TCString", "tcf2").commit();
		assertEquals("tcf2", consent.invoke(null));
	}

	/**
	 * Records the last value passed to setZOrderOnTop; it starts at true so that a false proves
	 * the call was made.
	 */
	static class Surface extends SurfaceView {
		Boolean onTop = true;
		Surface(Context context) { super(context); }
		@Override public void setZOrderOnTop(boolean onTop) { this.onTop = onTop; super.setZOrderOnTop(onTop); }
	}

	@Test
	public void unityHackMovesEverySurfaceViewOffTop() {
		// One surface sits nested in the game's own content and one directly in AdsSDK's layout,
		// so the hack must walk both trees.
		FrameLayout game = new FrameLayout(activity);
		Surface nested = new Surface(activity);
		game.addView(nested);
		activity.addContentView(game, new ViewGroup.LayoutParams(10, 10));
		AdsSDK.Initialize(activity, true);
		Surface direct = new Surface(activity);
		AdsSDK.s_parentView.addView(direct);
		AdsSDK.ApplyUnityHack();
		assertEquals(List.of(false, false), List.of(nested.onTop, direct.onTop));

		// After resetting both flags, CMPSDK's hack is checked for the same effect.
		nested.onTop = direct.onTop = true;
		CMPSDK.ApplyUnityHack();
		assertEquals(List.of(false, false), List.of(nested.onTop, direct.onTop));
	}
}
