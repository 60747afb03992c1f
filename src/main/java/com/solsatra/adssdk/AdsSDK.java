/*
 * Wraps a native ad library behind static calls. Initialize loads GLAdsSDK, records the activity,
 * and schedules a runnable that adds a full-screen RelativeLayout shared with CMPSDK and Utils.
 * LoadAd, IsAdLoaded, ShowLoadedAd and HideAd forward to native methods, and the Ad* event methods
 * forward to one Listener. All state sits in static fields, so Initialize must come first for the
 * layout and library to exist.
 */
package com.solsatra.adssdk;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.solsatra.cmp.CMPSDK;
import com.solsatra.glads.Utils;

public class AdsSDK {
	static RelativeLayout s_parentView=null;
    static Activity s_parentActivity=null;
	/**
	 * Single receiver for ad events; SetListener replaces any previous one, and null turns events
	 * off.
	 */
	static Listener s_listener=null;

    public static void SetListener(Listener theListener){
		s_listener = theListener;
	}

	public static void Initialize(Activity theActivity){
		Initialize(theActivity, false);
	}

	/**
	 * A missing library is swallowed here; the native wrappers below then catch and print the
	 * resulting UnsatisfiedLinkError.
	 */
	public static void Initialize(final Activity theActivity, boolean initOnMainThread){
		s_parentActivity = theActivity;
        try
        {
            System.loadLibrary("GLAdsSDK");
        }
        catch (Exception ignored) {}
        catch (UnsatisfiedLinkError e) {}
		Runnable runnable = new Runnable()
		{
			public void run()
			{
				// The full-screen layout is added to the activity before CMPSDK and Utils
				// receive it, so both get a view that is already in the hierarchy.
				AdsSDK.s_parentView = new RelativeLayout(theActivity);
				RelativeLayout.LayoutParams parentLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				theActivity.addContentView(s_parentView, parentLayout);
				CMPSDK.Initialize(theActivity, AdsSDK.s_parentView);
				Utils.setActivity(theActivity);
				Utils.setParentView(s_parentView);
			}
		};
		// The one-argument overload passes false, so it takes the RunOnMainThreadAsync path.
		if (initOnMainThread)
			CMPSDK.RunOnMainThread(runnable);
		else
			CMPSDK.RunOnMainThreadAsync(runnable);
	}

	public static void LoadAd(int adType, String adSpaceID){
		try{
			nativeLoadAd(adType, adSpaceID);
		}
		catch (UnsatisfiedLinkError e){
			e.printStackTrace();
		}
		catch (Exception ignored){}
	}

	/**
	 * Returns false both when no ad is loaded and when the native call is unavailable or throws,
	 * so callers cannot tell these apart.
	 */
	public static boolean IsAdLoaded(int adType, String adSpaceID){
		try{
			return nativeIsAdLoaded(adType, adSpaceID);
		}
		catch (UnsatisfiedLinkError e){
			e.printStackTrace();
		}
		catch (Exception ignored){}
		return false;
	}

	public static void ShowLoadedAd(int adType, String adSpaceID){
	    try{
            nativeShowLoadedAd(adType, adSpaceID);
        }
        catch (UnsatisfiedLinkError e){
            e.printStackTrace();
            return;
        }
		catch (Exception ignored){}
	}

	public static void HideAd(int adType){
		try{
			nativeHideAd(adType);
		}
		catch (UnsatisfiedLinkError e){
			e.printStackTrace();
		}
		catch (Exception ignored){}
	}

	/**
	 * Each event method below forwards unchanged to s_listener when one is set; an Exception
	 * thrown by the listener is swallowed rather than propagated to the caller.
	 */
	public static void AdLoadFailed(int adType, String adSpaceID, int reason){
		try{
			if (s_listener != null)
				s_listener.AdLoadFailed(adType, adSpaceID, reason);
		}
		catch (Exception ignored){}
	}
	public static void AdWasLoaded(int adType, String adSpaceID) {
		try{
			if (s_listener != null) 
				s_listener.AdWasLoaded(adType, adSpaceID);
		}
		catch (Exception ignored){}
	}
	public static void AdShowFailed(int adType, String adSpaceID, int reason) {
		try{
			if (s_listener != null)
				s_listener.AdShowFailed(adType, adSpaceID, reason);
		}
		catch (Exception ignored){}
	}
	public static void AdWillShow(int adType, String adSpaceID) {
		try{
			if (s_listener != null) 
				s_listener.AdWillShow(adType, adSpaceID);
		}
		catch (Exception ignored){}
	}
	public static void AdWasClosed(int adType, String adSpaceID) {
		try{
			if (s_listener != null) 
				s_listener.AdWasClosed(adType, adSpaceID);
		}
		catch (Exception ignored){}
	}
	public static void AdRewarded(int adType, String adSpaceID, String virtualCurrencyName) {
		try{
			if (s_listener != null)
				s_listener.AdRewarded(adType, adSpaceID, virtualCurrencyName);
		}
		catch (Exception ignored){}
	}
	public static void AdClicked(int adType, String adSpaceID){
		try{
			if (s_listener != null)
				s_listener.AdClicked(adType, adSpaceID);
		}
		catch (Exception ignored){}
	}

	public static void RegisterNativeListener() {
	    try {
            nativeRegisterListener();
        }
        catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
		catch (Exception ignored){}
	}

	/**
	 * Reads IABTCF_TCString from the default shared preferences, falling back to
	 * IABConsent_ConsentString when that is empty; returns an empty string when neither is set or
	 * reading throws, as with a null s_parentActivity.
	 */
	private static String GetIABConsentString()
	{
		String resultString = "";
		try
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(s_parentActivity);
			resultString = prefs.getString("IABTCF_TCString", "");
			if (TextUtils.isEmpty(resultString)) resultString = prefs.getString("IABConsent_ConsentString", "");
		}
		catch (Exception ignored) { }
		return resultString;
	}

	/**
	 * If s_parentView is still null because Initialize's runnable has not run, the
	 * NullPointerException is caught and nothing changes.
	 */
	public static void ApplyUnityHack()
	{
		CMPSDK.RunOnMainThreadAsync(
			new Runnable()
			{
				public void run()
				{
					try
					{
						ViewGroup parent = (ViewGroup)s_parentView.getRootView();
						TraverseAllChildViewsRecursively(parent);
					}
					catch (Exception ignored) { }
				}
			}
		);
	}

	/**
	 * Depth-first over every descendant of the root: groups are recursed into and each SurfaceView
	 * is placed behind its window, so window views such as s_parentView draw over it.
	 */
	private static void TraverseAllChildViewsRecursively(ViewGroup parent)
	{
		int childCount = parent.getChildCount();
		for (int i=0; i<childCount; ++i)
		{
			View child = parent.getChildAt(i);
			if (child instanceof ViewGroup)
			{
				TraverseAllChildViewsRecursively((ViewGroup)child);
			}
			else if (child instanceof SurfaceView)
			{
				// Stop surface views from drawing above the window
				((SurfaceView) child).setZOrderOnTop(false);
			}
		}
	}

	/**
	 * Implemented in GLAdsSDK; before it loads, each call throws UnsatisfiedLinkError, which the
	 * public wrappers catch.
	 */
	static native boolean nativeIsAdLoaded(int AdType, String AdSpaceID);
	static native void nativeLoadAd(int AdType, String AdSpaceID);
	static native void nativeShowLoadedAd(int AdType, String AdSpaceID);
	static native void nativeHideAd(int AdType);
	static native void nativeRegisterListener();
}
