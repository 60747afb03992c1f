package com.solsatra.olplatform;

/**
 * Values that the native side reads; they come from the context that OLPDataSharing.Init stored.
 */
public class OLPJNIUtils
{
	public static String GetPackageName()
	{
		return OLPDataSharing.getAppContext().getPackageName();
	}
}
