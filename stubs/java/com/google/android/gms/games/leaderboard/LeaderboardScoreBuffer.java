// Stand-in for the Play Games sign-in and game services: loaded leaderboard rows.
package com.google.android.gms.games.leaderboard;

import java.util.List;

public record LeaderboardScoreBuffer(List<LeaderboardScore> items)
{
    public int getCount() { return items.size(); }
    public LeaderboardScore get(int i) { return items.get(i); }
}
