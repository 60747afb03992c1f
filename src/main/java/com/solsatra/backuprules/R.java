package com.solsatra.backuprules;

public final class R {
    public static final class xml {
    }
}
