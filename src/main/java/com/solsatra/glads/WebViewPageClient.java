/*
 * Installed by AndroidWebView: reports finished loads, main-frame errors and renderer crashes to
 * its owner, and filters navigations through the owner's native check.
 */
package com.solsatra.glads;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewPageClient extends WebViewClient {

    AndroidWebView owner;

    WebViewPageClient(AndroidWebView owner) {
        this.owner = owner;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        owner.OnFinishLoad();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        owner.OnFailedLoad(description + " - " + failingUrl);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The default WebViewClient cancels the request, so a certificate error stops that load.
        super.onReceivedSslError(view, handler, error);
    }

    @TargetApi(Build.VERSION_CODES.O)
    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        super.onRenderProcessGone(view, detail);
        owner.OnWebViewCrashed();
        return true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("mwvparams:")) {
            owner.modalWebviewParams = url.replace("mwvparams:", "");
            return true;
        } else if (!owner.ShouldOpenURL(url)) {
            // true cancels this navigation.
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }
}
