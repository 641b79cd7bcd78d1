// Stands in for the ad and consent services.
package com.google.android.ump;

public class FormError
{
    private final int mCode;
    private final String mMessage;

    public FormError(int code, String message)
    {
        mCode = code;
        mMessage = message;
    }

    public int getErrorCode()
    {
        return mCode;
    }

    public String getMessage()
    {
        return mMessage;
    }
}
