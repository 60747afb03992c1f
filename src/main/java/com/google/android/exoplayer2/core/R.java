package com.google.android.exoplayer2.core;

public final class R
{
    /**
     * Fields are public and not final, so their values can be reassigned.
     */
    public static final class string
    {
        public static int a = 2131886493;
        public static int b = 2131886496;
        public static int c = 2131886497;
        public static int d = 2131886498;
        public static int e = 2131886499;
    }

    /**
     * Arrays of integer IDs. The arrays are shared and mutable, so writing an element changes it for
     * every reader.
     */
    public static final class styleable
    {
        public static int[] a = new int[] { 2130969525, 2130969578 };
        public static int[] b = new int[] { 16843173, 16843551, 16844359, 2130968671, 2130969231 };
        public static int[] c = new int[] { 2130969120, 2130969121, 2130969122, 2130969123, 2130969124, 2130969125, 2130969126 };
        public static int[] d = new int[] { 16844082, 16844083, 16844095, 16844143, 16844144, 2130969118, 2130969127, 2130969128, 2130969129, 2130969841 };
        public static int[] e = new int[] { 16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051 };
        public static int[] f = new int[] { 16843173, 16844052 };
    }
}
