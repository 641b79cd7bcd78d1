/*
 * Connects native game code to the Google Play Games achievements client. Each public call hops to
 * the UI thread of the activity stored by onCreate and fetches the client from VuOnlineHelper. It
 * then reports back through the static native callbacks at the end of the class. onCreate must run
 * first, because mActivity is used without a null check. An unlock call ends in exactly one
 * onUnlockResult. A refresh call sends one onRefreshAchievementResult per achievement and then
 * exactly one onRefreshAchievementsDone, whether the load succeeds, fails, or there is no client.
 */
package com.garlatec;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.garlatec.red.R;

public class VuAchievementHelper
{
	/* Variables */
	private static VuAchievementHelper smInstance = new VuAchievementHelper();
	private boolean mDebugLog = false;
	private String mDebugTag = "Achievement";
	private static final int RC_UNUSED = 5001;
	/**
	 * Stays null until onCreate, so any unlock, show or refresh call made earlier throws
	 * NullPointerException on the runOnUiThread call.
	 */
	private Activity mActivity = null;

	/* Construction */
	protected void debugLog(String message)
	{
		if (mDebugLog)
			Log.i(mDebugTag, message);
	}

	public static VuAchievementHelper getInstance()
	{
		return smInstance;
	}

	public void onCreate(Activity activity)
	{
		mActivity = activity;
	}

	/**
	 * Does nothing, so the result of the achievements screen started with RC_UNUSED is never
	 * processed here.
	 */
	public void onActivityResult(int requestCode, int responseCode, Intent intent)
	{
	}

	public void unlockAchievement(final String achievementId)
	{
		debugLog("unlockAchievement(" + achievementId + ")");
		mActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// With no client, the call reports failure at once instead of leaving the native
				// side waiting.
				if (VuOnlineHelper.getInstance().getAchievementsClient() != null)
				{
					// unlockImmediate completes its task only after the server call, so success
					// here means the unlock was applied remotely.
					Task<Void> task = VuOnlineHelper.getInstance().getAchievementsClient().unlockImmediate(achievementId);
					task.addOnSuccessListener(new OnSuccessListener<Void>()
					{
						@Override
						public void onSuccess(Void param)
						{
							onUnlockResult(true);
						}
					});
					task.addOnFailureListener(new OnFailureListener()
					{
						@Override
						public void onFailure(Exception param)
						{
							onUnlockResult(false);
						}
					});
				}
				else
				{
					onUnlockResult(false);
				}
			}
		});
	}

	public void showAchievements()
	{
		debugLog("showAchievements()");
		mActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (VuOnlineHelper.getInstance().getAchievementsClient() != null) 
				{
					// The intent is only launched on success.
					Task<Intent> task = VuOnlineHelper.getInstance().getAchievementsClient().getAchievementsIntent();
					task.addOnSuccessListener(new OnSuccessListener<Intent>()
					{
						@Override
						public void onSuccess(Intent intent)
						{
							mActivity.startActivityForResult(intent, RC_UNUSED);
						}
					});
					task.addOnFailureListener(new OnFailureListener()
					{
						@Override
						public void onFailure(Exception e)
						{
							// This failure path only passes the localized message and the
							// exception to VuOnlineHelper; it sends no native callback.
							String msg = mActivity.getString(R.string.achievements_exception);
							VuOnlineHelper.getInstance().handleException(e, msg);
						}
					});
				}
			}
		});
	}

	public void refreshAchievements()
	{
		debugLog("refreshAchievements()");
		mActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (VuOnlineHelper.getInstance().getAchievementsClient() != null) 
				{
					// The argument is forceReload, so false lets the client answer from cached
					// data.
					Task<AnnotatedData<AchievementBuffer>> task = VuOnlineHelper.getInstance().getAchievementsClient().load(false);
					task.addOnSuccessListener(new OnSuccessListener<AnnotatedData<AchievementBuffer>>()
					{
						@Override
						public void onSuccess(AnnotatedData<AchievementBuffer> data)
						{
							AchievementBuffer buffer = data.get();
							for (int i = 0; i < buffer.getCount(); i++) {
								Achievement nextAchievement = buffer.get(i);
								// Hidden and revealed achievements both report false; only
								// STATE_UNLOCKED reports true.
								onRefreshAchievementResult(nextAchievement.getAchievementId(), nextAchievement.getState() == Achievement.STATE_UNLOCKED);
							}
							buffer.release();
							onRefreshAchievementsDone();
						}
					});
					task.addOnFailureListener(new OnFailureListener()
					{
						@Override
						public void onFailure(Exception e)
						{
							String msg = mActivity.getString(R.string.achievements_exception);
							VuOnlineHelper.getInstance().handleException(e, msg);

							// Done is still signalled on failure, so the native side always sees
							// the end of a refresh.
							onRefreshAchievementsDone();
						}
					});
				}
				else
				{
					onRefreshAchievementsDone();
				}
			}
		});
	}

	/* Native Interface */
	public static native void onUnlockResult(boolean success);
	public static native void onRefreshAchievementResult(String achievementId, boolean unlocked);
	public static native void onRefreshAchievementsDone();
}
