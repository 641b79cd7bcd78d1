// Stands in for the ad and consent services.
package com.google.android.libraries.ads.mobile.sdk.initialization;

public class InitializationConfig
{
    public static class Builder
    {
        // The app id is not needed to start the stand-in.
        public Builder(String appId)
        {
        }

        public InitializationConfig build()
        {
            return new InitializationConfig();
        }
    }
}
