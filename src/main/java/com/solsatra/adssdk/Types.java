/*
 * Integer codes for ad types and for load and show failure reasons, passed as plain ints through
 * AdsSDK and Listener.
 */
package com.solsatra.adssdk;

public class Types
{
	public interface AdType
	{
		public static final int Banner = 0;
		public static final int Interstitial = 1;
		public static final int Incentivized  = 2;
	}

	public interface AdLoadFailedReason
	{
		public static final int Invalid_Server_Response = 0;
		public static final int Network_Error = 1;
		public static final int No_Ad_Available = 2;
	}

	public interface AdShowFailedReason
	{
		public static final int Invalid_Server_Response = 0;
		public static final int Network_Error = 1;
		public static final int No_Ad_Available = 2;
		/**
		 * Codes 3 to 5 exist only for show failures; 0 to 2 match the load reasons.
		 */
		public static final int Already_Showing = 3;
		public static final int Cancelled = 4;
		public static final int WebView_Crash = 5;
	}
}
