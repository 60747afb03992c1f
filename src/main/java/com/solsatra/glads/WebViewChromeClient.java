package com.solsatra.glads;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Installed by AndroidWebView. Popups become OnCreateWindow reports carrying the URL each popup
 * first tries to load, every page permission request is denied, and file choosing is handed to
 * FileChooser.
 */
public class WebViewChromeClient extends WebChromeClient {

    AndroidWebView owner;

    WebViewChromeClient(AndroidWebView owner) {
        this.owner = owner;
    }

    /**
     * Left empty, so window.close() from a page has no effect here.
     */
    public void onCloseWindow(WebView window) {

    }

    @Override
    public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
        // false tells WebView that no window was created; true promises the message will be sent.
        if (owner.openWithModalWebview)
            return false;
        openNewWindow(view, resultMsg);
        return true;
    }

    /**
     * The popup view is never added to a layout: when its first page starts, the time and URL are
     * reported and the view is destroyed. time is taken when the window is created, not when the
     * page loads.
     */
    private void openNewWindow(WebView view, Message msg) {
        final long time = Utils.getTime();
        WebView windowPopup = new WebView(view.getContext());

        windowPopup.getSettings().setJavaScriptEnabled(true);

        windowPopup.setWebViewClient(new WebViewClient() {
            public void onPageStarted(WebView v, String url, Bitmap bmp) {
                owner.OnCreateWindow(time, url);
                v.destroy();
            }
        });

        // Handing the popup view back and sending the message makes WebView load the requested URL
        // into it, which fires onPageStarted above.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) msg.obj;
        transport.setWebView(windowPopup);
        msg.sendToTarget();
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        // Every request, such as camera or microphone, is refused.
        request.deny();
    }

    @Override
    @SuppressLint("NewApi")
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePath, FileChooserParams fileChooserParams) {
        // The returned value tells WebView whether filePath will be called later.
        return FileChooser.onShowFileChooser(filePath, fileChooserParams);
    }
}
