// Stands in for the ad and consent services.
package com.google.android.libraries.ads.mobile.sdk.initialization;

public class AdapterStatus
{
    private final String mDescription;
    private final int mLatency;

    public AdapterStatus(String description, int latency)
    {
        mDescription = description;
        mLatency = latency;
    }

    public String getDescription()
    {
        return mDescription;
    }

    public int getLatency()
    {
        return mLatency;
    }
}
