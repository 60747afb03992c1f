/*
 * Three permission states; fromBoolean only ever yields Granted or Denied.
 */
package com.solsatra.tracking.devicePlugin;

public enum PermissionStatus
{
    Undefined,
    Granted,
    Denied;

    public static PermissionStatus fromBoolean(boolean granted)
    {
        return granted ? Granted : Denied;
    }
}
