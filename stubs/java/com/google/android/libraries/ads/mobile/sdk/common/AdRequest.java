// Stands in for the ad and consent services.
package com.google.android.libraries.ads.mobile.sdk.common;

public class AdRequest
{
    private final String mAdUnitId;

    private AdRequest(String adUnitId)
    {
        mAdUnitId = adUnitId;
    }

    public String getAdUnitId()
    {
        return mAdUnitId;
    }

    public static class Builder
    {
        private final String mAdUnitId;

        public Builder(String adUnitId)
        {
            mAdUnitId = adUnitId;
        }

        public AdRequest build()
        {
            return new AdRequest(mAdUnitId);
        }
    }
}
