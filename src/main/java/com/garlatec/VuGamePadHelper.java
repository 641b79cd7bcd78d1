/*
 * Holds a single instance for native gamepad code, with native entry points for button and axis
 * events and a check that a device id is still present. The lifecycle hooks do nothing.
 */
package com.garlatec;

import android.app.Activity;
import android.view.InputDevice;

public class VuGamePadHelper
{
    private static final String LOGTAG = "GamePad";

	// ------------------------------------------------------------------------------------------
	// Native methods ...
	// ------------------------------------------------------------------------------------------
	
	public static native void onMogaButtonEvent(int keyCode, int deviceId, boolean keyDown);
	public static native void onMogaAxisEvent(int deviceId, float x, float y, float z, float rz, float ltrigger, float rtrigger);

	// ------------------------------------------------------------------------------------------
	// Singleton and app lifecycle ...
	// ------------------------------------------------------------------------------------------
		  
	private static VuGamePadHelper smInstance = new VuGamePadHelper();  
    /**
     * The instance is created eagerly when the class loads, so every caller shares it.
     */
    public static VuGamePadHelper getInstance()	{ return smInstance; }
	
	public void initialize(Activity activity)
	{
		mActivity = activity;
	}
	
	public void onPause()
	{
    }
	
	public void onDestroy()
	{
	}
	
	public void onResume()
	{
    }

    /**
     * Calls InputDevice.getDeviceIds on every iteration and scans it linearly. It returns false
     * when the id is absent, for example after the controller is disconnected.
     */
    public boolean isDeviceConnected(int deviceId)
    {
        for (int i = 0; i < InputDevice.getDeviceIds().length; i++) {
            if (InputDevice.getDeviceIds()[i] == deviceId)
                return true;
        }
        return false;
    }
	
	// ------------------------------------------------------------------------------------------
	// Internals ...
	// ------------------------------------------------------------------------------------------
	
	// Members.
	private Activity mActivity = null;
}
