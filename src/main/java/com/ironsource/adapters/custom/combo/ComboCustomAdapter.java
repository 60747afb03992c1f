/*
 * Connects AdsSDK ad events to the mediation SDK's per-ad listeners. init makes this object
 * AdsSDK's listener. The interstitial and rewarded classes store their listener in the static maps
 * under an instance id before asking AdsSDK to load or show. Each AdsSDK callback then picks a map
 * by ad type, looks up the listener by instance id and forwards the event. The maps are static, so
 * every adapter object shares them. A later put for the same instance id replaces the earlier
 * listener.
 */
package com.ironsource.adapters.custom.combo;

import android.content.Context;

import com.solsatra.adssdk.AdsSDK;
import com.solsatra.adssdk.Listener;
import com.solsatra.adssdk.Types;
import com.ironsource.mediationsdk.adunit.adapter.BaseAdapter;
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener;
import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener;
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;
import com.ironsource.mediationsdk.logger.IronSourceError;

import java.util.Hashtable;

public class ComboCustomAdapter extends BaseAdapter implements Listener {

    /**
     * Keyed by instance id. These maps are written by the load and show methods of
     * ComboCustomInterstitial and ComboCustomRewardedVideo and read by the callbacks below. No
     * method here removes entries, so a listener stays until a later load or show for the same id
     * replaces it.
     */
    static Hashtable<String, InterstitialAdListener> interstitialAdListenerMap = new Hashtable<>();
    static Hashtable<String, RewardedVideoAdListener> rewardedVideoAdListenerMap = new Hashtable<>();

    @Override
    public String getAdapterVersion() {
        return "1.0.0";
    }

    @Override
    public String getNetworkSDKVersion() {
        return "1.0.0";
    }

    @Override
    public void init(AdData adData, Context context, NetworkInitializationListener networkInitializationListener) {
        // The listener is set here, so events for ads loaded before init have no adapter to route
        // them to.
        AdsSDK.RegisterNativeListener();
        AdsSDK.SetListener(this);

        // Success is reported right after the two SDK calls, without waiting for any result from
        // AdsSDK, and this method has no failure path.
        networkInitializationListener.onInitSuccess();
    }

    @Override
    public void AdWasLoaded(int type, String instance) {
        // An unknown instance makes get return null. The resulting exception is swallowed, so the
        // event is dropped. Other ad types are ignored the same way.
        try {
            if (type == Types.AdType.Interstitial) {
                interstitialAdListenerMap.get(instance).onAdLoadSuccess();
            } else if (type == Types.AdType.Incentivized) {
                rewardedVideoAdListenerMap.get(instance).onAdLoadSuccess();
            }
        } catch (Exception ex) {
            //callback not set
        }
    }

    @Override
    public void AdLoadFailed(int type, String instance, int errorCode) {
        try {
            AdapterErrorType errorType;
            int errorCodeInt;

            // No_Ad_Available is reported as no fill, everything else as an internal error
            if (errorCode != Types.AdLoadFailedReason.No_Ad_Available) {
                errorType = AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL;
                errorCodeInt = IronSourceError.ERROR_IS_SHOW_EXCEPTION;
            } else {
                errorType = AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL;
                errorCodeInt = IronSourceError.ERROR_IS_LOAD_NO_FILL;
            }

            if (type == Types.AdType.Interstitial) {
                // A null message is passed on. For example, a No_Ad_Available failure reaches the
                // interstitial listener as NO_FILL with ERROR_IS_LOAD_NO_FILL, and any other code
                // reaches it as INTERNAL with ERROR_IS_SHOW_EXCEPTION.
                interstitialAdListenerMap.get(instance).onAdLoadFailed(errorType, errorCodeInt, null);
            } else if (type == Types.AdType.Incentivized) {
                rewardedVideoAdListenerMap.get(instance).onAdLoadFailed(errorType, errorCodeInt, null);
            }
        } catch (Exception ex) {
            //callback not set
        }
    }

    @Override
    public void AdWillShow(int type, String instance) {
        try {
            // One AdsSDK event produces two mediation events: opened first, then show success.
            if (type == Types.AdType.Interstitial) {
                interstitialAdListenerMap.get(instance).onAdOpened();
                interstitialAdListenerMap.get(instance).onAdShowSuccess();
            } else if (type == Types.AdType.Incentivized) {
                rewardedVideoAdListenerMap.get(instance).onAdOpened();
                rewardedVideoAdListenerMap.get(instance).onAdShowSuccess();
            }
        } catch (Exception ex) {
            //callback not set
        }
    }

    @Override
    public void AdShowFailed(int type, String instance, int reason) {
        try {
            if (type == Types.AdType.Interstitial) {
                // The SDK's reason is not passed on; every show failure uses the same code as an
                // internal load failure.
                interstitialAdListenerMap.get(instance).onAdShowFailed(IronSourceError.ERROR_IS_SHOW_EXCEPTION, null);
            } else if (type == Types.AdType.Incentivized) {
                rewardedVideoAdListenerMap.get(instance).onAdShowFailed(IronSourceError.ERROR_IS_SHOW_EXCEPTION, null);
            }
        } catch (Exception ex) {
            //callback not set
        }
    }

    @Override
    public void AdRewarded(int type, String instance, String details) {
        try {
            if (type == Types.AdType.Incentivized) {
                rewardedVideoAdListenerMap.get(instance).onAdRewarded();
            }
        } catch (Exception ex) {
            //callback not set
        }
    }

    @Override
    public void AdWasClosed(int type, String instance) {
        try {
            if (type == Types.AdType.Interstitial) {
                interstitialAdListenerMap.get(instance).onAdClosed();
            } else if (type == Types.AdType.Incentivized) {
                rewardedVideoAdListenerMap.get(instance).onAdClosed();
            }
        } catch (Exception ex) {
            //callback not set
        }
    }

    @Override
    public void AdClicked(int type, String instance) {
        try {
            if (type == Types.AdType.Interstitial) {
                interstitialAdListenerMap.get(instance).onAdClicked();
            } else if (type == Types.AdType.Incentivized) {
                rewardedVideoAdListenerMap.get(instance).onAdClicked();
            }
        } catch (Exception ex) {
            //callback not set
        }
    }

}
