/*
 * Shows a web page in a WebView centred over the host view from CMPSDK and reports page events to
 * an optional listener. ShowNotice posts the build to the main thread and does nothing if a
 * WebView already exists. HideNotice tears the view down and blocks until the main thread has done
 * so. The WebView and its ConstraintLayout wrapper are created and removed together, so both
 * fields are null whenever no notice is shown. Release drops the listener before hiding, so no
 * callbacks reach it during teardown.
 */
package com.solsatra.cmp;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

public class PrivacyNotice {

	WebView			m_webView						= null;
	ConstraintLayout m_layout 						= null;
	PrivacyNoticeListener	m_listener				= null;

	/**
	 * Matches the params class to the parent's type so the wrapper fills the parent. An
	 * AbsoluteLayout parent gets its current pixel size at position 0,0, and any other parent type
	 * yields null.
	 */
	private ViewGroup.LayoutParams GetLayoutParams(){
		ViewGroup.LayoutParams params = null;
		View parentView = CMPSDK.GetParentView();

		if(parentView instanceof RelativeLayout){
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		}
		else if (parentView instanceof FrameLayout) {
			params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		}
		else if (parentView instanceof AbsoluteLayout) {
			params = new AbsoluteLayout.LayoutParams(parentView.getWidth(), parentView.getHeight(), 0, 0);
		}
		else if (parentView instanceof ConstraintLayout) {
			params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
		}
		return params;
	}

	private void SetupUI(){

		m_webView = new WebView(CMPSDK.GetContext());
		// ConstraintSet addresses views by id, so both the WebView and the wrapper need a
		// generated one.
		m_webView.setId(View.generateViewId());
		m_webView.getSettings().setJavaScriptEnabled(true);
		m_webView.getSettings().setDefaultTextEncodingName("UTF-8");
		// File URLs may not reach other origins, and HTTPS pages may not pull in HTTP content.
		m_webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		m_webView.getSettings().setAllowFileAccessFromFileURLs(false);
		m_webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		m_webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
		m_webView.setWebChromeClient(new WebChromeClient());
		m_webView.setWebViewClient(new WebViewClient() {
			@Override	
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				try {
					if(m_listener != null)
						m_listener.OnFinishLoad();
				}catch(UnsatisfiedLinkError | Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
				super.onRenderProcessGone(view, detail);
				try {
					if(m_listener != null)
						m_listener.OnWebViewCrashed();
				}catch(UnsatisfiedLinkError | Exception e) {
					e.printStackTrace();
				}
				// Returning true tells the WebView that the app handled the dead renderer, so the
				// app process is not terminated along with it.
				return true;
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				try {
					if(m_listener != null) {
						m_listener.OnFailedLoad(description+" - "+failingUrl);
					}
				}catch(UnsatisfiedLinkError | Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				super.onReceivedSslError(view, handler, error);
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				try {
					if(m_listener != null) {
						// A false answer cancels the navigation by returning true; otherwise the
						// default decision applies.
						if(!m_listener.ShouldOpenURL(url)) {
							return true;
						}
					}
				}catch(UnsatisfiedLinkError | Exception e) {
					e.printStackTrace();
				}
				return super.shouldOverrideUrlLoading(view, url);
			}
			
		});
		
		m_layout = new ConstraintLayout(CMPSDK.GetContext());
		m_layout.setId(View.generateViewId());
		m_layout.setLayoutParams(GetLayoutParams());
		CMPSDK.GetParentView().addView(m_layout);
		m_layout.addView(m_webView);
		ConstraintSet constraintSet = new ConstraintSet();
		// The WebView takes 80% of the wrapper's width and 90% of its height, centred, which
		// leaves 10% margins at the left and right and 5% at the top and bottom.
		constraintSet.constrainPercentWidth(m_webView.getId(), 0.8f);
		constraintSet.constrainPercentHeight(m_webView.getId(), 0.9f);
		constraintSet.centerHorizontally(m_webView.getId(), m_layout.getId());
		constraintSet.centerVertically(m_webView.getId(), m_layout.getId());
		constraintSet.applyTo(m_layout);
	}

	private void TearDownUI(){

		if (m_webView != null) {
			if(m_layout != null)
				m_layout.removeView(m_webView);
			// The custom client is replaced before stopping, so the aborted load fires no more
			// listener callbacks.
			m_webView.setWebViewClient(new WebViewClient());
			m_webView.stopLoading();
			m_webView.destroy();
			m_webView = null;
		}
		
		if(m_layout != null) {
			// The wrapper was added to CMPSDK's parent view in SetupUI, so it is removed from that
			// same view.
			CMPSDK.GetParentView().removeView(m_layout);
			m_layout = null;
		}
	}

	static void setupNotice(PrivacyNotice notice) {
		notice.SetupUI();
	}

	static void teardownNotice(PrivacyNotice notice) {
		notice.TearDownUI();
	}

	public void HideNotice() {
		Runnable runnable = new Runnable() {
			public void run() {
				try {
					teardownNotice(PrivacyNotice.this);
				}catch(Exception e) {}
			}
		};
		// Returns only after the main thread has removed and destroyed the views.
		CMPSDK.RunOnMainThread(runnable);
	}
	
	public void Release() {
		m_listener = null;
		HideNotice();
	}
	
	public void SetListener(PrivacyNoticeListener listener) {
		m_listener = listener;
	}
	
	public void ShowNotice(final String url) {
		Runnable runnable = new Runnable() {
			public void run() {
				try {
					// A notice that is already showing makes this a no-op, so repeated calls don't
					// stack views.
					if(m_webView != null)
						return;
					setupNotice(PrivacyNotice.this);
					m_webView.loadUrl(url);
				}catch(Exception e) {
					// A failure during setup or loading removes whatever part of the UI was
					// already built.
					teardownNotice(PrivacyNotice.this);
				}
			}
		};
		CMPSDK.RunOnMainThreadAsync(runnable);
	}
}
