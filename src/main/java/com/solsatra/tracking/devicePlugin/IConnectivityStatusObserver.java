package com.solsatra.tracking.devicePlugin;

/**
 * Implemented by the game; receives the status on each connectivity change after Connectivity.start.
 */
public interface IConnectivityStatusObserver
{
    void onConnectivityStatusChanged(Connectivity.Status status);
}
