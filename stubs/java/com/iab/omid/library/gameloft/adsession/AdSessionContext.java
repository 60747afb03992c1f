/*
 * Stand-in for the IAB Open Measurement SDK (an ad measurement service), which no registry serves.
 * It only writes what it is given to the Android log under the tag "OMID".
 */
package com.iab.omid.library.gameloft.adsession;

import android.webkit.WebView;

public final class AdSessionContext {
    final Partner partner;

    private AdSessionContext(Partner partner) {
        this.partner = partner;
    }

    public static AdSessionContext createHtmlAdSessionContext(Partner partner, WebView webView, String contentUrl, String customReferenceData) {
        return new AdSessionContext(partner);
    }
}
