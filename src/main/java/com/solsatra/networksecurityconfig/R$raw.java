package com.solsatra.networksecurityconfig;

public final class R$raw {
}
