// Stand-in for the Play Games sign-in and game services: the leaderboards client, keeping each
// player's best score per board (time span and collection are ignored).
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LeaderboardsClient
{
    public record LeaderboardScores(LeaderboardScoreBuffer getScores)
    {
        public void release() { } // rows are plain objects
    }

    private static final Map<String, Map<Player, Long>> sBest = new HashMap<>(); // by board

    public void submitScore(String board, long score)
    {
        PlayGames.call(player -> sBest.computeIfAbsent(board, k -> new HashMap<>()).merge(player, score, Math::max));
    }

    public Task<AnnotatedData<LeaderboardScores>> loadTopScores(String board, int span, int collection, int max, boolean force)
    {
        return load(board, max, false);
    }

    public Task<AnnotatedData<LeaderboardScores>> loadPlayerCenteredScores(String board, int span, int collection, int max, boolean force)
    {
        return load(board, max, true);
    }

    private Task<AnnotatedData<LeaderboardScores>> load(String board, int max, boolean centred)
    {
        return PlayGames.call(player ->
        {
            List<Map.Entry<Player, Long>> all = new ArrayList<>(sBest.getOrDefault(board, Map.of()).entrySet());
            all.sort(Map.Entry.<Player, Long>comparingByValue().reversed());
            int n = all.size();
            int me = all.stream().map(Map.Entry::getKey).toList().indexOf(player);
            // the player's window, empty when the player has no score
            int from = !centred ? 0 : me < 0 ? n : Math.max(0, Math.min(me - max / 2, n - max));
            List<LeaderboardScore> rows = new ArrayList<>();
            long rank = 0;
            for (int i = 0; i < Math.min(n, from + max); i++)
            {
                if (i == 0 || !all.get(i).getValue().equals(all.get(i - 1).getValue()))
                {
                    rank = i + 1; // equal scores share a rank
                }
                if (i >= from)
                {
                    rows.add(new LeaderboardScore(rank, all.get(i).getValue(), all.get(i).getKey()));
                }
            }
            return new AnnotatedData<>(new LeaderboardScores(new LeaderboardScoreBuffer(rows)));
        });
    }

    public Task<Intent> getLeaderboardIntent(String board)
    {
        return PlayGames.call(player -> new Intent("com.google.android.gms.games.VIEW_LEADERBOARD")
                .putExtra("com.google.android.gms.games.LEADERBOARD_ID", board));
    }
}
