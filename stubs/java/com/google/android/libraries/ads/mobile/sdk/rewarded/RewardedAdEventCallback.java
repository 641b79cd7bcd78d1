// Stands in for the ad and consent services.
package com.google.android.libraries.ads.mobile.sdk.rewarded;

import com.google.android.libraries.ads.mobile.sdk.common.FullScreenContentError;

public interface RewardedAdEventCallback
{
    default void onAdShowedFullScreenContent()
    {
    }

    default void onAdDismissedFullScreenContent()
    {
    }

    default void onAdFailedToShowFullScreenContent(FullScreenContentError error)
    {
    }
}
