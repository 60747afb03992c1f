/*
 * Declares an empty abstract class with no fields, methods or behavior.
 */
package com.solsatra.ahkitandroid;

public abstract class AHKitAbstractMarkerB
{
}
