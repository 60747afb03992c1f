/*
 * Wraps one Android WebView on behalf of a native object identified by the long handle parent, and
 * forwards page, touch, button and JavaScript events back to native code through static native
 * methods that take that handle. Calls from any thread are moved onto the main thread through
 * Utils, and most of them wait until the UI work is done. The constructor creates the view hidden
 * and adds it to Utils' parent view. Release or OnWebViewCrashed later set it to null, and most
 * methods check for null first, so calls after that do nothing. The two page clients and the
 * JavaScript object "GLAdsV2" call back into the On... methods.
 */
package com.solsatra.glads;

import android.annotation.SuppressLint;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Registered as the WebView's own touch listener in StartWebView so that touches can be reported
 * to native code.
 */
public class AndroidWebView implements View.OnTouchListener {

    private static String TAG = "GLADS";

    /**
     * Becomes null after Release or a render crash; the callbacks check it so that late page
     * events stop reaching native code.
     */
    WebView webView = null;
    /**
     * Maps each caller-chosen id to its ImageButton child of webView. If AddButton is called twice
     * with one id, the map keeps only the later button, while the earlier one stays attached to
     * the WebView.
     */
    HashMap<Integer, ImageButton> buttons;

    /**
     * Holds the last value given to SetOrientation; Utils.applyOrientation maps 0, 1 and 2 to full
     * sensor, portrait and landscape.
     */
    int orientation = 0;
    /**
     * PresentFullScreen sets this and CloseFullScreen clears it, so the orientation is restored at
     * most once for each presentation.
     */
    boolean isPresentingFullScreen = false;
    boolean isReleased = false;

    /**
     * Handle passed back as the first argument of every Native... callback.
     */
    long parent;

    /**
     * When true, WebViewChromeClient.onCreateWindow declines popups instead of reporting them
     * through OnCreateWindow; only EnableModalWebView sets it.
     */
    boolean openWithModalWebview = false;
    /**
     * Holds the text after "mwvparams:" from the last such URL that WebViewPageClient intercepted;
     * it stays "{}" until one arrives.
     */
    String modalWebviewParams = "{}";

    /**
     * StartWebView waits for the main thread, so the WebView already exists and is attached when
     * this returns. Utils.setParentView must be called first.
     */
    public AndroidWebView(long parent) {
        this.parent = parent;
        buttons = new HashMap<>();

        StartWebView();
    }

    /**
     * Decodes imageData into a bitmap and overlays it as a w×h pixel button at (x, y) inside the
     * WebView; a click reports buttonId through NativeButtonClicked.
     */
    void AddButton(final byte[] imageData, final int x, final int y, final int w, final int h, final int buttonId) {
        Utils.runOnMainThreadAndWait(new Runnable() {
            public void run() {
                if (webView == null)
                    return;

                ImageButton bpImg = new ImageButton(Utils.getContext());
                // The view id holds the button id, so the shared listener reads it back from the
                // clicked view.
                bpImg.setId(buttonId);
                bpImg.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View paramView) {
                        NativeButtonClicked(parent, paramView.getId());
                    }
                });

                // A transparent background, center-crop and zero padding let the image fill the
                // whole w×h box.
                bpImg.setBackgroundColor(Color.TRANSPARENT);
                bpImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                bpImg.setPadding(0, 0, 0, 0);
                // decodeByteArray returns null for bytes it cannot decode, which leaves the button
                // without an image.
                bpImg.setImageBitmap(BitmapFactory.decodeByteArray(imageData, 0, imageData.length));

                buttons.put(buttonId, bpImg);
                // WebView extends AbsoluteLayout, so these params place the button at x, y within
                // the WebView.
                webView.addView(bpImg, new AbsoluteLayout.LayoutParams(w, h, x, y));
            }
        });
    }

    public void BringToFront() {
        Utils.runOnMainThreadAndWait(new Runnable() {
            public void run() {
                if (webView == null)
                    return;

                webView.bringToFront();
            }
        });
    }

    void ClearCacheAndCookies() {
        Utils.runOnMainThreadAndWait(new Runnable() {
            public void run() {
                if (webView == null)
                    return;

                // true also deletes the disk cache files, not just the in-memory cache.
                webView.clearCache(true);
                webView.clearHistory();
                // CookieManager is process-wide, so this removes cookies for every WebView in the
                // app, not only this one.
                CookieManager.getInstance().removeAllCookies(null);
                // Writes the removal to persistent storage right away.
                CookieManager.getInstance().flush();
            }
        });
    }

    /**
     * Only resets the orientation; the view keeps its size and visibility. Synchronized together
     * with the flag so that DismissFullScreen and Release cannot both restore.
     */
    synchronized void CloseFullScreen() {
        if (!isPresentingFullScreen)
            return;

        isPresentingFullScreen = false;

        Utils.resetOrientation();
    }

    /**
     * Routes through the main thread because Utils.resetOrientation may touch the Activity there.
     */
    public void DismissFullScreen() {
        Utils.runOnMainThreadAndWait(new Runnable() {
            public void run() {
                CloseFullScreen();
            }
        });
    }

    void EnableModalWebView() {
        openWithModalWebview = true;
    }

    /**
     * Wraps js so the page evaluates it and passes the result and token to
     * GLAdsV2.OnJavaScriptEvaluated, which returns through NativeOnJavaScriptEvaluated. For js 1+1
     * and token 7 the page runs GLAdsV2.OnJavaScriptEvaluated(eval("1+1"), 7);. It does not wait,
     * so callers match replies by token.
     */
    public void EvaluateJavaScript(final String js, final int jsRequestToken) {
        Utils.runOnMainThread(new Runnable() {
            public void run() {
                if (webView == null)
                    return;

                // JSONObject.quote escapes quotes and backslashes, so any script text stays inside
                // a single string literal for eval.
                webView.evaluateJavascript(String.format("GLAdsV2.OnJavaScriptEvaluated(eval(%s), %d);", JSONObject.quote(js), jsRequestToken), null);
            }
        });
    }

    /**
     * Builds full-size params of the type the parent container expects, and returns null for any
     * other container type. For AbsoluteLayout it takes the container's current pixel size at (0,
     * 0), which is 0×0 before the first layout.
     */
    public ViewGroup.LayoutParams GetLayoutParams() {
        ViewGroup parentContainer = Utils.getParentView();

        if (parentContainer instanceof RelativeLayout)
            return new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        if (parentContainer instanceof FrameLayout)
            return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        if (parentContainer instanceof AbsoluteLayout)
            return new AbsoluteLayout.LayoutParams(parentContainer.getWidth(), parentContainer.getHeight(), 0, 0);

        return null;
    }

    public WebView GetWebView() {
        return webView;
    }

    /**
     * Requires Utils.setParentView to have been called.
     */
    public boolean IsParentViewHardwareAccelerated() {
        return Utils.getParentView().isHardwareAccelerated();
    }

    public void LoadHTMLFile(final String filename) {
        Utils.runOnMainThreadAndWait(new Runnable() {
            public void run() {
                if (webView == null)
                    return;

                webView.loadUrl("file://" + filename);
            }
        });
    }

    /**
     * baseUrl resolves relative links in html, and null is passed as the history URL.
     */
    public void LoadHTMLString(final String html, final String baseUrl) {
        Utils.runOnMainThreadAndWait(new Runnable() {
            public void run() {
                if (webView == null)
                    return;

                webView.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null);
            }
        });
    }

    public void LoadURL(final String url) {
        Utils.runOnMainThreadAndWait(new Runnable() {
            public void run() {
                if (webView == null)
                    return;

                webView.loadUrl(url);
            }
        });
    }

    /**
     * Called by the throwaway popup view in WebViewChromeClient with the popup's creation time and
     * the first URL it started loading.
     */
    public void OnCreateWindow(final long time, final String url) {
        if (webView == null)
            return;

        NativeOnCreateWindow(parent, time, url);
    }

    public void OnFailedLoad(final String detail) {
        if (webView == null)
            return;

        NativeOnFailedLoad(parent, detail);
    }

    public void OnFinishLoad() {
        if (webView == null)
            return;

        NativeOnFinishLoad(parent);
    }

    /**
     * Exposed to page script as GLAdsV2.OnJavaScriptEvaluated; WebView calls it on its JavaScript
     * bridge thread, not the main thread.
     */
    @JavascriptInterface
    public void OnJavaScriptEvaluated(final String result, final int jsRequestToken) {
        if (webView == null)
            return;

        NativeOnJavaScriptEvaluated(parent, result, jsRequestToken);
    }

    /**
     * Runs from WebViewPageClient.onRenderProcessGone. The dead view is detached and dropped
     * before native code is told, so calls made during that notification do nothing.
     */
    public void OnWebViewCrashed() {
        if (webView == null)
            return;

        Utils.getParentView().removeView(webView);
        webView = null;
        NativeOnWebViewCrashed(parent);
    }

    /**
     * Marks full screen, makes the view fill the parent, raises it above siblings, applies the
     * orientation and shows it.
     */
    public void PresentFullScreen(final int orientation) {
        Utils.runOnMainThreadAndWait(new Runnable() {
            public void run() {
                if (webView == null)
                    return;

                isPresentingFullScreen = true;

                webView.setLayoutParams(GetLayoutParams());

                webView.bringToFront();

                // Already on the main thread here, so the wait inside Utils.applyOrientation runs
                // inline instead of deadlocking.
                SetOrientation(orientation);

                webView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Restores the orientation first, while the flag is still valid, then detaches the view and
     * sets webView to null at once, so every later call does nothing even though destruction is
     * delayed.
     */
    public void Release() {
        Utils.runOnMainThreadAndWait(new Runnable() {
            public void run() {
                CloseFullScreen();

                if (webView == null)
                    return;

                // Default clients stop the detached view's page events from reaching OnFinishLoad,
                // OnFailedLoad or ShouldOpenURL.
                webView.setWebViewClient(new WebViewClient());
                webView.setWebChromeClient(new WebChromeClient());

                Utils.getParentView().removeView(webView);

                // Keeps a reference for the delayed task, because webView is set to null below
                // before that task runs.
                final WebView oldView = webView;

                // Blank and destroy the detached view a little later
                Utils.getParentView().postDelayed(new Runnable() {
                    public void run() {
                        // Runs on the main thread 3000 ms after Release; the page is unloaded
                        // before destroy frees the view.
                        oldView.loadUrl("about:blank");
                        oldView.destroy();
                    }
                }, 3000);

                webView = null;
            }
        });
    }

    /**
     * An id that is not in the map is ignored.
     */
    void RemoveButton(final int buttonId) {
        Utils.runOnMainThreadAndWait(new Runnable() {
            public void run() {
                if (webView == null)
                    return;

                ImageButton btn = buttons.remove(buttonId);
                if (btn != null) {
                    webView.removeView(btn);
                }
            }
        });
    }

    /**
     * Fire-and-forget: no result is returned and the caller is not blocked, unlike
     * EvaluateJavaScript's token round trip.
     */
    public void RunJavaScript(final String script) {
        Utils.runOnMainThread(new Runnable() {
            public void run() {
                if (webView == null)
                    return;

                webView.evaluateJavascript(script, null);
            }
        });
    }

    /**
     * Pixel bounds relative to the parent's top-left corner; GetLayoutParams(int, int, int, int)
     * converts them for the container type.
     */
    public void SetBounds(final int x, final int y, final int w, final int h) {
        Utils.runOnMainThreadAndWait(new Runnable() {
            public void run() {
                if (webView == null)
                    return;

                webView.setLayoutParams(GetLayoutParams(x, y, w, h));
            }
        });
    }

    /**
     * Coordinates are within the WebView, as in AddButton; an unknown id changes nothing.
     */
    void SetButtonBounds(final int buttonId, final int x, final int y, final int w, final int h) {
        Utils.runOnMainThreadAndWait(new Runnable() {
            public void run() {
                ImageButton btn = buttons.get(buttonId);

                if (btn != null)
                    btn.setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, x, y));
            }
        });
    }

    /**
     * scale is a percentage, and 0 restores WebView's default scaling.
     */
    public void SetInitialScale(final int scale) {
        Utils.runOnMainThreadAndWait(new Runnable() {
            public void run() {
                if (webView == null)
                    return;

                webView.setInitialScale(scale);
            }
        });
    }

    /**
     * Stores the value and leaves threading to Utils.applyOrientation, which moves to the main
     * thread if needed.
     */
    public void SetOrientation(final int orientation) {
        this.orientation = orientation;

        Utils.applyOrientation(orientation);
    }

    /**
     * Called from WebViewPageClient.shouldOverrideUrlLoading; false makes that client cancel the
     * navigation, so every navigation is blocked once the view is gone.
     */
    public boolean ShouldOpenURL(String url) {
        if (webView == null)
            return false;

        return NativeShouldOpenURL(parent, url);
    }

    public void SetUseWideViewPort(final boolean useWideViewPort) {
        Utils.runOnMainThreadAndWait(new Runnable() {
            public void run() {
                if (webView == null)
                    return;

                // Lets pages use their viewport meta tag width instead of the view width.
                webView.getSettings().setUseWideViewPort(useWideViewPort);
            }
        });
    }

    void SetUserAgent(final String userAgent) {
        Utils.runOnMainThreadAndWait(new Runnable() {
            public void run() {
                if (webView == null)
                    return;

                // A null or empty string restores WebView's default user agent.
                webView.getSettings().setUserAgentString(userAgent);
            }
        });
    }

    public void SetVisible(final boolean visible) {
        Utils.runOnMainThreadAndWait(new Runnable() {
            public void run() {
                if (webView == null)
                    return;

                // GONE rather than INVISIBLE, so a hidden view also takes no layout space.
                webView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }

    @SuppressWarnings("deprecation")
    public void StartWebView() {
        final AndroidWebView wrapper = this;

        Utils.runOnMainThreadAndWait(new Runnable() {
            @SuppressLint("SetJavaScriptEnabled")
            public void run() {
                // Takes the context from Utils' parent view, which must already be set.
                webView = new WebView(Utils.getContext());

                webView.setScrollContainer(false);
                webView.setVerticalScrollBarEnabled(false);
                webView.setHorizontalScrollBarEnabled(false);
                webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

                webView.getSettings().setJavaScriptEnabled(true);
                webView.setWebViewClient(new WebViewPageClient(wrapper));
                webView.setWebChromeClient(new WebViewChromeClient(wrapper));
                // Stays hidden until PresentFullScreen or SetVisible(true).
                webView.setVisibility(View.GONE);
                webView.setBackgroundColor(Color.TRANSPARENT);

                // Always loads from the network and ignores cached copies.
                webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                webView.getSettings().setSupportZoom(false);
                webView.getSettings().setDefaultTextEncodingName("UTF-8");
                // Together with the next line this sends window.open and target=_blank to
                // WebViewChromeClient.onCreateWindow instead of loading them in this view.
                webView.getSettings().setSupportMultipleWindows(true);
                webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

                // Pages loaded from file: URLs cannot read other files or other origins.
                webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
                webView.getSettings().setAllowFileAccessFromFileURLs(false);

                // An https page will not load http subresources.
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

                // With a wide viewport this zooms out until the content width fits the view.
                webView.getSettings().setLoadWithOverviewMode(true);

                // Media may start playing without a tap.
                webView.getSettings().setMediaPlaybackRequiresUserGesture(false);

                // onTouch returns false, so the WebView still handles each touch normally.
                webView.setOnTouchListener(wrapper);

                webView.setLayoutParams(GetLayoutParams());

                Utils.getParentView().addView(webView);

                // Pages loaded from here on see this object as window.GLAdsV2; only
                // @JavascriptInterface methods are callable from them.
                webView.addJavascriptInterface(wrapper, "GLAdsV2");

            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (webView == null)
            return false;

        NativeOnTouch(parent);

        return false;
    }

    /**
     * Implemented in native code; each callback gets the parent handle stored at construction.
     */
    public native static boolean NativeShouldOpenURL(long parent, String url);

    public native static void NativeButtonClicked(long parent, int buttonId);

    public native static void NativeOnTouch(long parent);

    public native static void NativeOnCreateWindow(long parent, long time, String url);

    public native static void NativeOnJavaScriptEvaluated(long parent, String result, int jsRequestToken);

    public native static void NativeOnFailedLoad(long parent, String detail);

    public native static void NativeOnWebViewCrashed(long parent);

    public native static void NativeOnFinishLoad(long parent);

    /**
     * Converts a pixel rectangle into params for the parent's type. For example, in a FrameLayout
     * (10, 20, 300, 250) gives 300×250 with left margin 10 and top margin 20. RelativeLayout adds
     * top-left alignment before the same margins. Other containers return null.
     */
    public ViewGroup.LayoutParams GetLayoutParams(int x, int y, int w, int h) {
        ViewGroup parentContainer = Utils.getParentView();

        ViewGroup.LayoutParams retParams = null;
        if (parentContainer instanceof RelativeLayout) {
            RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(w, h);
            lParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lParams.setMargins(x, y, 0, 0);
            retParams = lParams;
        } else if (parentContainer instanceof FrameLayout) {
            FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(w, h);
            lParams.setMargins(x, y, 0, 0);
            retParams = lParams;
        } else if (parentContainer instanceof AbsoluteLayout)
            retParams = new AbsoluteLayout.LayoutParams(w, h, x, y);
        else
            return null;

        return retParams;
    }
}
