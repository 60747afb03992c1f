/*
 * Links an AndroidWebView to the OMID measurement library for one ad. StartAnalytics activates the
 * library once per process and creates the shared Partner. Each instance then runs Init to choose
 * video or display, OnCreateWebView to build the session context and configuration for the
 * wrapper's WebView, OnStartTracking to start an ad session, and StopTracking to finish it.
 * Activation results go to native code; setup errors are swallowed and leave the fields null.
 */
package com.solsatra.glads;

import android.content.Context;
import android.webkit.WebView;

import com.iab.omid.library.gameloft.Omid;
import com.iab.omid.library.gameloft.adsession.AdEvents;
import com.iab.omid.library.gameloft.adsession.AdSession;
import com.iab.omid.library.gameloft.adsession.AdSessionConfiguration;
import com.iab.omid.library.gameloft.adsession.AdSessionContext;
import com.iab.omid.library.gameloft.adsession.CreativeType;
import com.iab.omid.library.gameloft.adsession.ImpressionType;
import com.iab.omid.library.gameloft.adsession.Owner;
import com.iab.omid.library.gameloft.adsession.Partner;

import java.util.concurrent.atomic.AtomicBoolean;

public class OmSDK {

    long parent;
    boolean isVideo;
    /**
     * Ensures activation is tried at most once; it is cleared only when no context exists yet, so
     * a retry is possible.
     */
    static AtomicBoolean s_analyticsStarted = new AtomicBoolean(false);
    /**
     * Shared by every instance; null until activation succeeds.
     */
    static Partner partner = null;
    AdSessionContext sessionContext = null;
    AdSessionConfiguration sessionConfig = null;
    AdSession adSession = null;

    public OmSDK(long parent) {
        this.parent = parent;
    }

    public static void StartAnalytics() {
        // compareAndSet makes concurrent first calls race safely; only the winner continues.
        if (!s_analyticsStarted.compareAndSet(false, true)) {
            return;
        }
        final Context context = Utils.getContext();
        if (context == null) {
            // No parent view yet, so the flag is released and a later call can try again.
            s_analyticsStarted.set(false);
            return;
        }

        Utils.runOnMainThread(new Runnable() {
            public void run() {
                try {
                    Omid.activate(context);
                    partner = Partner.createPartner("Solsatra", NativeGetPartnerVersion());
                    NativeOnSDKActivated(true);
                } catch (Exception e) {
                    // A link error is swallowed without a report, because reporting would itself
                    // call into the native library.
                    NativeOnSDKActivated(false);
                } catch (UnsatisfiedLinkError e) {
                }
            }
        });
    }

    /**
     * Must come before OnCreateWebView, which picks the configuration from isVideo.
     */
    public void Init(boolean isVideo) {
        this.isVideo = isVideo;
    }

    public void OnCreateWebView(final Object webViewWrapper) {
        Utils.runOnMainThreadAndWait(new Runnable() {
            public void run() {
                WebView webView = ((AndroidWebView) webViewWrapper).GetWebView();
                try {
                    sessionContext = AdSessionContext.createHtmlAdSessionContext(partner, webView, "", "");
                    // Video hands creative type, impression and media events to page JavaScript.
                    // Display has native code own the impression, which counts from the start of
                    // rendering, and has no media-event owner.
                    if (isVideo)
                        sessionConfig = AdSessionConfiguration.createAdSessionConfiguration(CreativeType.DEFINED_BY_JAVASCRIPT, ImpressionType.DEFINED_BY_JAVASCRIPT, Owner.JAVASCRIPT, Owner.JAVASCRIPT, false);
                    else
                        sessionConfig = AdSessionConfiguration.createAdSessionConfiguration(CreativeType.HTML_DISPLAY, ImpressionType.BEGIN_TO_RENDER, Owner.NATIVE, Owner.NONE, false);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Finishes any earlier session first, so at most one is active. If OnCreateWebView failed,
     * createAdSession throws, the error is caught and adSession stays null.
     */
    public void OnStartTracking(final Object webViewWrapper) {
        Utils.runOnMainThreadAndWait(new Runnable() {
            public void run() {
                HandleStopTracking();
                try {
                    WebView webView = ((AndroidWebView) webViewWrapper).GetWebView();
                    adSession = AdSession.createAdSession(sessionConfig, sessionContext);
                    adSession.registerAdView(webView);
                    adSession.start();
                    AdEvents adEvents = AdEvents.createAdEvents(adSession);
                    adEvents.loaded();
                    // Display ads count the impression at once; for video the page script reports
                    // it.
                    if (!isVideo)
                        adEvents.impressionOccurred();
                } catch (Exception e) {
                }
            }
        });
    }

    public void StopTracking() {
        Utils.runOnMainThreadAndWait(new Runnable() {
            public void run() {
                HandleStopTracking();
            }
        });
    }

    /**
     * Safe to repeat: a second call finds adSession null.
     */
    private void HandleStopTracking() {
        if (adSession != null) {
            adSession.finish();
            adSession = null;
        }
    }

    public static native void NativeOnSDKActivated(boolean success);
    public static native String NativeGetPartnerVersion();
}
