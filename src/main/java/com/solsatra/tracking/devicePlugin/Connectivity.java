/*
 * Reports the device's current network transport and pushes changes to an observer. One shared
 * instance, created by init, holds the application context and its ConnectivityManager. start and
 * stop need init to have run first; otherwise they log and return, and getConnectivityStatus
 * reports Unknown. start stores the observer and registers the instance for connectivity-change
 * broadcasts, each of which re-queries the active network and passes the result on, until stop
 * unregisters it.
 */
package com.solsatra.tracking.devicePlugin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.util.Log;

public class Connectivity extends BroadcastReceiver
{
    /**
     * Each constant carries its own integer code, separate from Java's ordinal(): Unknown's
     * getOrdinal() gives -1, while its position would give 5.
     */
    public enum Status
    {
        NoConnection(0),
        Wifi(1),
        Bluetooth(2),
        Ethernet(3),
        Cellular(4),
        Unknown(-1);

        private final int ordinalValue;

        Status(int i)
        {
            this.ordinalValue = i;
        }

        public int getOrdinal()
        {
            return ordinalValue;
        }
    }

    private static final int NETWORK_TYPE_LTE_CA = 19;

    private static Connectivity instance;

    private ConnectivityManager connectivityMgr;
    private Context appContext;

    private IConnectivityStatusObserver statusObserver;

    private Connectivity(Context context)
    {
        appContext = context;
        connectivityMgr = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * The checks run in a fixed order, so a network reporting both Wi-Fi and cellular transports
     * is classed as Wifi. No active network gives NoConnection, but missing capabilities give
     * Unknown.
     */
    public static Status getConnectivityStatus()
    {
        if (instance == null)
        {
            return Status.Unknown;
        }

        final ConnectivityManager connectivityMgr = instance.connectivityMgr;
        final Network network = connectivityMgr.getActiveNetwork();

        if (network == null)
        {
            return Status.NoConnection;
        }

        final NetworkCapabilities networkCapabilities = connectivityMgr.getNetworkCapabilities(network);

        if (networkCapabilities == null)
        {
            return Status.Unknown;
        }

        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE))
        {
            return Status.Wifi;
        }
        else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
        {
            return Status.Ethernet;
        }
        else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH))
        {
            return Status.Bluetooth;
        }
        else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
        {
            return Status.Cellular;
        }
        else
        {
            return Status.Unknown;
        }
    }

    public static void init(Activity activity)
    {
        try
        {
            // Only the first call creates the instance; later calls keep the first context.
            if (instance == null)
            {
                instance = new Connectivity(activity.getApplicationContext());
            }
        }
        catch(Exception ex)
        {
            Log.e("Unity","Connectivity observer instance creation failed", ex);
        }
    }

    public static void start(IConnectivityStatusObserver observer)
    {
        if (instance == null)
        {
            Log.e("Unity", "Connectivity wasn't initialized properly");
            return;
        }

        // The observer is set before registering, so the first broadcast already finds it.
        instance.statusObserver = observer;
        instance.appContext.registerReceiver(instance, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static void stop()
    {
        if (instance == null)
        {
            Log.e("Unity", "Connectivity wasn't initialized properly");
            return;
        }

        // The observer reference is kept after unregistering; a later start replaces it.
        instance.appContext.unregisterReceiver(instance);
    }

    @Override
    public void onReceive(Context context, Intent connectivityIntent)
    {
        // The intent's contents are ignored; the status is always re-read from the
        // ConnectivityManager.
        statusObserver.onConnectivityStatusChanged(getConnectivityStatus());
    }
}
