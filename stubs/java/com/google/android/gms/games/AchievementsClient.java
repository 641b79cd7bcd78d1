// Stand-in for the Play Games sign-in and game services: the achievements client; the service
// knows the achievements a player unlocked.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class AchievementsClient
{
    private static final Map<Player, Set<String>> sUnlocked = new HashMap<>();

    public Task<Void> unlockImmediate(String id)
    {
        return PlayGames.call(player ->
        {
            sUnlocked.computeIfAbsent(player, k -> new LinkedHashSet<>()).add(id);
            return null;
        });
    }

    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload)
    {
        return PlayGames.call(player -> new AnnotatedData<>(new AchievementBuffer(sUnlocked.getOrDefault(player, Set.of())
                .stream().map(id -> new Achievement(id, Achievement.STATE_UNLOCKED)).toList())));
    }

    public Task<Intent> getAchievementsIntent()
    {
        return PlayGames.call(player -> new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"));
    }
}
