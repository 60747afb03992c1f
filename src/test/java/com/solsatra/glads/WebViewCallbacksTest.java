/*
 * Robolectric tests for how the WebViewClient and WebChromeClient installed by AndroidWebView
 * report page events to the ad SDK, which the test reads from the GLAdsSDK log. They cover load
 * finish and failure, URL overrides, touches, renderer crash, pop-up windows and permission
 * requests. The wrapper uses id 7, and each report carries that id.
 */
package com.solsatra.glads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.PermissionRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solsatra.adssdk.AdsSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebViewCallbacksTest {

	AndroidWebView wrapper;
	WebView webView;

	@Before
	public void setUp() {
		AdsSDK.Initialize(Robolectric.buildActivity(Activity.class).setup().get(), true);
		wrapper = new AndroidWebView(7);
		webView = wrapper.GetWebView();
		// Clearing the log after setup leaves only messages written by the test itself.
		ShadowLog.clear();
	}

	/**
	 * Returns the newest GLAdsSDK message and throws if there is none; the other glads tests call
	 * it as well.
	 */
	static String lastAdSdkLog() {
		return ShadowLog.getLogsForTag("GLAdsSDK").get(ShadowLog.getLogsForTag("GLAdsSDK").size() - 1).msg;
	}

	@Test
	public void pageCallbacksReachAdSdk() {
		WebViewClient client = shadowOf(webView).getWebViewClient();
		client.onPageFinished(webView, "https://ad.example/");
		assertEquals("NativeOnFinishLoad 7", lastAdSdkLog());
		client.onReceivedError(webView, -2, "offline", "https://ad.example/");
		// A failure is reported as the description, " - ", then the URL.
		assertEquals("NativeOnFailedLoad 7 offline - https://ad.example/", lastAdSdkLog());

		assertTrue(client.shouldOverrideUrlLoading(webView, "mwvparams:{\"w\":1}"));
		assertEquals("{\"w\":1}", wrapper.modalWebviewParams);
		assertTrue(client.shouldOverrideUrlLoading(webView, "intent://ad"));
		assertFalse(client.shouldOverrideUrlLoading(webView, "https://ad.example/next"));

		long now = SystemClock.uptimeMillis();
		webView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// A touch down on the WebView is reported to the SDK.
		assertEquals("NativeOnTouch 7", lastAdSdkLog());

		// A null detail is enough; the wrapper then drops and detaches its WebView and reports the
		// crash.
		client.onRenderProcessGone(webView, null);
		assertNull(wrapper.GetWebView());
		assertNull(webView.getParent());
		assertEquals("NativeOnWebViewCrashed 7", lastAdSdkLog());
	}

	@Test
	public void newWindowReportedWithTimeAndUrl() {
		long before = System.currentTimeMillis();
		Message message = Message.obtain(new Handler(Looper.getMainLooper()));
		message.obj = webView.new WebViewTransport();
		// onCreateWindow fills the transport with a new pop-up WebView and returns true.
		assertTrue(shadowOf(webView).getWebChromeClient().onCreateWindow(webView, false, true, message));
		WebView popup = ((WebView.WebViewTransport) message.obj).getWebView();
		shadowOf(popup).getWebViewClient().onPageStarted(popup, "https://store.example/", null);

		// The pop-up's first page start is logged as name, wrapper id, wall-clock milliseconds and
		// URL, separated by spaces.
		String[] logged = lastAdSdkLog().split(" ");
		assertEquals("NativeOnCreateWindow", logged[0]);
		assertEquals("7", logged[1]);
		assertTrue(Long.parseLong(logged[2]) >= before);
		assertEquals("https://store.example/", logged[3]);

		wrapper.EnableModalWebView();
		// With the modal web view enabled, new windows are refused.
		assertFalse(shadowOf(webView).getWebChromeClient().onCreateWindow(webView, false, true, message));
	}

	@Test
	public void pagePermissionRequestsAreDenied() {
		List<String> answers = new ArrayList<>();
		shadowOf(webView).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
			public Uri getOrigin() { return Uri.parse("https://ad.example/"); }
			public String[] getResources() { return new String[] {RESOURCE_VIDEO_CAPTURE}; }
			public void grant(String[] resources) { answers.add("grant"); }
			public void deny() { answers.add("deny"); }
		});
		// The page's request is denied, and grant is never called.
		assertEquals(List.of("deny"), answers);
	}
}
