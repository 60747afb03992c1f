/*
 * Stand-in for the IAB Open Measurement SDK (an ad measurement service), which no registry serves.
 * It only writes what it is given to the Android log under the tag "OMID".
 */
package com.iab.omid.library.gameloft.adsession;

import android.util.Log;
import android.view.View;

public final class AdSession {
    private AdSession() {
    }

    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        Log.i("OMID", "session " + configuration.description + " for partner " + context.partner.name);
        return new AdSession();
    }

    public void registerAdView(View adView) {
        Log.i("OMID", "registered view " + adView);
    }

    public void start() {
        Log.i("OMID", "start");
    }

    public void finish() {
        Log.i("OMID", "finish");
    }
}
