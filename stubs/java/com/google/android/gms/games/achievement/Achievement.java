// Stand-in for the Play Games sign-in and game services: an achievement and its state.
package com.google.android.gms.games.achievement;

public record Achievement(String getAchievementId, int getState)
{
    public static final int STATE_UNLOCKED = 0;
}
