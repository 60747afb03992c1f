/*
 * Robolectric tests for AndroidWebView, the wrapper that creates, configures, positions and
 * releases a WebView inside the view returned by Utils.getParentView. They check that the view
 * starts hidden with file URL access and mixed content turned off. They then cover the three load
 * paths, JavaScript evaluation through the GLAdsV2 bridge, native buttons laid over the view,
 * bounds, visibility, settings, full screen with orientation restore, a delayed teardown, and the
 * choice of layout params by parent type.
 */
package com.solsatra.glads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solsatra.adssdk.AdsSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AndroidWebViewTest {

	Activity activity;
	AndroidWebView wrapper;
	WebView webView;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdsSDK.Initialize(activity, true);
		// Id 5 is what every callback below reports back to the ad SDK.
		wrapper = new AndroidWebView(5);
		webView = wrapper.GetWebView();
	}

	@Test
	public void createdHiddenLoadsContentAndEvaluatesJavaScript() {
		assertSame(Utils.getParentView(), webView.getParent());
		assertEquals(View.GONE, webView.getVisibility());
		assertFalse(webView.getSettings().getAllowUniversalAccessFromFileURLs());
		assertFalse(webView.getSettings().getAllowFileAccessFromFileURLs());
		assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());

		wrapper.LoadURL("https://ad.example/");
		assertEquals("https://ad.example/", shadowOf(webView).getLastLoadedUrl());
		wrapper.LoadHTMLFile("/data/ad/index.html");
		assertEquals("file:///data/ad/index.html", shadowOf(webView).getLastLoadedUrl());
		wrapper.LoadHTMLString("<p>ad</p>", "https://base.example/");
		assertEquals("<p>ad</p>", shadowOf(webView).getLastLoadDataWithBaseURL().data);
		assertEquals("https://base.example/", shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl);
		// RunJavaScript hands the script over as is, unlike EvaluateJavaScript below.
		wrapper.RunJavaScript("start('%41')");
		assertEquals("start('%41')", shadowOf(webView).getLastEvaluatedJavascript());

		// quotes, backslashes, newlines and percent signs reach eval unchanged
		wrapper.EvaluateJavaScript("'a\"\\\n%41'", 42);
		// The input is wrapped in a JavaScript string literal: a double quote becomes \", a
		// backslash becomes \\ and a newline becomes \n, while the percent sign stays. The eval
		// result and the request id 42 are passed to GLAdsV2.OnJavaScriptEvaluated.
		assertEquals("GLAdsV2.OnJavaScriptEvaluated(eval(\"'a\\\"\\\\\\n%41'\"), 42);", shadowOf(webView).getLastEvaluatedJavascript());
		// the page's script calls back through the bridge
		((AndroidWebView) shadowOf(webView).getJavascriptInterface("GLAdsV2")).OnJavaScriptEvaluated("2", 42);
		// The object registered as GLAdsV2 is the wrapper itself, and the log line carries wrapper
		// id 5, the result "2" and request id 42.
		assertEquals("NativeOnJavaScriptEvaluated 5 2 42", WebViewCallbacksTest.lastAdSdkLog());
	}

	@Test
	public void buttonsBoundsAndSettings() {
		// The arguments are image bytes, x, y, width, height and view id, so x is 10 and height is
		// 40; the id makes the button findable from the WebView.
		wrapper.AddButton(new byte[] {0}, 10, 20, 30, 40, 77);
		ImageButton button = (ImageButton) webView.findViewById(77);
		AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) button.getLayoutParams();
		assertEquals(10, params.x);
		assertEquals(40, params.height);
		// SetButtonBounds uses the same x, y, width, height order, so y becomes 2.
		wrapper.SetButtonBounds(77, 1, 2, 3, 4);
		assertEquals(2, ((AbsoluteLayout.LayoutParams) button.getLayoutParams()).y);
		button.performClick();
		// A click reports the wrapper id and the button id.
		assertEquals("NativeButtonClicked 5 77", WebViewCallbacksTest.lastAdSdkLog());
		wrapper.RemoveButton(77);
		// RemoveButton detaches the button from its parent.
		assertNull(button.getParent());

		wrapper.SetBounds(5, 6, 100, 200);
		// In this setup the parent is a RelativeLayout, so SetBounds gives width and top and left
		// margins, with y 6 as the top margin.
		RelativeLayout.LayoutParams bounds = (RelativeLayout.LayoutParams) webView.getLayoutParams();
		assertEquals(100, bounds.width);
		assertEquals(6, bounds.topMargin);
		wrapper.SetVisible(true);
		assertEquals(View.VISIBLE, webView.getVisibility());
		wrapper.SetVisible(false);
		assertEquals(View.GONE, webView.getVisibility());
		wrapper.SetUseWideViewPort(true);
		assertTrue(webView.getSettings().getUseWideViewPort());
		wrapper.SetUserAgent("GameAgent/1");
		assertEquals("GameAgent/1", webView.getSettings().getUserAgentString());
		// Only the call is exercised; no scale is checked.
		wrapper.SetInitialScale(150);

		CookieManager.getInstance().setCookie("https://ad.example/", "id=1");
		wrapper.ClearCacheAndCookies();
		assertTrue(shadowOf(webView).wasClearCacheCalled());
		// The cookie set above must be gone, so the cookie store is cleared as well as the WebView
		// cache.
		assertNull(CookieManager.getInstance().getCookie("https://ad.example/"));

		// Another child added after the WebView lets BringToFront show that the WebView moves to
		// the last position.
		Utils.getParentView().addView(new View(activity));
		wrapper.BringToFront();
		assertSame(webView, Utils.getParentView().getChildAt(Utils.getParentView().getChildCount() - 1));
	}

	@Test
	public void fullScreenRestoresOrientationAndReleaseRemovesView() {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Clearing the saved orientation makes full screen record the current portrait setting,
		// which DismissFullScreen then restores.
		Utils.savedOrientation = -1;
		wrapper.SetBounds(0, 0, 10, 10);
		// Mode 2 gives sensor landscape, the same mapping UtilsTest checks for
		// applyOrientation(2).
		wrapper.PresentFullScreen(2);
		assertEquals(View.VISIBLE, webView.getVisibility());
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, webView.getLayoutParams().width);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
		wrapper.DismissFullScreen();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

		// Release detaches the view and drops the reference at once, but the blank load and
		// destroy happen only after a delay, so the looper is advanced by three seconds before
		// those are checked.
		wrapper.Release();
		assertNull(wrapper.GetWebView());
		assertNull(webView.getParent());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
		assertTrue(shadowOf(webView).wasDestroyCalled());
	}

	@Test
	public void layoutParamsFollowTheParentType() {
		// The params class follows the parent: a FrameLayout gets margins, an AbsoluteLayout gets
		// x and y, and a LinearLayout gets null from both overloads.
		Utils.setParentView(new FrameLayout(activity));
		assertTrue(wrapper.GetLayoutParams() instanceof FrameLayout.LayoutParams);
		assertEquals(7, ((FrameLayout.LayoutParams) wrapper.GetLayoutParams(7, 8, 9, 10)).leftMargin);
		Utils.setParentView(new AbsoluteLayout(activity));
		assertTrue(wrapper.GetLayoutParams() instanceof AbsoluteLayout.LayoutParams);
		assertEquals(8, ((AbsoluteLayout.LayoutParams) wrapper.GetLayoutParams(7, 8, 9, 10)).y);
		Utils.setParentView(new LinearLayout(activity));
		assertNull(wrapper.GetLayoutParams());
		assertNull(wrapper.GetLayoutParams(7, 8, 9, 10));
	}
}
