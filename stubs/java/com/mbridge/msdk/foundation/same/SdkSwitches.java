/*
 * Stand-in for the part of the ad SDK that NetworkTypeTask uses; no registry serves that SDK.
 */
package com.mbridge.msdk.foundation.same;

public final class SdkSwitches {
    /** Whether the SDK may read the network info; on by default. */
    public static volatile boolean networkInfoEnabled = true;
}
