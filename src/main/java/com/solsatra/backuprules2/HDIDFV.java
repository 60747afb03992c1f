/*
 * Loads the native "generator" library once, on first request, then returns the string produced by
 * the native getNHDIDFV method.
 */
package com.solsatra.backuprules2;

public class HDIDFV {

	private static HDIDFV instance;

	private HDIDFV() {
		System.loadLibrary("generator");
	}

	private static void Initialize() {
		if (instance == null) {
			instance = new HDIDFV();
		}
	}

	public static String getHDIDFV() {
		Initialize();
		return getNHDIDFV();
	}

	public native static String getNHDIDFV();

	public static String getHDIDFVVersion() {
		return "v1.0.0";
	}
}
