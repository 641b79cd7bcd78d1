// Stands in for the ad and consent services.
package com.google.android.libraries.ads.mobile.sdk.common;

public class FullScreenContentError
{
    private final String mMessage;

    public FullScreenContentError(String message)
    {
        mMessage = message;
    }

    public String getMessage()
    {
        return mMessage;
    }
}
