/*
 * Opens external pages from the current activity, trying an app-specific URI first and a web URL
 * second. initialize stores a weak reference to the activity, and every request is run on the main
 * thread against that activity. A request is skipped if the activity was replaced or is gone by
 * the time it runs.
 */
package com.garlatec;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.ref.WeakReference;

public class VuCommunityHelper
{
    private static final String LOGTAG = "Community";

    // ------------------------------------------------------------------------------------------
    // Singleton and activity lifecycle ...
    // ------------------------------------------------------------------------------------------

    private static final VuCommunityHelper smInstance = new VuCommunityHelper();

    public static VuCommunityHelper getInstance()
    {
        return smInstance;
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile and replaced as a whole, so launch can compare the reference it captured with the
     * current one by identity.
     */
    private volatile WeakReference<Activity> mActivityRef = new WeakReference<>(null);

    /**
     * Replacing the reference cancels launches already posted with the old one, because their
     * identity check fails.
     */
    public void initialize(Activity activity)
    {
        mActivityRef = new WeakReference<>(activity);
    }

    // ------------------------------------------------------------------------------------------
    // Browse community pages, using either a dedicated app or a browser.
    // ------------------------------------------------------------------------------------------

    // Present an arbitrary web page.
    public void showWebPage(final String url)
    {
        Log.i(LOGTAG, "VuCommunityHelper::showWebPage(" + url + ")");
        // Passes no fallback, so if nothing handles the URL, the failure is only logged.
        launch(view(url), null);
    }

    // Browse to the more games page for the publisher.
    public void showMoreGames(final String publisherId, final String developerId)
    {
        // publisherId is only logged; both the store-app URI and the web fallback are built from
        // developerId.
        Log.i(LOGTAG, "VuCommunityHelper::showMoreGames(" + publisherId + "," + developerId + ")");
        launch(view("market://search?q=pub:" + developerId),
                view("http://play.google.com/store/search?q=pub:" + developerId));
    }

    // Browse to the specified twitter user page.
    // 1. Sending the intent using the 'twitter://' prefix will bring you to a dedicated Twitter app.
    // 2. If the twitter://' prefixed intent fails, send an intent using the web address instead.
    public void showTwitterPage(final String userId)
    {
        Log.i(LOGTAG, "VuCommunityHelper::showTwitterPage(" + userId + ")");
        launch(view("twitter://user?screen_name=" + userId),
                view("https://twitter.com/" + userId));
    }

    // Browse specified FaceBook page.
    // 1. Send an intent using a Facebook pageId, this will work if the user has the dedicated FB
    //    app installed. The Facebook pageId is *different* to FB page name.
    // 2. If this intent fails, it means the user doesn't have the dedicated Facebook app
    //    installed. Send an intent using the FB page name, this will use the browser
    public void showFacebookPage(final String pageId, final String pageName)
    {
        Log.i(LOGTAG, "VuCommunityHelper::showFacebookPage(" + pageId + "," + pageName + ")");
        launch(view("fb://profile/" + pageId),
                view("https://www.facebook.com/" + pageName));
    }

    // ------------------------------------------------------------------------------------------
    // Internals ...
    // ------------------------------------------------------------------------------------------

    private static Intent view(String uri)
    {
        // Uri.parse does not validate its input, so a malformed URI only fails when startActivity
        // finds no handler.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    private void launch(final Intent intent, final Intent fallbackIntent)
    {
        // The reference is captured at call time. If initialize replaces it before the posted task
        // runs, the task is skipped rather than starting an activity for a newer screen.
        final WeakReference<Activity> snapshot = mActivityRef;
        Runnable start = () -> {
            Activity activity = snapshot.get();
            if (snapshot != mActivityRef
                    || activity == null
                    || activity.isFinishing()
                    || activity.isDestroyed()) {
                Log.w(LOGTAG, "Skipping external link: Activity unavailable");
                return;
            }
            if (!tryLaunch(activity, intent) && fallbackIntent != null) {
                tryLaunch(activity, fallbackIntent);
            }
        };
        // On the main thread the launch runs at once; from any other thread it is posted to the
        // main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            start.run();
        } else {
            mMainHandler.post(start);
        }
    }

    /**
     * startActivity throws ActivityNotFoundException, a RuntimeException, when no app handles the
     * intent. Catching it returns false, so launch can try the fallback intent.
     */
    private boolean tryLaunch(Activity activity, Intent intent)
    {
        try {
            activity.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            Log.w(LOGTAG, "External link unavailable", e);
            return false;
        }
    }

}
