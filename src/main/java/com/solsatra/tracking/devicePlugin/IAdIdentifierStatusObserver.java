package com.solsatra.tracking.devicePlugin;

/**
 * Implemented by the game; receives the result of DeviceInfo.refreshAdIdentifier on the UI thread.
 */
public interface IAdIdentifierStatusObserver
{
    void onStatusChanged(PermissionStatus status, String adIdentifier);
}
