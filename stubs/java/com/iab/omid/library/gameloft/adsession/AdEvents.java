/*
 * Stand-in for the IAB Open Measurement SDK (an ad measurement service), which no registry serves.
 * It only writes what it is given to the Android log under the tag "OMID".
 */
package com.iab.omid.library.gameloft.adsession;

import android.util.Log;

public final class AdEvents {
    private AdEvents() {
    }

    public static AdEvents createAdEvents(AdSession adSession) {
        return new AdEvents();
    }

    public void loaded() {
        Log.i("OMID", "loaded");
    }

    public void impressionOccurred() {
        Log.i("OMID", "impression");
    }
}
