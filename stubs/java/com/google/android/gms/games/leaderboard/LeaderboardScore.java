// Stand-in for the Play Games sign-in and game services: one leaderboard row.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

public record LeaderboardScore(long getRank, long getRawScore, Player getScoreHolder)
{
    public String getScoreHolderDisplayName() { return getScoreHolder.getDisplayName(); }
}
