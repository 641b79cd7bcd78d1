/*
 * Sends scores to Play Games leaderboards, loads score lists for native code, and opens the
 * leaderboard screen. Each request runs on the UI thread of the activity stored by onCreate, and
 * uses the LeaderboardsClient held by VuOnlineHelper. Loaded scores reach native code as one begin
 * call, a row call per score, and one end call; failures call onGetScoresFailure instead.
 */
package com.garlatec;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.garlatec.red.R;

public class VuLeaderboardHelper
{		
	
	// ------------------------------------------------------------------------------------------
	// Native methods ...
	// ------------------------------------------------------------------------------------------

	public static native void onGetScoresSuccessBegin();
	public static native void onGetScoresSuccessAddRow(int rank, int score, String scoreHolderDisplayName, String scoreHolderID);
	public static native void onGetScoresSuccessEnd();
	public static native void onGetScoresFailure();
	 
	// ------------------------------------------------------------------------------------------
	// Singleton and app lifecycle ...
	// ------------------------------------------------------------------------------------------
		  
	private static VuLeaderboardHelper smInstance = new VuLeaderboardHelper();  
    /**
     * The instance is created eagerly when the class loads; onCreate must run before any request,
     * because every request uses mActivity.
     */
    public static VuLeaderboardHelper getInstance()	{ return smInstance; }
		
	public void onCreate(Activity activity)
	{
		mActivity = activity;
	}

	/**
	 * Does nothing, so the result of the leaderboard screen opened with RC_UNUSED is ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{

    }
	
	public void submitScore(final String leaderboard, final int score)
	{
		debugLog("submitScore("+ leaderboard + "," + score + ")");
		mActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Without a client the score is dropped silently; no native callback reports it.
				if (VuOnlineHelper.getInstance().getLeaderboardsClient() != null) {
					VuOnlineHelper.getInstance().getLeaderboardsClient().submitScore(leaderboard, score);
				}
			}
		});
	}

	public void getScores(final String leaderboard, final int range, final int timespan, final int maxcount, final boolean force)
	{
		debugLog("getScores("+ leaderboard + "," + range + "," + timespan + "," + force + ")");
		mActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (VuOnlineHelper.getInstance().getLeaderboardsClient() != null) {
					// Remaps the caller's timespan before the load: 0 becomes 2, 1 becomes 0, 2
					// becomes 1, and any other value becomes 2.
					int itimespan=timespan;
					if (itimespan == 0) 	itimespan=2;
					else if (itimespan == 1) 	itimespan=0;
					else if (itimespan == 2) 	itimespan=1;
					else 	itimespan=2;
					Task<AnnotatedData<LeaderboardsClient.LeaderboardScores>> retrievedScores = null;
					// Range 1 loads scores centred on the player. Ranges 0 and 2 both load top
					// scores and differ only in the third argument passed to loadTopScores (3
					// versus 0).
					if(range == 0)
						retrievedScores = VuOnlineHelper.getInstance().getLeaderboardsClient().loadTopScores(leaderboard, itimespan, 3,maxcount, force);
					else if(range == 1)
						retrievedScores = VuOnlineHelper.getInstance().getLeaderboardsClient().loadPlayerCenteredScores(leaderboard, itimespan, 0,maxcount, force);
					else if(range == 2)
						retrievedScores = VuOnlineHelper.getInstance().getLeaderboardsClient().loadTopScores(leaderboard, itimespan, 0,maxcount, force);
					retrievedScores.addOnSuccessListener(new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
						@Override
						public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> result) {
							LeaderboardsClient.LeaderboardScores scores = result.get();
							LeaderboardScoreBuffer buffer = scores.getScores();
							int bufferSize = buffer.getCount();
							// maxcount is also passed to the client, so the number of rows is the
							// smaller of maxcount, the buffer size, and 25.
							final int numScores = Math.min(bufferSize, 25); // at most 25 rows
							onGetScoresSuccessBegin();
							for (int i = 0; i < numScores; ++i){
								LeaderboardScore score = buffer.get(i);
								// Rank and raw score are longs narrowed to int for the native
								// call, and the player id comes from the score holder.
								onGetScoresSuccessAddRow((int)score.getRank(), (int)score.getRawScore(), score.getScoreHolderDisplayName(), score.getScoreHolder().getPlayerId());
							}
							onGetScoresSuccessEnd();
							// The scores are released only after every row has been copied out to
							// native code.
							scores.release();
						}
					});
					retrievedScores.addOnFailureListener(new OnFailureListener() {
						@Override
						public void onFailure(Exception exception) {
							onGetScoresFailure();
						}
					});
				} else {
					// A missing client is reported the same way as a failed load, so native code
					// always receives either the row sequence or a failure call.
					onGetScoresFailure();
				}
			}
		});
	}
			
	public void showLeaderboard(final String name)
	{
		debugLog("showLeaderboard("+ name + ")");
		mActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (VuOnlineHelper.getInstance().getLeaderboardsClient() != null) {
					Task<Intent> leaderboardTask = VuOnlineHelper.getInstance().getLeaderboardsClient().getLeaderboardIntent(name);
					leaderboardTask.addOnSuccessListener(new OnSuccessListener<Intent>() {
						@Override
						public void onSuccess(Intent intent) {
							// Started for a result with RC_UNUSED; onActivityResult ignores it.
							mActivity.startActivityForResult(intent, RC_UNUSED);
						}
					});
					leaderboardTask.addOnFailureListener(new OnFailureListener() {
						@Override
						public void onFailure(Exception e) {
							// Failures go to VuOnlineHelper.handleException with the
							// leaderboards_exception message; when no client exists, nothing
							// happens and nothing is reported.
							VuOnlineHelper.getInstance().handleException(e,mActivity.getString(R.string.leaderboards_exception));
						}
					});
				}
			}
		});
	}
	
	// ------------------------------------------------------------------------------------------
	// Internals ...
	// ------------------------------------------------------------------------------------------
	
	protected void debugLog(String tx)
	{
		// mDebugLog starts false, so these messages stay silent unless that field is changed.
		if (mDebugLog)
			Log.i(mDebugTag, tx);
	}

	private final static int RC_UNUSED = 5001;
	
	private boolean mDebugLog = false;
	private String mDebugTag = "Leaderboard";
	private Activity mActivity = null;

}
