package com.ironsource.adapters.custom.combo;

import android.app.Activity;
import android.text.TextUtils;

import com.solsatra.adssdk.AdsSDK;
import com.ironsource.mediationsdk.adunit.adapter.BaseInterstitial;
import com.ironsource.mediationsdk.adunit.adapter.internal.listener.AdapterAdListener;
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.model.NetworkSettings;

/**
 * Availability comes straight from AdsSDK, using the instance_id from the ad data.
 */
public class ComboCustomInterstitial extends BaseInterstitial {

    public ComboCustomInterstitial(NetworkSettings networkSettings) {
        super(networkSettings);
    }

    public void loadAd(AdData adData, Activity activity, InterstitialAdListener interstitialAdListener) {

    }

    public void showAd(AdData adData, InterstitialAdListener interstitialAdListener) {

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

    }

    @Override
    public void showAd(AdData adData, AdapterAdListener adapterAdListener) {

    }
}
