// Stands in for the ad and consent services.
package com.google.android.libraries.ads.mobile.sdk.rewarded;

public class RewardItem
{
}
