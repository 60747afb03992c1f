package com.solsatra.networksecurityconfig;

public final class R {
    public static final class raw {
    }

    public static final class xml {
    }
}
