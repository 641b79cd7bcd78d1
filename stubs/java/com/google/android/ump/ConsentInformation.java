// Stands in for the ad and consent services. Consent is kept in the app's shared preferences.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class ConsentInformation
{
    public enum PrivacyOptionsRequirementStatus { UNKNOWN, NOT_REQUIRED, REQUIRED }

    public interface OnConsentInfoUpdateSuccessListener
    {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener
    {
        void onConsentInfoUpdateFailure(FormError error);
    }

    private static final String KEY = "consented";
    final Context mContext;
    private final SharedPreferences mPrefs;
    private volatile boolean mUpdated;
    // A request tagged under the age of consent asks for no consent: none is required.
    private volatile boolean mUnderAge;

    ConsentInformation(Context context)
    {
        mContext = context;
        mPrefs = context.getSharedPreferences("consent", Context.MODE_PRIVATE);
    }

    public boolean canRequestAds()
    {
        return (mUpdated && mUnderAge) || mPrefs.getBoolean(KEY, false);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
        OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure)
    {
        mUnderAge = params.mUnderAge;
        mUpdated = true;
        onSuccess.onConsentInfoUpdateSuccess();
    }

    boolean isConsentRequired()
    {
        return mUpdated && !canRequestAds();
    }

    void storeConsent()
    {
        mPrefs.edit().putBoolean(KEY, true).apply();
    }

    public void reset()
    {
        mUpdated = false;
        mPrefs.edit().remove(KEY).apply();
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus()
    {
        if (!mUpdated) {
            return PrivacyOptionsRequirementStatus.UNKNOWN;
        }
        return mUnderAge ? PrivacyOptionsRequirementStatus.NOT_REQUIRED : PrivacyOptionsRequirementStatus.REQUIRED;
    }
}
