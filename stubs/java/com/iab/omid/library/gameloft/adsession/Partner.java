/*
 * Stand-in for the IAB Open Measurement SDK (an ad measurement service), which no registry serves.
 * It only writes what it is given to the Android log under the tag "OMID".
 */
package com.iab.omid.library.gameloft.adsession;

import android.util.Log;

public final class Partner {
    final String name;

    private Partner(String name) {
        this.name = name;
    }

    public static Partner createPartner(String name, String version) {
        Log.i("OMID", "partner " + name + " version " + version);
        return new Partner(name);
    }
}
