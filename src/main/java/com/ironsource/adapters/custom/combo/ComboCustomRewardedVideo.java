/*
 * Loads and shows rewarded ads through AdsSDK as the Incentivized ad type, with the instance id
 * taken from AdData's instance_id. Each load or show first stores its listener in
 * ComboCustomAdapter's rewarded map. Load, show, reward, click and close events then reach the
 * listener through ComboCustomAdapter's callbacks. A null or empty instance_id fails at once on
 * the given listener, and AdsSDK is not called.
 */
package com.ironsource.adapters.custom.combo;

import android.app.Activity;
import android.text.TextUtils;

import com.solsatra.adssdk.AdsSDK;
import com.solsatra.adssdk.Types;
import com.ironsource.mediationsdk.adunit.adapter.BaseRewardedVideo;
import com.ironsource.mediationsdk.adunit.adapter.internal.listener.AdapterAdListener;
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.NetworkSettings;

public class ComboCustomRewardedVideo extends BaseRewardedVideo {

    public ComboCustomRewardedVideo(NetworkSettings networkSettings) {
        super(networkSettings);
    }

    public void loadAd(AdData adData, Activity activity, RewardedVideoAdListener rewardedVideoAdListener) {
        String instance = adData.getString("instance_id");
        if (TextUtils.isEmpty(instance)) {
            rewardedVideoAdListener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL, IronSourceError.ERROR_IS_SHOW_EXCEPTION, "missing instance_id");
            return;
        }
        // The listener is stored before LoadAd, so the load result callback can find it by this
        // instance id. An earlier listener for the same id is replaced.
        ComboCustomAdapter.rewardedVideoAdListenerMap.put(instance, rewardedVideoAdListener);
        AdsSDK.LoadAd(Types.AdType.Incentivized, instance);
    }

    public void showAd(AdData adData, RewardedVideoAdListener rewardedVideoAdListener) {
        String instance = adData.getString("instance_id");
        if (TextUtils.isEmpty(instance)) {
            rewardedVideoAdListener.onAdShowFailed(IronSourceError.ERROR_IS_SHOW_EXCEPTION, "missing instance_id");
            return;
        }
        // Show stores the listener again, so the reward from AdRewarded goes to the listener that
        // requested the show.
        ComboCustomAdapter.rewardedVideoAdListenerMap.put(instance, rewardedVideoAdListener);
        AdsSDK.ShowLoadedAd(Types.AdType.Incentivized, instance);
    }

    @Override
    public boolean isAdAvailable(AdData adData) {
        String instance = adData.getString("instance_id");
        if (TextUtils.isEmpty(instance)) {
            // A missing id means no ad is available, and AdsSDK is not queried.
            return false;
        }
        return AdsSDK.IsAdLoaded(Types.AdType.Incentivized, instance);
    }

    @Override
    public void loadAd(AdData adData, Activity activity, AdapterAdListener adapterAdListener) {
        // The generic overloads cast the listener. A listener that is not a
        // RewardedVideoAdListener throws ClassCastException here.
        loadAd(adData, activity, (RewardedVideoAdListener) adapterAdListener);
    }

    @Override
    public void showAd(AdData adData, AdapterAdListener adapterAdListener) {
        showAd(adData, (RewardedVideoAdListener) adapterAdListener);
    }

}
