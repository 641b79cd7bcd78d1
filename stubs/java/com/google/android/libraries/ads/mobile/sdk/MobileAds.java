// Stands in for the ad and consent services.
package com.google.android.libraries.ads.mobile.sdk;

import android.content.Context;

import com.google.android.libraries.ads.mobile.sdk.initialization.AdapterStatus;
import com.google.android.libraries.ads.mobile.sdk.initialization.InitializationConfig;

import java.util.Map;

public class MobileAds
{
    public interface InitializationStatus
    {
        Map<String, AdapterStatus> getAdapterStatusMap();
    }

    public interface InitializationListener
    {
        void onInitialized(InitializationStatus status);
    }

    // Starts at once, with one ready adapter of its own.
    public static void initialize(Context context, InitializationConfig config, InitializationListener listener)
    {
        AdapterStatus status = new AdapterStatus("Ready", 0);
        listener.onInitialized(() -> Map.of("stand-in", status));
    }
}
