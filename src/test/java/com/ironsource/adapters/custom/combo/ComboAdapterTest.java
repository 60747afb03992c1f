/*
 * Checks the Combo adapter's interstitial and rewarded video units against AdsSDK. Each test loads
 * and shows through the adapter, then calls AdsSDK's static event methods as the native SDK would,
 * and compares the ordered strings that Events records. setUp must initialise AdsSDK and run the
 * adapter init before any unit is used. The tests show events routed by ad type and instance id to
 * the listener loaded for that pair, and AdsSDK reasons mapped to the adapter's error types and
 * codes.
 */
package com.ironsource.adapters.custom.combo;

import static org.junit.Assert.*;

import android.app.Activity;

import com.ironsource.mediationsdk.adunit.adapter.internal.listener.AdapterAdListener;
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener;
import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener;
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;
import com.ironsource.mediationsdk.model.NetworkSettings;
import com.solsatra.adssdk.AdsSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ComboAdapterTest {

	/** Plays the mediation SDK's listener for both ad units. */
	static class Events implements InterstitialAdListener, RewardedVideoAdListener, NetworkInitializationListener {
		/**
		 * The order of entries is what the tests assert; onInitFailed, onAdVisible, onAdStarted
		 * and onAdEnded add nothing, so they never appear in an expected list.
		 */
		final List<String> seen = new ArrayList<>();
		public void onInitSuccess() { seen.add("init"); }
		public void onInitFailed(int code, String message) {}
		public void onAdLoadSuccess() { seen.add("loaded"); }
		public void onAdLoadFailed(AdapterErrorType type, int code, String message) { seen.add("loadFailed " + type + " " + code); }
		public void onAdOpened() { seen.add("opened"); }
		public void onAdClicked() { seen.add("clicked"); }
		public void onAdClosed() { seen.add("closed"); }
		public void onAdShowFailed(int code, String message) { seen.add("showFailed " + code); }
		public void onAdShowSuccess() { seen.add("shown"); }
		public void onAdVisible() {}
		public void onAdStarted() {}
		public void onAdEnded() {}
		public void onAdRewarded() { seen.add("rewarded"); }
	}

	final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	final NetworkSettings settings = new NetworkSettings("Combo");

	/**
	 * A null id leaves the key out entirely, which differs from the empty id the missing-id test
	 * also uses.
	 */
	static AdData adData(String instanceId) {
		Map<String, Object> configuration = new HashMap<>();
		if (instanceId != null)
			configuration.put("instance_id", instanceId);
		return new AdData(null, configuration, new HashMap<>());
	}

	@Before
	public void setUp() {
		// AdsSDK is initialised first; the assert below shows the adapter reporting success before
		// init returns.
		AdsSDK.Initialize(activity, true);
		Events init = new Events();
		new ComboCustomAdapter().init(adData(null), activity, init);
		assertEquals(List.of("init"), init.seen);
	}

	@Test
	public void interstitialLoadsShowsAndCloses() {
		ComboCustomInterstitial interstitial = new ComboCustomInterstitial(settings);
		Events events = new Events();
		AdData data = adData("inter-1");
		// Availability is false before the load, true after it, and false again after the show,
		// since a shown ad is consumed.
		assertFalse(interstitial.isAdAvailable(data));
		interstitial.loadAd(data, activity, (AdapterAdListener) events);
		assertTrue(interstitial.isAdAvailable(data));
		interstitial.showAd(data, (AdapterAdListener) events);
		assertFalse(interstitial.isAdAvailable(data));
		// Type 1 with instance "inter-1" matches the loaded interstitial, so the click and then
		// the close reach events.
		AdsSDK.AdClicked(1, "inter-1");
		AdsSDK.HideAd(1);
		// Nothing is loaded any more, so this show fails with 1039.
		interstitial.showAd(data, events);
		assertEquals(List.of("loaded", "opened", "shown", "clicked", "closed", "showFailed 1039"), events.seen);
	}

	@Test
	public void rewardedVideoLoadsShowsRewardsAndCloses() {
		ComboCustomRewardedVideo rewarded = new ComboCustomRewardedVideo(settings);
		Events events = new Events();
		AdData data = adData("rv-1");
		rewarded.loadAd(data, activity, (AdapterAdListener) events);
		assertTrue(rewarded.isAdAvailable(data));
		rewarded.showAd(data, (AdapterAdListener) events);
		// The reward arrives in the order it is sent, before the click and the close; type 2 is
		// the rewarded unit.
		AdsSDK.AdRewarded(2, "rv-1", "coins");
		AdsSDK.AdClicked(2, "rv-1");
		AdsSDK.HideAd(2);
		assertEquals(List.of("loaded", "opened", "shown", "rewarded", "clicked", "closed"), events.seen);
	}

	@Test
	public void eventsReachTheListenerOfTheirOwnInstanceWithMappedErrors() {
		Events first = new Events();
		Events second = new Events();
		Events video = new Events();
		// "a" is loaded both as an interstitial and as a rewarded video, so only the type tells
		// their events apart.
		new ComboCustomInterstitial(settings).loadAd(adData("a"), activity, (InterstitialAdListener) first);
		new ComboCustomInterstitial(settings).loadAd(adData("b"), activity, (InterstitialAdListener) second);
		new ComboCustomRewardedVideo(settings).loadAd(adData("a"), activity, (RewardedVideoAdListener) video);

		// Reason 2 maps to NO_FILL 1158, and reasons 1 and 0 both map to INTERNAL 1039.
		AdsSDK.AdLoadFailed(1, "a", 2);
		AdsSDK.AdLoadFailed(1, "b", 1);
		AdsSDK.AdLoadFailed(2, "a", 0);
		AdsSDK.AdShowFailed(1, "b", 3);
		// The interstitial listener has no reward callback, so first records nothing for this.
		AdsSDK.AdRewarded(1, "a", "coins");
		// No instance "unknown" was loaded, so the close reaches no listener.
		AdsSDK.AdWasClosed(2, "unknown");

		assertEquals(List.of("loaded", "loadFailed ADAPTER_ERROR_TYPE_NO_FILL 1158"), first.seen);
		assertEquals(List.of("loaded", "loadFailed ADAPTER_ERROR_TYPE_INTERNAL 1039", "showFailed 1039"), second.seen);
		assertEquals(List.of("loaded", "loadFailed ADAPTER_ERROR_TYPE_INTERNAL 1039"), video.seen);
	}

	@Test
	public void missingInstanceIdFailsWithoutCallingAdsSdk() {
		Events events = new Events();
		ComboCustomInterstitial interstitial = new ComboCustomInterstitial(settings);
		// A null or empty id fails load and show of both units at once with 1039, and the check
		// below shows AdsSDK holds no ad for an empty space.
		interstitial.loadAd(adData(null), activity, (InterstitialAdListener) events);
		interstitial.showAd(adData(""), (InterstitialAdListener) events);
		ComboCustomRewardedVideo rewarded = new ComboCustomRewardedVideo(settings);
		rewarded.loadAd(adData(""), activity, (RewardedVideoAdListener) events);
		rewarded.showAd(adData(null), (RewardedVideoAdListener) events);
		assertFalse(interstitial.isAdAvailable(adData(null)));
		assertFalse(AdsSDK.IsAdLoaded(1, "") || AdsSDK.IsAdLoaded(2, ""));
		assertEquals(List.of("loadFailed ADAPTER_ERROR_TYPE_INTERNAL 1039", "showFailed 1039",
				"loadFailed ADAPTER_ERROR_TYPE_INTERNAL 1039", "showFailed 1039"), events.seen);
	}
}
