/*
 * Decides whether ads may run on this device: they are off on a television and on elsewhere. The
 * UI mode is read from the system configuration on every call, so a mode change applies at once.
 */
package com.garlatec;

import android.content.res.Configuration;
import android.content.res.Resources;

public class VuDevicePolicy
{
    public static boolean areAdsEnabled()
    {
        int modeType = Resources.getSystem().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK;
        return modeType != Configuration.UI_MODE_TYPE_TELEVISION;
    }
}
