// Stands in for the ad and consent services. One consent status per app.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public class UserMessagingPlatform
{
    private static ConsentInformation sInformation;

    public static synchronized ConsentInformation getConsentInformation(Context context)
    {
        Context app = context.getApplicationContext();
        if (sInformation == null || sInformation.mContext != app) {
            sInformation = new ConsentInformation(app);
        }
        return sInformation;
    }

    // The user consents as soon as the form is shown.
    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener)
    {
        ConsentInformation information = getConsentInformation(activity);
        if (information.isConsentRequired()) {
            information.storeConsent();
        }
        listener.onConsentFormDismissed(null);
    }

    // The user keeps the stored choice.
    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener)
    {
        boolean required = getConsentInformation(activity).getPrivacyOptionsRequirementStatus()
            == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
        listener.onConsentFormDismissed(required ? null : new FormError(1, "Privacy options are not required"));
    }
}
