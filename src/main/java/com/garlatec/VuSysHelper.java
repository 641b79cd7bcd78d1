/*
 * Gives native code the app version, touch support, UI messages and display-cutout insets through
 * one shared instance. initialize must run first, since every other method uses the stored
 * activity. The dialog and toast methods post their work to the UI thread, so they can be called
 * from any thread.
 */
package com.garlatec;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.widget.Toast;

public class VuSysHelper
{
    private final static String LOGTAG = "Sys";

    // Activity
    private Activity mActivity = null;
    /**
     * Kept as the version if the package lookup in initialize fails, because that exception is
     * swallowed.
     */
    private String mVersion = "0000.00.00";

    private static VuSysHelper smInstance = new VuSysHelper();
    public static VuSysHelper getInstance()
    {
        return smInstance;
    }

    public void initialize(Activity a)
    {
        mActivity = a;
        try
        {
            PackageInfo info = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
            mVersion = info.versionName;
        }
        catch (Exception e)
        {
        }
    }

    public String getVersion() { return mVersion; }

    public boolean hasTouch()
    {
        // Reports whether the device declares the touchscreen system feature, not whether a touch
        // has happened.
        return mActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
    }

    /**
     * Treats the message as fatal: the dialog cannot be dismissed except by its Ok button, which
     * finishes the activity.
     */
    public void handleError(final String msg)
    {
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                new AlertDialog.Builder(mActivity).setMessage(msg)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        mActivity.finish();
                    }
                }).setCancelable(false).show();
            }
        });
    }

    public void showToast(final String msg)
    {
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Uses the long duration, so the message stays visible longer than a short toast.
                Toast toast = Toast.makeText(mActivity, msg, Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }

    public void levelLoaded(String levelName)
    {
    }

    public void gameLoaded()
    {
    }

    /**
     * Runs only on Android P and later, where display cutouts exist. getRootWindowInsets returns
     * null before the view is attached, and the exception that follows is caught and printed. When
     * there is no cutout, native code is not called and keeps whatever insets it had, in pixels.
     */
    public void refreshSafeAreaInsets()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            try
            {
                View decorView = mActivity.findViewById(android.R.id.content).getRootView();
                WindowInsets wi = decorView.getRootWindowInsets();
                DisplayCutout dc = wi.getDisplayCutout();
                if (dc != null)
                {
                    nativeSetSafeInsets(dc.getSafeInsetLeft(), dc.getSafeInsetRight(), dc.getSafeInsetTop(), dc.getSafeInsetBottom());
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    // callbacks into native
    public static native void nativeSetSafeInsets(int left, int right, int top, int bottom);
}
