/*
 * Stand-in for the part of the ad SDK that NetworkTypeTask uses; no registry serves that SDK.
 */
package com.mbridge.msdk.foundation.tools;

import android.util.Log;

public final class LogTool {
    public static void error(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
