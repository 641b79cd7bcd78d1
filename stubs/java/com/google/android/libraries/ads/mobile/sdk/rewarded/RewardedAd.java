// Stands in for the ad and consent services.
package com.google.android.libraries.ads.mobile.sdk.rewarded;

import android.app.Activity;

import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback;
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest;
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError;

public class RewardedAd
{
    private RewardedAdEventCallback mCallback;

    public static void load(AdRequest request, AdLoadCallback<RewardedAd> callback)
    {
        if (request.getAdUnitId().isEmpty()) {
            callback.onAdFailedToLoad(new LoadAdError("Empty ad unit id"));
        } else {
            callback.onAdLoaded(new RewardedAd());
        }
    }

    public void setAdEventCallback(RewardedAdEventCallback callback)
    {
        mCallback = callback;
    }

    // Nothing is drawn, so the mode changes nothing.
    public void setImmersiveMode(boolean immersive)
    {
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener)
    {
        mCallback.onAdShowedFullScreenContent();
        listener.onUserEarnedReward(new RewardItem());
        mCallback.onAdDismissedFullScreenContent();
    }
}
