package com.solsatra.backuprules2;

public final class R {

	private R() {
	}
}
