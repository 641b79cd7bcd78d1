/*
 * Connects Google Play Games sign-in to a native game runtime through one shared instance. The
 * activity hands itself over in onCreate. Each onResume checks authentication silently, and
 * startSignIn asks the user explicitly. Both paths end in onConnected, which fetches the current
 * player, or in onDisconnected, which clears player state. Results reach native code through the
 * static native callbacks only once the native side is ready, and a sign-in that completes earlier
 * is stored and replayed by gameInitialize.
 */
package com.garlatec;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.garlatec.red.R;

public class VuOnlineHelper
{
    private static final int RC_UNUSED = 5001;

    // Activity
    private Activity mActivity = null;

    private GamesSignInClient mGamesSignInClient;

    private String mPlayerId;
    private String mDisplayName;

    /**
     * True once the native side can receive callbacks; while false, sign-in results are only kept
     * in mPlayerId and mDisplayName and no callback is made.
     */
    private boolean mGameInitialized = false;

    /**
     * Guards ensureInitialized so the SDK and mGamesSignInClient are set up once;
     * mGamesSignInClient stays null until then.
     */
    private boolean mInitialized = false;

    /**
     * Set true only after the current player is fetched and false on disconnect; it gates the
     * achievement and leaderboard getters.
     */
    private boolean mSignedIn = false;

    /**
     * Off by default, so debugLog writes nothing unless this flag is changed.
     */
    private boolean mDebugLog = false;
    private String  mDebugTag = "Online";

    protected void debugLog(String msg)
    {
        if (mDebugLog)
        {
            Log.i(mDebugTag, msg);
        }
    }

    /**
     * Created eagerly and shared by every caller; onCreate must run before any method that touches
     * mActivity.
     */
    private static VuOnlineHelper smInstance = new VuOnlineHelper();
    public static VuOnlineHelper getInstance()
    {
        return smInstance;
    }

    /**
     * Asks native code whether it is already up, so that a later sign-in goes straight to
     * onSignInSuccess instead of waiting for gameInitialize.
     */
    public void onCreate(Activity activity)
    {
        debugLog("onCreate()");
        mActivity = activity;

        // flag whether the native runtime is initialized yet
        mGameInitialized = VuOnlineHelper.isInitialized();
    }

    /**
     * Both callers run this inside runOnUiThread, so the check and set of mInitialized happen on
     * one thread; the activity must already be stored by onCreate.
     */
    private void ensureInitialized()
    {
        if(mInitialized)
            return;
        PlayGamesSdk.initialize(mActivity);
        mGamesSignInClient = PlayGames.getGamesSignInClient(mActivity);
        mInitialized = true;
    }

    /**
     * Re-checks authentication on every resume, so a lost session is reported through
     * onDisconnected and onSignOut.
     */
    public void onResume()
    {
        debugLog("onResume()");
        // attempt sign in
        signInSilently();
    }

    public boolean shouldAutoSignIn() { return false; }

    /**
     * Replays a sign-in that finished before native code was ready. Example: onConnected stores
     * the player while mGameInitialized is false and makes no callback; this call then passes the
     * stored id and name to onSignInSuccess once. A failed sign-in from that time is not replayed,
     * and if the flag was already true nothing is sent again.
     */
    public void gameInitialize()
    {
        debugLog("gameInitialize()");

        if (!mGameInitialized &&
            mPlayerId != null &&
            mDisplayName != null)
        {
            onSignInSuccess(mPlayerId, mDisplayName);
        }

        mGameInitialized = true;
    }

    // Note: AchievementsClient and LeaderboardsClient are calls intended for use after a user has signed in
    // otherwise, must query at the time of the API call if signed in.  These are all functions that we can
    // assume the user is currently signed in.

    public AchievementsClient getAchievementsClient()
    {
        // Returns null when not signed in, so callers must check before use.
        if (mSignedIn)
        {
            return PlayGames.getAchievementsClient(mActivity);
        }
        return null;
    }

    public LeaderboardsClient getLeaderboardsClient()
    {
        if (mSignedIn)
        {
            return PlayGames.getLeaderboardsClient(mActivity);
        }
        return null;
    }

    protected boolean isSignedIn()
    {
        return mSignedIn;
    }

    /**
     * Interactive sign-in run on the UI thread; an authenticated result goes to onConnected, and a
     * failed task or an unauthenticated result goes to onDisconnected.
     */
    public void startSignIn()
    {
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                ensureInitialized();
                mGamesSignInClient.signIn()
                .addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() 
                {
                    @Override
                    public void onComplete(@NonNull Task<AuthenticationResult> task)
                    {
                        // Short-circuiting keeps getResult from being called on a failed task,
                        // where it would throw instead of returning.
                        boolean isAuthenticated =
                                (task.isSuccessful() &&
                                task.getResult().isAuthenticated());

                        if(isAuthenticated)
                        {
                            debugLog("startSignIn(): success");
                            onConnected();
                        }
                        else
                        {
                            debugLog("startSignIn(): failure " + task.getException());
                            onDisconnected();
                        }
                    }
                });
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
    }

    /**
     * Only logs; sign-in state and the stored player are left as they are.
     */
    public void startSignOut()
    {
        debugLog("startSignOut()");
    }

    public void  showDashboard()
    {
        debugLog("showDashboard()");
    }

    /**
     * Checks for an existing session without showing sign-in UI, using the same success and
     * failure handling as startSignIn.
     */
    private void signInSilently()
    {
        debugLog("signInSilently()");

        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                ensureInitialized();
                mGamesSignInClient.isAuthenticated()
                .addOnCompleteListener(new OnCompleteListener<AuthenticationResult>()
                {
                    @Override
                    public void onComplete(@NonNull Task<AuthenticationResult> task)
                    {
                        boolean isAuthenticated =
                                (task.isSuccessful() &&
                                task.getResult().isAuthenticated());

                        if (isAuthenticated)
                        {
                            debugLog("signInSilently(): success");
                            onConnected();
                        }
                        else
                        {
                            debugLog("signInSilently(): failure");
                            onDisconnected();
                        }
                    }
                });
            }
        });
    }

    private void onConnected()
    {
        debugLog("onConnected(): connected to Google APIs");
        // Being signed in is not enough for the game; player id and name are fetched here before
        // anything is reported to native code.
        PlayersClient playersClient = PlayGames.getPlayersClient(mActivity);
        playersClient.getCurrentPlayer()
        .addOnCompleteListener(new OnCompleteListener<Player>()
        {
            @Override
            public void onComplete(@NonNull Task<Player> task)
            {
                if (task.isSuccessful()) {
                    mSignedIn = true;
                    mPlayerId = task.getResult().getPlayerId();
                    mDisplayName = task.getResult().getDisplayName();
                    if (mGameInitialized)
                    {
                        onSignInSuccess(mPlayerId, mDisplayName);
                    }
                } else {
                    // Handle failure: report the error to the user
                    Exception exp = task.getException();
                    // The error dialog appears whether or not native code is ready; only the
                    // native failure callback is held back.
                    handleException(exp, mActivity.getString(R.string.players_exception));
                    if (mGameInitialized)
                    {
                        onSignInFailure();
                    }
                }
            }
        });
    }

    private void onDisconnected()
    {
        debugLog("onDisconnected()");

        // Clearing the stored identity keeps a later gameInitialize from replaying a player who is
        // no longer signed in.
        mSignedIn = false;
        mPlayerId = null;
        mDisplayName = null;

        if (mGameInitialized)
        {
            onSignOut();
        }
    }
	
	/**
	 * Shows a dialog built from the status_exception_error string with details, a status code and
	 * the exception. The status stays 0 unless the exception is an ApiException, which supplies
	 * its own status code. It is called from a task listener, which the Tasks API runs on the main
	 * thread.
	 */
	public void handleException(Exception e, String details)
	{
        int status = 0;

        if (e instanceof ApiException)
        {
            ApiException apiException = (ApiException) e;
            status = apiException.getStatusCode();
        }

        String message = mActivity.getString(R.string.status_exception_error, details, status, e);

        new AlertDialog.Builder(mActivity)
                .setMessage(message)
                .setNeutralButton(android.R.string.ok, null).show();
    }

    // callbacks into native
    public static native void onSignInSuccess(String id, String name);
    public static native void onSignInFailure();
    public static native void onSignOut();
    public static native void showMessage(String message);
    /**
     * Read once in onCreate to seed mGameInitialized.
     */
    public static native boolean isInitialized();
}
