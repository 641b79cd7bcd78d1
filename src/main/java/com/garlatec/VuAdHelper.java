/*
 * Runs user consent, Google Mobile Ads setup and interstitial and rewarded ads for native code.
 * initialize stores the app context and a weak activity reference, then obtains ConsentInformation
 * on the main thread. showConsentForm refreshes consent, shows the form if required, and then
 * calls initializeMobileAdsSdk. That method starts the SDK once on a worker thread and registers
 * one VuInterstitial and one VuRewarded per ad unit id. After that, native code preloads and shows
 * ads by id. Every preload or show ends in exactly one native callback, even when ads are
 * disabled, consent is missing or the id is unknown, because a per-call AtomicBoolean lets only
 * the first completion through.
 */
package com.garlatec;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.libraries.ads.mobile.sdk.MobileAds;
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback;
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest;
import com.google.android.libraries.ads.mobile.sdk.common.FullScreenContentError;
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError;
import com.google.android.libraries.ads.mobile.sdk.initialization.AdapterStatus;
import com.google.android.libraries.ads.mobile.sdk.initialization.InitializationConfig;
import com.google.android.libraries.ads.mobile.sdk.interstitial.InterstitialAd;
import com.google.android.libraries.ads.mobile.sdk.interstitial.InterstitialAdEventCallback;
import com.google.android.libraries.ads.mobile.sdk.rewarded.OnUserEarnedRewardListener;
import com.google.android.libraries.ads.mobile.sdk.rewarded.RewardItem;
import com.google.android.libraries.ads.mobile.sdk.rewarded.RewardedAd;
import com.google.android.libraries.ads.mobile.sdk.rewarded.RewardedAdEventCallback;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.mbridge.msdk.MBridgeConstans;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class VuAdHelper
{
	/* Constants */
	private static final boolean mDebugLog = false;
	private static final String mDebugTag = "Ad";

	/* Variables */
	private static VuAdHelper smInstance = new VuAdHelper();

	/**
	 * Set by initialize; used for SDK initialization and checked before loads.
	 */
	private volatile Context mAppContext = null;
	/**
	 * Weak, so the helper does not keep a closed activity alive; it starts empty, so get() returns
	 * null before initialize.
	 */
	private volatile WeakReference<Activity> mActivityRef = new WeakReference<>(null);
	/**
	 * Null until initialize's main-thread task runs, and canRequestAds returns false while it is
	 * null.
	 */
	private volatile ConsentInformation mConsentInformation = null;
	/**
	 * One-shot latch: getAndSet lets the SDK start at most once per process.
	 */
	private final AtomicBoolean mIsMobileAdsInitializeCalled = new AtomicBoolean(false);

	/**
	 * Keyed by ad unit id and filled only in the SDK initialization callback, so earlier preload
	 * or show calls fail straight away via containsKey.
	 */
	private final ConcurrentHashMap<String, VuInterstitial> mInterstitial = new ConcurrentHashMap<>();
	private final ConcurrentHashMap<String, VuRewarded> mRewarded = new ConcurrentHashMap<>();
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	/* Construction */
	void logDebug(String aMsg)
	{
		if (mDebugLog)
			Log.d(mDebugTag, "Ad helper: " + aMsg);
	}

	void logInfo(String aMsg)
	{
		if (mDebugLog)
			Log.i(mDebugTag, "Ad helper info: " + aMsg);
	}

	/**
	 * Unlike debug and info, warnings and errors are logged whatever mDebugLog says.
	 */
	void logWarning(String aMsg)
	{
		Log.w(mDebugTag, "Ad helper warning: " + aMsg);
	}

	void logError(String aMsg)
	{
		Log.e(mDebugTag, "Ad helper error: " + aMsg);
	}

	public static VuAdHelper getInstance()
	{
		return smInstance;
	}

	private boolean isCurrentActivity(Activity activity)
	{
		// Compares by identity with the stored reference, so null, a replaced activity, or a
		// finishing or destroyed one is rejected.
		return activity != null && activity == mActivityRef.get() && !activity.isFinishing() && !activity.isDestroyed();
	}

	private void runOnMainThread(Runnable runnable)
	{
		// Already on the main thread, the work runs inline and synchronously; otherwise it is
		// posted and runs later.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			mMainHandler.post(runnable);
		}
	}

	private void runConsentOperation(String operation, Activity activity, Runnable runnable)
	{
		// Checked here to avoid posting, and again inside the task because the policy or the
		// activity can change before the posted task runs.
		if (!VuDevicePolicy.areAdsEnabled()) {
			return;
		}
		runOnMainThread(() -> {
			if (!VuDevicePolicy.areAdsEnabled() || !isCurrentActivity(activity)) {
				return;
			}
			try {
				runnable.run();
			}
			catch (RuntimeException exception) {
				Log.w(mDebugTag, operation + " failed", exception);
			}
		});
	}

	private static void complete(AtomicBoolean pending, Runnable runnable)
	{
		// The first caller clears the flag and runs; later calls on the same flag do nothing. For
		// example, if onAdFailedToLoad reports false and the catch block then fires too, only the
		// first report is sent.
		if (pending.getAndSet(false)) {
			runnable.run();
		}
	}

	private static void finishPreload(AtomicBoolean pending, boolean success)
	{
		complete(pending, () -> nativeOnPreloadFinished(success));
	}

	public void initialize(Activity activity)
	{
		logDebug("initialize()");
		mAppContext = activity.getApplicationContext();
		mActivityRef = new WeakReference<>(activity);
		runConsentOperation("initialize consent", activity, () -> {
			// A repeated initialize keeps the existing ConsentInformation.
			if (mConsentInformation == null) {
				mConsentInformation = UserMessagingPlatform.getConsentInformation(activity);
			}
		});
	}

	private boolean canRequestAds()
	{
		// Any exception from the consent query is treated as no consent.
		if (!VuDevicePolicy.areAdsEnabled() || mConsentInformation == null) {
			return false;
		}
		try {
			return mConsentInformation.canRequestAds();
		}
		catch (RuntimeException exception) {
			Log.w(mDebugTag, "Querying ad consent failed", exception);
			return false;
		}
	}

	public void showConsentForm(boolean underAge)
	{
		logDebug(String.format("showConsentForm(isUnderAge = %s)", underAge ? "true" : "false"));
		// Captured now; if it is null, runConsentOperation drops the work because
		// isCurrentActivity(null) is false.
		final Activity activity = mActivityRef.get();
		runConsentOperation("show consent", activity, () -> {
			if (mConsentInformation == null) {
				return;
			}
			ConsentRequestParameters params = new ConsentRequestParameters.Builder()
				.setTagForUnderAgeOfConsent(underAge)
				.build();
			// Each nested step goes back through runConsentOperation, so the form loads, and the
			// follow-up SDK start runs, only while the same activity is still live. An update
			// failure is only logged.
			mConsentInformation.requestConsentInfoUpdate(activity, params,
				() -> runConsentOperation("load consent form", activity, () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity,
					formError -> runConsentOperation("consent completed", activity, () -> {
						if (formError != null) {
							logWarning(String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
						}
						// Consent gathering completed.
						// Try to initialize the Mobile Ads SDK

						if (canRequestAds()) {
							initializeMobileAdsSdk();
						}
					}))),
					requestConsentError -> {
						logWarning(String.format("%s: %s",
							requestConsentError.getErrorCode(),
							requestConsentError.getMessage()));
					});
			// Consent obtained in a previous session can already allow ads,
			// so initialize the SDK immediately in that case.
			if (canRequestAds()) {
				// This can run before the update above completes; the mIsMobileAdsInitializeCalled
				// latch stops the dismissal callback from starting the SDK a second time.
				initializeMobileAdsSdk();
			}
		});
	}

	public void resetConsent()
	{
		runConsentOperation("reset consent", mActivityRef.get(), () -> {
			if (mConsentInformation != null) {
				// Only consent is cleared; the SDK latch and registered ad units stay as they are.
				mConsentInformation.reset();
			}
		});
	}

	public boolean canShowPrivacyOptions()
	{
		if (!VuDevicePolicy.areAdsEnabled() || mConsentInformation == null) {
			return false;
		}
		try {
			// True only for REQUIRED; NOT_REQUIRED and UNKNOWN both give false.
			return mConsentInformation.getPrivacyOptionsRequirementStatus() ==
				ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
		}
		catch (RuntimeException exception) {
			Log.w(mDebugTag, "Querying privacy options failed", exception);
			return false;
		}
	}

	public void showPrivacyOptions()
	{
		final Activity activity = mActivityRef.get();
		runConsentOperation("show privacy options", activity, () -> {
			// Read once into a local, so the null check and the call use the same instance.
			ConsentInformation consentInformation = mConsentInformation;
			if (consentInformation == null) {
				return;
			}
			UserMessagingPlatform.showPrivacyOptionsForm(activity,
				error -> {
					if (error != null) {
						logWarning(String.format("%s: %s", error.getErrorCode(), error.getMessage()));
					}
				});
		});
	}

	public void initializeMobileAdsSdk()
	{
		logDebug("initializeMobileAdsSdk()");

		// 동의 받은 후 including consent form complete 호출되지만  안전을 위해 코드 방어
		// 이미 초기화 수행한 경우 차단
		if (!canRequestAds() || mAppContext == null || !isCurrentActivity(mActivityRef.get())) {
			return;
		}

		// The flag is set before the worker starts, so a failure inside the worker leaves it true,
		// and later calls only log a warning.
		if (mIsMobileAdsInitializeCalled.getAndSet(true)) {
			logWarning("already initialized!");
			return;
		}

		Context appContext = mAppContext;
		new Thread(() -> {
			try {
				// Re-check consent after the worker starts because settings or
				// consent state can change while this operation is queued.
				if (!canRequestAds()) {
					return;
				}
				// Sets the MBridge SDK's static DEVELOPER_CUSTOM_PACKAGE to this app's package
				// before the ads SDK initializes.
				MBridgeConstans.DEVELOPER_CUSTOM_PACKAGE = appContext.getPackageName();
				// Initialize the Google Mobile Ads SDK on a background thread.
				MobileAds.initialize(appContext, new InitializationConfig.Builder(
					"YOUR_ADMOB_APP_ID").build(), initializationStatus -> {
					// If ads were disabled during initialization, no units are registered and
					// nativeInitializationComplete is never sent.
					if (!VuDevicePolicy.areAdsEnabled()) {
						return;
					}
					try {
						logDebug("onInitializationComplete()");
						for (String key : initializationStatus.getAdapterStatusMap().keySet()) {
							AdapterStatus status = initializationStatus.getAdapterStatusMap().get(key);
							logDebug(String.format("Adapter name: %s, Description: %s, Latency: %d",
								key,
								status.getDescription(),
								status.getLatency()));
						}
						// Registering the ids here is what lets preload and show calls by id go
						// through; a second registration would replace the entries.
						mInterstitial.put("YOUR_INTERSTITIAL_AD_UNIT_ID", new VuInterstitial());
						mRewarded.put("YOUR_REWARDED_AD_UNIT_ID", new VuRewarded());
						nativeInitializationComplete();
					}
					catch (RuntimeException exception) {
						Log.w(mDebugTag, "Ad initialization callback failed", exception);
					}
				});
			}
			catch (RuntimeException exception) {
				Log.w(mDebugTag, "Ad initialization failed", exception);
			}
		}).start();
	}

	/**
	 * Holds at most one loaded interstitial; mAd is volatile because SDK callbacks write it and
	 * the show path reads it on the main thread.
	 */
	private class VuInterstitial
	{
		/* Variables */
		public volatile InterstitialAd mAd = null;

		/* Construction */
		public VuInterstitial()
		{
		}

		/* InterstitialAd */
		public void preloadAd(String adUnitId)
		{
			// A fresh flag per call guarantees one nativeOnPreloadFinished per preload, even if
			// both a callback and the catch fire.
			final AtomicBoolean pending = new AtomicBoolean(true);
			if (!canRequestAds() || mAppContext == null) {
				finishPreload(pending, false);
				return;
			}
			try {
				InterstitialAd.load(new AdRequest.Builder(adUnitId).build(), new AdLoadCallback<InterstitialAd>() {
					@Override
					public void onAdLoaded(InterstitialAd ad) {
						// Consent may be withdrawn while loading; the new ad is then dropped and
						// reported as failed, and mAd is left unchanged.
						if (!canRequestAds()) {
							finishPreload(pending, false);
							return;
						}
						logDebug("InterstitialAd.onAdLoaded()");
						// Replaces any ad loaded earlier.
						mAd = ad;
						finishPreload(pending, true);
					}

					@Override
					public void onAdFailedToLoad(LoadAdError error) {
						logDebug("InterstitialAd.onAdFailedToLoad()");
						logDebug(error.getMessage());
						mAd = null;
						finishPreload(pending, false);
					}
				});
			}
			catch (RuntimeException exception) {
				Log.w(mDebugTag, "Ad load failed", exception);
				finishPreload(pending, false);
			}
		}

		public void showAd()
		{
			final AtomicBoolean pending = new AtomicBoolean(true);
			final Activity activity = mActivityRef.get();
			// Checked on the calling thread to report at once, then re-checked after the
			// main-thread hop because the state may change in between.
			if (mAd == null || !canRequestAds() || !isCurrentActivity(activity)) {
				complete(pending, VuAdHelper::nativeOnInterstitialCompleted);
				return;
			}

			runOnMainThread(new Runnable() {
				@Override
				public void run() {
					try {
						InterstitialAd ad = mAd;
						if (ad == null || !canRequestAds() || !isCurrentActivity(activity)) {
							complete(pending, VuAdHelper::nativeOnInterstitialCompleted);
							return;
						}
						ad.setAdEventCallback(new InterstitialAdEventCallback() {
							@Override
							public void onAdDismissedFullScreenContent() {
								logDebug("InterstitialAd.onAdDismissedFullScreenContent()");
								// Cleared on dismissal, so each loaded ad shows once and native
								// code must preload again.
								mAd = null;
								complete(pending, VuAdHelper::nativeOnInterstitialCompleted);
							}

							@Override
							public void onAdFailedToShowFullScreenContent(FullScreenContentError error) {
								logDebug("InterstitialAd.onAdFailedToShowFullScreenContent()");
								logDebug(error.getMessage());
								mAd = null;
								complete(pending, VuAdHelper::nativeOnInterstitialCompleted);
							}

							@Override
							public void onAdShowedFullScreenContent() {
								logDebug("InterstitialAd.onAdShowedFullScreenContent()");
							}
						});
						// Immersive mode is requested only on API 29 and later.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
							ad.setImmersiveMode(true);
						}
						ad.show(activity);
					}
					catch (RuntimeException exception) {
						Log.w(mDebugTag, "Ad show failed", exception);
						// A throw clears the ad and still sends completion, so native code is not
						// left waiting.
						mAd = null;
						complete(pending, VuAdHelper::nativeOnInterstitialCompleted);
					}
				}
			});
		}
	}

	public void preloadInterstitialAd(String adUnitId)
	{
		logDebug("preloadInterstitialAd(" + adUnitId + ")");
		// An unknown id or missing consent ends the preload with false straight away.
		if (!canRequestAds() || !mInterstitial.containsKey(adUnitId)) {
			nativeOnPreloadFinished(false);
			return;
		}
		mInterstitial.get(adUnitId).preloadAd(adUnitId);
	}

	public void showInterstitialAd(String adUnitId)
	{
		logDebug("showInterstitialAd(" + adUnitId + ")");
		if (!canRequestAds() || !mInterstitial.containsKey(adUnitId)) {
			nativeOnInterstitialCompleted();
			return;
		}
		mInterstitial.get(adUnitId).showAd();
	}

	private class VuRewarded
	{
		/* Variables */
		public volatile RewardedAd mAd = null;
		/**
		 * Set by the reward listener during a show and read 50 ms after dismissal.
		 */
		public volatile boolean mEarnedReward = false;

		/* Construction */
		public VuRewarded()
		{
		}

		/* RewardedAd */
		public void preloadAd(String adUnitId)
		{
			final AtomicBoolean pending = new AtomicBoolean(true);
			if (!canRequestAds() || mAppContext == null) {
				finishPreload(pending, false);
				return;
			}
			try {
				RewardedAd.load(new AdRequest.Builder(adUnitId).build(), new AdLoadCallback<RewardedAd>() {
					@Override
					public void onAdLoaded(RewardedAd ad) {
						if (!canRequestAds()) {
							finishPreload(pending, false);
							return;
						}
						logDebug("RewardedAd.onAdLoaded()");
						mAd = ad;
						finishPreload(pending, true);
					}

					@Override
					public void onAdFailedToLoad(LoadAdError error) {
						logDebug("RewardedAd.onAdFailedToLoad()");
						logDebug(error.getMessage());
						mAd = null;
						finishPreload(pending, false);
					}
				});
			}
			catch (RuntimeException exception) {
				Log.w(mDebugTag, "Ad load failed", exception);
				finishPreload(pending, false);
			}
		}

		public void showAd()
		{
			final AtomicBoolean pending = new AtomicBoolean(true);
			final Activity activity = mActivityRef.get();
			// When no ad can be shown, the call reports unavailable rather than declined.
			if (mAd == null || !canRequestAds() || !isCurrentActivity(activity)) {
				complete(pending, VuAdHelper::nativeOnRewardUnavailable);
				return;
			}

			runOnMainThread(new Runnable() {
				@Override
				public void run() {
					try {
						RewardedAd ad = mAd;
						if (ad == null || !canRequestAds() || !isCurrentActivity(activity)) {
							complete(pending, VuAdHelper::nativeOnRewardUnavailable);
							return;
						}
						ad.setAdEventCallback(new RewardedAdEventCallback() {

							@Override
							public void onAdFailedToShowFullScreenContent(FullScreenContentError error) {
								logDebug("RewardedAd.onAdFailedToShowFullScreenContent()");
								logDebug(error.getMessage());
								mAd = null;
								complete(pending, VuAdHelper::nativeOnRewardUnavailable);
							}

							@Override
							public void onAdShowedFullScreenContent() {
								logDebug("RewardedAd.onAdShowedFullScreenContent()");
							}

							@Override
							public void onAdDismissedFullScreenContent() {
								logDebug("RewardedAd.onAdDismissedFullScreenContent()");
								mAd = null;
								// Reads mEarnedReward 50 ms after dismissal rather than
								// immediately, so a reward flag set within that window still
								// counts as granted.
								new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
									@Override
									public void run() {
										if (mEarnedReward) {
											logDebug("RewardedAd.nativeOnRewardGranted()");
											complete(pending, VuAdHelper::nativeOnRewardGranted);
										}
										else {
											logDebug("RewardedAd.nativeOnRewardDeclined()");
											complete(pending, VuAdHelper::nativeOnRewardDeclined);
										}
									}
								}, 50);
							}
						});
						// Reset before each show, so an earlier ad's reward cannot carry over.
						mEarnedReward = false;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
							ad.setImmersiveMode(true);
						}
						ad.show(activity, new OnUserEarnedRewardListener() {
							@Override
							public void onUserEarnedReward(RewardItem reward) {
								logDebug("RewardedAd.onUserEarnedReward()");
								// Only records the reward; the outcome is reported when the ad is
								// dismissed.
								mEarnedReward = true;
							}
						});
					}
					catch (RuntimeException exception) {
						Log.w(mDebugTag, "Ad show failed", exception);
						mAd = null;
						complete(pending, VuAdHelper::nativeOnRewardUnavailable);
					}
				}
			});
		}
	}

	public void preloadRewardedAd(String adUnitId)
	{
		logDebug("preloadRewardedAd(" + adUnitId + ")");
		if (!canRequestAds() || !mRewarded.containsKey(adUnitId)) {
			nativeOnPreloadFinished(false);
			return;
		}
		mRewarded.get(adUnitId).preloadAd(adUnitId);
	}

	public void showRewardedAd(String adUnitId)
	{
		logDebug("showRewarded(" + adUnitId + ")");
		// Rejected calls report unavailable, matching the early exits inside VuRewarded.showAd.
		if (!canRequestAds() || !mRewarded.containsKey(adUnitId)) {
			nativeOnRewardUnavailable();
			return;
		}
		mRewarded.get(adUnitId).showAd();
	}

	/* Native Interface */
	public static native void nativeInitializationComplete();
	/**
	 * Sent once per preload request, carrying false for early rejections as well as load failures.
	 */
	public static native void nativeOnPreloadFinished(boolean success);
	public static native void nativeOnInterstitialCompleted();
	/**
	 * Granted, declined and unavailable are mutually exclusive; each rewarded show ends in exactly
	 * one of them.
	 */
	public static native void nativeOnRewardGranted();
	public static native void nativeOnRewardDeclined();
	public static native void nativeOnRewardUnavailable();
}
