/*
 * Tests PrivacyNotice with CMPSDK's parent view. Showing adds a ConstraintLayout holding the web
 * view to that parent, the web view client's callbacks reach PrivacyNoticeListener, and HideNotice
 * or Release removes the layout again. The second test checks that the notice layout's params
 * class follows the class of the parent.
 */
package com.solsatra.cmp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrivacyNoticeTest {

	/**
	 * Listener calls in order; ShouldOpenURL accepts only https URLs.
	 */
	final List<String> events = new ArrayList<>();

	final PrivacyNoticeListener listener = new PrivacyNoticeListener() {
		public void OnFinishLoad() { events.add("finish"); }
		public void OnWebViewCrashed() { events.add("crash"); }
		public void OnFailedLoad(String error) { events.add("fail " + error); }
		public boolean ShouldOpenURL(String url) { events.add("open " + url); return url.startsWith("https:"); }
	};

	@Test
	public void showNoticeAddsCentredWebViewAndReportsToListener() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CMPSDK.Initialize(null, null); // a fresh start: no layout handed in by AdsSDK yet
		// With no layout handed in, this creates a parent under the content view.
		CMPSDK.InitializeForUnity(activity);
		ViewGroup parent = CMPSDK.GetParentView();
		assertSame(activity.findViewById(android.R.id.content), parent.getParent());

		PrivacyNotice notice = new PrivacyNotice();
		notice.SetListener(listener);
		notice.ShowNotice("https://example.com/notice");

		// The parent starts out empty, so the notice layout is its only child.
		ConstraintLayout layout = (ConstraintLayout) parent.getChildAt(0);
		assertSame(notice.m_layout, layout);
		assertSame(notice.m_webView, layout.getChildAt(0));
		assertEquals("https://example.com/notice", shadowOf(notice.m_webView).getLastLoadedUrl());
		ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) notice.m_webView.getLayoutParams();
		// The web view takes 80% of the width and 90% of the height.
		assertEquals(0.8f, params.matchConstraintPercentWidth, 0f);
		assertEquals(0.9f, params.matchConstraintPercentHeight, 0f);
		// File-URL access is off and mixed content is never allowed.
		assertFalse(notice.m_webView.getSettings().getAllowUniversalAccessFromFileURLs());
		assertFalse(notice.m_webView.getSettings().getAllowFileAccessFromFileURLs());
		assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, notice.m_webView.getSettings().getMixedContentMode());

		WebViewClient client = shadowOf(notice.m_webView).getWebViewClient();
		client.onPageFinished(notice.m_webView, "https://example.com/notice");
		// The error reaches the listener as "description - url".
		client.onReceivedError(notice.m_webView, -2, "offline", "https://example.com/notice");
		// Loading is overridden when ShouldOpenURL returns false: market: is refused by the
		// listener and so overridden, while https is allowed and loads in the web view.
		assertTrue(client.shouldOverrideUrlLoading(notice.m_webView, "market://details"));
		assertFalse(client.shouldOverrideUrlLoading(notice.m_webView, "https://example.com/more"));
		client.onRenderProcessGone(notice.m_webView, null);
		assertEquals(List.of("finish", "fail offline - https://example.com/notice", "open market://details",
				"open https://example.com/more", "crash"), events);

		// Hiding empties the parent and drops the web view; Release after another show also clears
		// the listener.
		notice.HideNotice();
		assertEquals(0, parent.getChildCount());
		assertNull(notice.m_webView);

		notice.ShowNotice("https://example.com/notice");
		notice.Release();
		assertEquals(0, parent.getChildCount());
		assertNull(notice.m_listener);
	}

	@Test
	public void noticeLayoutParamsFollowTheParentType() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// For each parent the params class is that parent's nested LayoutParams, for example
		// FrameLayout$LayoutParams for a FrameLayout.
		for (ViewGroup parent : new ViewGroup[] {new FrameLayout(activity), new AbsoluteLayout(activity), new ConstraintLayout(activity)}) {
			CMPSDK.Initialize(activity, parent);
			PrivacyNotice notice = new PrivacyNotice();
			notice.ShowNotice("https://example.com/notice");
			assertEquals(parent.getClass().getName() + "$LayoutParams", notice.m_layout.getLayoutParams().getClass().getName());
		}
	}
}
