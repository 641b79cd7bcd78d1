// Stands in for the ad and consent services.
package com.google.android.libraries.ads.mobile.sdk.common;

public interface AdLoadCallback<T>
{
    default void onAdLoaded(T ad)
    {
    }

    default void onAdFailedToLoad(LoadAdError error)
    {
    }
}
