// Stands in for the ad and consent services.
package com.google.android.libraries.ads.mobile.sdk.interstitial;

import android.app.Activity;

import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback;
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest;
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError;

public class InterstitialAd
{
    private InterstitialAdEventCallback mCallback;

    public static void load(AdRequest request, AdLoadCallback<InterstitialAd> callback)
    {
        if (request.getAdUnitId().isEmpty()) {
            callback.onAdFailedToLoad(new LoadAdError("Empty ad unit id"));
        } else {
            callback.onAdLoaded(new InterstitialAd());
        }
    }

    public void setAdEventCallback(InterstitialAdEventCallback callback)
    {
        mCallback = callback;
    }

    // Nothing is drawn, so the mode changes nothing.
    public void setImmersiveMode(boolean immersive)
    {
    }

    public void show(Activity activity)
    {
        mCallback.onAdShowedFullScreenContent();
        mCallback.onAdDismissedFullScreenContent();
    }
}
