package com.solsatra.backuprules;

public final class R$xml {
}
