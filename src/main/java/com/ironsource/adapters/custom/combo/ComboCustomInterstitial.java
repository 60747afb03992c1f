package com.ironsource.adapters.custom.combo;

import android.app.Activity;
import android.text.TextUtils;

import com.solsatra.adssdk.AdsSDK;
import com.ironsource.mediationsdk.adunit.adapter.BaseInterstitial;
import com.ironsource.mediationsdk.adunit.adapter.internal.listener.AdapterAdListener;
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;
import com.ironsource.mediationsdk.model.NetworkSettings;

/**
 * Availability comes straight from AdsSDK, using the instance_id from the ad data.
 */
public class ComboCustomInterstitial extends BaseInterstitial {

    public ComboCustomInterstitial(NetworkSettings networkSettings) {
        super(networkSettings);
    }

    public void loadAd(AdData adData, Activity activity, InterstitialAdListener interstitialAdListener) {
        String instance = adData.getString("instance_id");
        if (TextUtils.isEmpty(instance)) {
            interstitialAdListener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL, 1039, "missing instance_id");
            return;
        }
        ComboCustomAdapter.interstitialAdListenerMap.put(instance, interstitialAdListener);
        AdsSDK.LoadAd(1, instance);
    }

    public void showAd(AdData adData, InterstitialAdListener interstitialAdListener) {
        String instance = adData.getString("instance_id");
        if (TextUtils.isEmpty(instance)) {
            interstitialAdListener.onAdShowFailed(1039, "missing instance_id");
            return;
        }
        ComboCustomAdapter.interstitialAdListenerMap.put(instance, interstitialAdListener);
        AdsSDK.ShowLoadedAd(1, instance);
    }

    @Override
    public boolean isAdAvailable(AdData adData) {
        String instance = adData.getString("instance_id");
        // A missing or empty instance_id counts as no ad, without asking the SDK.
        if (TextUtils.isEmpty(instance)) {
            return false;
        }
        // 1 = interstitial ad type
        return AdsSDK.IsAdLoaded(1, instance);
    }

    @Override
    public void loadAd(AdData adData, Activity activity, AdapterAdListener adapterAdListener) {
        loadAd(adData, activity, (InterstitialAdListener) adapterAdListener);
    }

    @Override
    public void showAd(AdData adData, AdapterAdListener adapterAdListener) {
        showAd(adData, (InterstitialAdListener) adapterAdListener);
    }
}
