package com.google.android.exoplayer2.core;

/**
 * Fields are public and not final, so their values can be reassigned.
 */
public final class R$string
{
    public static int a = 2131886493;
    public static int b = 2131886496;
    public static int c = 2131886497;
    public static int d = 2131886498;
    public static int e = 2131886499;
}
