/*
 * Bridges native code to Google Play app state storage: save and load requests run on the UI
 * thread of the activity passed to initialize, and load results go back through the native
 * onLoadResult.
 */
package com.garlatec;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.appstate.OnStateLoadedListener;

public class VuCloudSaveHelper implements OnStateLoadedListener {
    private static VuCloudSaveHelper instance = new VuCloudSaveHelper();
    private Activity activity = null;

    public static VuCloudSaveHelper getInstance() {
        return instance;
    }

    public static native void onLoadResult(byte[] bytes);

    /**
     * Must be called before startCloudSave or startCloudLoad, which use the stored activity.
     */
    public void initialize(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onStateConflict(int stateKey, String resolvedVersion, byte[] localData, byte[] serverData) {
        Log.i("CloudSave", "VuCloudSaveHelper::onStateConflict()");
        // Conflicts are always settled with the server copy, so the local data is discarded.
        VuOnlineHelper.getInstance().getAppStateClient().resolveState(this, stateKey, resolvedVersion, serverData);
    }

    @Override
    public void onStateLoaded(int statusCode, int stateKey, byte[] localData) {
        Log.i("CloudSave", "VuCloudSaveHelper::onStateLoaded(" + statusCode + ")");
        if (statusCode == 0) {
            onLoadResult(localData);
        } else {
            // On any nonzero status, native code gets an empty array rather than null.
            onLoadResult(new byte[0]);
        }
    }

    public void startCloudSave(byte[] saveData) {
        Log.i("CloudSave", "VuCloudSaveHelper::startCloudSave()");
        this.activity.runOnUiThread(new CloudSaveRunnable(this, saveData));
    }

    public void startCloudLoad() {
        Log.i("CloudSave", "VuCloudSaveHelper::startCloudLoad()");
        this.activity.runOnUiThread(new CloudLoadRunnable(this));
    }
}
