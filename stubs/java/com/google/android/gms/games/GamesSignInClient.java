// Stand-in for the Play Games sign-in and game services: the sign-in client.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GamesSignInClient
{
    public Task<AuthenticationResult> signIn()
    {
        return Tasks.forResult(new AuthenticationResult(PlayGames.signIn()));
    }

    public Task<AuthenticationResult> isAuthenticated()
    {
        return Tasks.forResult(new AuthenticationResult(PlayGames.player() != null));
    }
}
