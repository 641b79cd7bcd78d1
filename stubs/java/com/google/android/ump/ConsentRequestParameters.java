// Stands in for the ad and consent services.
package com.google.android.ump;

public class ConsentRequestParameters
{
    final boolean mUnderAge;

    private ConsentRequestParameters(boolean underAge)
    {
        mUnderAge = underAge;
    }

    public static class Builder
    {
        private boolean mUnderAge;

        public Builder setTagForUnderAgeOfConsent(boolean underAge)
        {
            mUnderAge = underAge;
            return this;
        }

        public ConsentRequestParameters build()
        {
            return new ConsentRequestParameters(mUnderAge);
        }
    }
}
