/*
 * Stand-in for the IAB Open Measurement SDK (an ad measurement service), which no registry serves.
 * It only writes what it is given to the Android log under the tag "OMID".
 */
package com.iab.omid.library.gameloft;

import android.content.Context;
import android.util.Log;

public final class Omid {
    public static final String VERSION = "1.0.0-stub";

    public static void activate(Context context) {
        Log.i("OMID", "activated " + VERSION + " for " + context.getPackageName());
    }
}
