package com.garlatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdTest
{
    private static final String INTERSTITIAL = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    private static final String REWARDED = "YOUR_REWARDED_AD_UNIT_ID";
    private static final List<String> REFUSED = Arrays.asList("nativeOnPreloadFinished(false)",
            "nativeOnInterstitialCompleted()", "nativeOnRewardUnavailable()");

    @Test
    public void consentStartsTheSdkOnceAndAdsShow() throws Exception
    {
        EngineLog.start();
        VuAdHelper ads = VuAdHelper.getInstance();
        ads.showConsentForm(false);
        EngineLog.idle();
        ads.preloadInterstitialAd(INTERSTITIAL);
        ads.showInterstitialAd(INTERSTITIAL);
        ads.preloadRewardedAd(REWARDED);
        ads.showRewardedAd(REWARDED);
        EngineLog.idle();
        // A second start is stopped by the latch: no second nativeInitializationComplete.
        ads.initializeMobileAdsSdk();
        EngineLog.idle();
        assertEquals(Arrays.asList("nativeInitializationComplete()", "nativeOnPreloadFinished(true)",
                "nativeOnInterstitialCompleted()", "nativeOnPreloadFinished(true)", "nativeOnRewardGranted()"),
                EngineLog.lines());
    }

    @Test
    public void underAgeConsentRequestAsksForNoConsent() throws Exception
    {
        EngineLog.start();
        VuAdHelper ads = VuAdHelper.getInstance();
        ads.showConsentForm(true);
        EngineLog.idle();
        // A request tagged under age needs no consent form, so no privacy options either.
        assertFalse(ads.canShowPrivacyOptions());
        assertEquals(Arrays.asList("nativeInitializationComplete()"), EngineLog.lines());
    }

    @Test
    public void refusedCallsEndOnceAndPrivacyOptionsFollowConsent() throws Exception
    {
        EngineLog.start();
        VuAdHelper ads = VuAdHelper.getInstance();
        // Not required yet: the form answers with an error, which the helper logs.
        assertFalse(ads.canShowPrivacyOptions());
        ads.showPrivacyOptions();
        assertEquals(Arrays.asList("Ad helper warning: 1: Privacy options are not required"), adWarnings());

        ads.showConsentForm(false);
        EngineLog.idle();
        assertTrue(ads.canShowPrivacyOptions());
        ShadowLog.clear();
        ads.showPrivacyOptions();
        assertEquals(new ArrayList<String>(), adWarnings());
        // Both ads are loaded, so only the checks below can refuse the shows.
        ads.preloadInterstitialAd(INTERSTITIAL);
        ads.preloadRewardedAd(REWARDED);
        assertEquals(Arrays.asList("nativeOnPreloadFinished(true)", "nativeOnPreloadFinished(true)"), EngineLog.lines());

        assertEquals(REFUSED, refuse("no-such-unit", "no-such-unit"));

        String qualifiers = RuntimeEnvironment.getQualifiers();
        RuntimeEnvironment.setQualifiers("+television");
        try {
            assertFalse(ads.canShowPrivacyOptions());
            assertEquals(REFUSED, refuse(INTERSTITIAL, REWARDED));
        }
        finally {
            RuntimeEnvironment.setQualifiers(qualifiers);
        }

        ads.resetConsent();
        assertFalse(ads.canShowPrivacyOptions());
        assertEquals(REFUSED, refuse(INTERSTITIAL, REWARDED));
    }

    /** Preloads and shows an interstitial, shows a rewarded ad; returns what the engine heard. */
    private static List<String> refuse(String interstitial, String rewarded) throws InterruptedException
    {
        ShadowLog.clear();
        VuAdHelper ads = VuAdHelper.getInstance();
        ads.preloadInterstitialAd(interstitial);
        ads.showInterstitialAd(interstitial);
        ads.showRewardedAd(rewarded);
        EngineLog.idle();
        return EngineLog.lines();
    }

    private static List<String> adWarnings()
    {
        List<String> warnings = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ad")) {
            if (item.type == Log.WARN) {
                warnings.add(item.msg);
            }
        }
        return warnings;
    }
}
