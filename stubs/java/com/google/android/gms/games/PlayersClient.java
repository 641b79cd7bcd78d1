// Stand-in for the Play Games sign-in and game services: the players client.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public final class PlayersClient
{
    public Task<Player> getCurrentPlayer() { return PlayGames.call(player -> player); }
}
