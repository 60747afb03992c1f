/*
 * Runs one start-up pass over the SDK modules against a Robolectric-built GameActivity and prints
 * each step's result through print. AdsSDK.Initialize goes first because it attaches the layout
 * and activity that the privacy notice and the glads web view later use. The interstitial is
 * driven through the Combo adapter with the same AdData for init, load, availability and show. The
 * file-chooser step closes a round trip: the dialog click starts an activity for result, and
 * GameActivity passes the answer on to FileChooser. The last step idles the main looper so that
 * work posted to it during the steps still runs.
 */
package com.solsatra.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ironsource.adapters.custom.combo.ComboCustomAdapter;
import com.ironsource.adapters.custom.combo.ComboCustomInterstitial;
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener;
import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;
import com.ironsource.mediationsdk.model.NetworkSettings;
import com.solsatra.adssdk.AdsSDK;
import com.solsatra.adssdk.Types;
import com.solsatra.ahkitandroid.AHKitUtils;
import com.solsatra.ahkitandroid.AHSignatureChecker;
import com.solsatra.backuprules2.HDIDFV;
import com.solsatra.cmp.CMPSDK;
import com.solsatra.cmp.PrivacyNotice;
import com.solsatra.cmp.PrivacyNoticeListener;
import com.solsatra.glads.AndroidWebView;
import com.solsatra.olplatform.OLPDataSharing;
import com.solsatra.tracking.devicePlugin.Connectivity;
import com.solsatra.tracking.devicePlugin.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays the host's part, as the game does at its start, under Robolectric, and prints what each
 * step returns. The native libraries, the ad measurement SDK and the ad SDK are the stand-ins in
 * stubs/. Run: mvn -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	/**
	 * The "[example]" prefix and the step name keep these lines apart from the log lines that
	 * ShadowLog writes to the same stream.
	 */
	static void print(String step, Object result) {
		System.out.println("[example] " + step + ": " + result);
	}

	@Test
	public void run() {
		// It is set before the activity is built, so log output from the activity's setup is
		// printed as well.
		ShadowLog.stream = System.out; // what reaches the native stand-ins' log
		// setup() takes the activity through create, start and resume, so it has a content view
		// for AdsSDK.Initialize to attach its full-screen layout to.
		Activity activity = Robolectric.buildActivity(GameActivity.class).setup().get();

		// AdsSDKTest shows that this puts a layout under the content view and hands it and the
		// activity to CMPSDK and to the glads web views; the AndroidWebView step below lands in
		// that layout.
		AdsSDK.Initialize(activity);
		print("AdsSDK.Initialize", "done");

		// The adapter reads the ad instance from "instance_id"; ComboAdapterTest shows that a
		// missing or empty id makes load and show fail with code 1039.
		Map<String, Object> configuration = new HashMap<>();
		configuration.put("instance_id", "interstitial-main");
		AdData adData = new AdData(null, configuration, new HashMap<>());
		// In ComboAdapterTest the init reports success through this listener before init returns.
		new ComboCustomAdapter().init(adData, activity, new NetworkInitializationListener() {
			public void onInitSuccess() { print("adapter init", "success"); }
			public void onInitFailed(int code, String message) { print("adapter init", "failed " + code); }
		});
		InterstitialAdListener adListener = new InterstitialAdListener() {
			public void onAdLoadSuccess() { print("interstitial", "loaded"); }
			public void onAdLoadFailed(AdapterErrorType type, int code, String message) { print("interstitial", "load failed " + type + " " + code); }
			public void onAdOpened() { print("interstitial", "opened"); }
			public void onAdClicked() { print("interstitial", "clicked"); }
			public void onAdClosed() { print("interstitial", "closed"); }
			public void onAdShowFailed(int code, String message) { print("interstitial", "show failed " + code); }
			public void onAdShowSuccess() { print("interstitial", "shown"); }
			public void onAdVisible() { print("interstitial", "visible"); }
			public void onAdStarted() { print("interstitial", "started"); }
			public void onAdEnded() { print("interstitial", "ended"); }
		};
		ComboCustomInterstitial interstitial = new ComboCustomInterstitial(new NetworkSettings("Combo"));
		// After a load, isAdAvailable should print true; the showAd that follows consumes the ad,
		// as ComboAdapterTest checks.
		interstitial.loadAd(adData, activity, adListener);
		print("isAdAvailable", interstitial.isAdAvailable(adData));
		interstitial.showAd(adData, adListener);
		// Closing the shown interstitial reaches adListener as onAdClosed; Interstitial is the
		// type that the tests report as 1.
		AdsSDK.HideAd(Types.AdType.Interstitial);

		CMPSDK.InitializeForUnity(activity);
		// Prints the simple class name of the parent CMPSDK holds once both AdsSDK and the Unity
		// path have initialised it.
		print("CMPSDK parent view", CMPSDK.GetParentView().getClass().getSimpleName());
		PrivacyNotice notice = new PrivacyNotice();
		notice.SetListener(new PrivacyNoticeListener() {
			public void OnFinishLoad() { print("privacy notice", "loaded"); }
			public void OnWebViewCrashed() { print("privacy notice", "crashed"); }
			public void OnFailedLoad(String error) { print("privacy notice", "failed " + error); }
			public boolean ShouldOpenURL(String url) { return true; }
		});
		notice.ShowNotice("https://example.com/privacy");
		// ShowNotice appends its layout to the parent, which may already hold other children, so
		// the last child is taken; the web view is that layout's first child.
		ViewGroup noticeLayout = (ViewGroup) CMPSDK.GetParentView().getChildAt(CMPSDK.GetParentView().getChildCount() - 1);
		print("privacy notice shows", ((WebView) noticeLayout.getChildAt(0)).getUrl());
		notice.HideNotice();

		AndroidWebView webView = new AndroidWebView(1);
		// The chooser is opened by calling the chrome client directly; the callback prints the
		// URIs it gets back, or null.
		shadowOf(webView.GetWebView()).getWebChromeClient().onShowFileChooser(webView.GetWebView(),
				uris -> print("file input received", uris == null ? null : Arrays.toString(uris)), null);
		// Clicking position 1 of the chooser dialog starts an activity for result, which the next
		// statement takes and answers.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		// The RESULT_OK answer with a content URI goes to GameActivity.onActivityResult, which
		// forwards it to FileChooser and so to the callback above.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/1")));
		webView.Release();

		// Each of these modules takes the activity before its getters are read.
		DeviceInfo.init(activity);
		print("DeviceInfo model", DeviceInfo.getModel());
		print("DeviceInfo OS version", DeviceInfo.getOsVersion());
		print("DeviceInfo country / language", DeviceInfo.getCountry() + " / " + DeviceInfo.getLanguage());
		Connectivity.init(activity);
		print("Connectivity status", Connectivity.getConnectivityStatus());

		// The stored application context is what OLPJNIUtils reads back; "KeyProvider" names the
		// provider class that keeps the shared key and value rows.
		OLPDataSharing.Init(activity.getApplicationContext(), false, "KeyProvider");
		OLPDataSharing.setSharedValue("player_name", "Hero");
		print("shared value player_name", OLPDataSharing.getSharedValue("player_name"));

		// Initialize must come before the path and signature queries; AHKitUtilsTest shows
		// GetNumFiles giving 0 for a missing file and SIG_INS giving "N/A" when no installer is
		// recorded.
		AHKitUtils.Initialize(activity);
		String apk = AHKitUtils.GetApkPath();
		print("APK path", apk);
		print("APK entries", AHKitUtils.GetNumFiles(apk));
		print("installer (GetSignature(SIG_INS))", AHKitUtils.GetSignature(AHSignatureChecker.SIG_INS));

		print("HDIDFV", HDIDFV.getHDIDFV() + " " + HDIDFV.getHDIDFVVersion());
		// Runs whatever the earlier steps posted to the main thread before the test returns.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
