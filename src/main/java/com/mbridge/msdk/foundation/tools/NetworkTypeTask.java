/*
 * Detects the device's current connection kind on whatever thread runs it and writes a code into
 * the shared static SameDiTool.networkType: 9 for Wi-Fi, a value mapped from the telephony network
 * type otherwise, and 0 when the telephony service is unavailable or an error occurs. When
 * SdkSwitches.networkInfoEnabled is false, the stored value is left as it was.
 */
package com.mbridge.msdk.foundation.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.mbridge.msdk.foundation.same.SdkSwitches;

final class NetworkTypeTask implements Runnable {
    final Context context;

    NetworkTypeTask(Context context) {
        this.context = context;
    }

    @Override
    @SuppressLint("MissingPermission")
    public final void run() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Returns without touching networkType, so a previous code stays in place rather than
            // dropping to 0.
            if (connectivityManager == null) {
                return;
            }
            if (SdkSwitches.networkInfoEnabled) {
                // Without an active network the type falls back to 0.
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetworkInfo == null) {
                    SameDiTool.networkType = 0;
                } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    SameDiTool.networkType = 9;
                } else {
                    TelephonyManager telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (telephonyManager == null) {
                        SameDiTool.networkType = 0;
                    } else {
                        // Cellular or other non-Wi-Fi links are classified from the
                        // TelephonyManager network type constant by mapNetworkType.
                        SameDiTool.networkType = SameDiTool.mapNetworkType(telephonyManager.getNetworkType());
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as a SecurityException when the network-state permission is
            // missing, is logged and resets the code to 0.
            LogTool.error("SameDiTool", e.getMessage(), e);
            SameDiTool.networkType = 0;
        }
    }
}
