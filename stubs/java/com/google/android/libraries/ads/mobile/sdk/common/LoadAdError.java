// Stands in for the ad and consent services.
package com.google.android.libraries.ads.mobile.sdk.common;

public class LoadAdError
{
    private final String mMessage;

    public LoadAdError(String message)
    {
        mMessage = message;
    }

    public String getMessage()
    {
        return mMessage;
    }
}
