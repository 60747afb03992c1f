/*
 * Loads and shows interstitial ads through AdsSDK, using the instance_id string from AdData. Load
 * and show store the listener in ComboCustomAdapter's interstitial map and then call AdsSDK.
 * Results arrive later through ComboCustomAdapter's callbacks rather than as return values. A null
 * or empty instance_id fails at once on the given listener, and AdsSDK is not called.
 */
package com.ironsource.adapters.custom.combo;

import android.app.Activity;
import android.text.TextUtils;

import com.solsatra.adssdk.AdsSDK;
import com.solsatra.adssdk.Types;
import com.ironsource.mediationsdk.adunit.adapter.BaseInterstitial;
import com.ironsource.mediationsdk.adunit.adapter.internal.listener.AdapterAdListener;
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.NetworkSettings;

public class ComboCustomInterstitial extends BaseInterstitial {

    public ComboCustomInterstitial(NetworkSettings networkSettings) {
        super(networkSettings);
    }

    public void loadAd(AdData adData, Activity activity, InterstitialAdListener interstitialAdListener) {
        String instance = adData.getString("instance_id");
        if (TextUtils.isEmpty(instance)) {
            interstitialAdListener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL, IronSourceError.ERROR_IS_SHOW_EXCEPTION, "missing instance_id");
            return;
        }
        // The put comes before LoadAd so the listener is already in the map when AdWasLoaded or
        // AdLoadFailed looks up this instance.
        ComboCustomAdapter.interstitialAdListenerMap.put(instance, interstitialAdListener);
        AdsSDK.LoadAd(Types.AdType.Interstitial, instance);
    }

    public void showAd(AdData adData, InterstitialAdListener interstitialAdListener) {
        String instance = adData.getString("instance_id");
        if (TextUtils.isEmpty(instance)) {
            interstitialAdListener.onAdShowFailed(IronSourceError.ERROR_IS_SHOW_EXCEPTION, "missing instance_id");
            return;
        }
        // Show stores the listener again, so show, click and close events go to the listener
        // passed here even if loading used another one.
        ComboCustomAdapter.interstitialAdListenerMap.put(instance, interstitialAdListener);
        AdsSDK.ShowLoadedAd(Types.AdType.Interstitial, instance);
    }

    @Override
    public boolean isAdAvailable(AdData adData) {
        String instance = adData.getString("instance_id");
        if (TextUtils.isEmpty(instance)) {
            // An absent id counts as not available without asking AdsSDK.
            return false;
        }
        return AdsSDK.IsAdLoaded(Types.AdType.Interstitial, instance);
    }

    @Override
    public void loadAd(AdData adData, Activity activity, AdapterAdListener adapterAdListener) {
        // The generic overloads cast the listener. A listener that is not an
        // InterstitialAdListener throws ClassCastException here.
        loadAd(adData, activity, (InterstitialAdListener) adapterAdListener);
    }

    @Override
    public void showAd(AdData adData, AdapterAdListener adapterAdListener) {
        showAd(adData, (InterstitialAdListener) adapterAdListener);
    }
}
