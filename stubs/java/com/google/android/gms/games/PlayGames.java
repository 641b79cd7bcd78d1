// Stand-in for the Play Games sign-in and game services: hands out the clients and keeps the
// process-wide sign-in, made with the device's first Google account.
package com.google.android.gms.games;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.function.Function;

public final class PlayGames
{
    static android.content.Context sContext; // set by PlayGamesSdk.initialize
    private static String sAccount;

    public static GamesSignInClient getGamesSignInClient(Activity a) { return new GamesSignInClient(); }
    public static PlayersClient getPlayersClient(Activity a) { return new PlayersClient(); }
    public static AchievementsClient getAchievementsClient(Activity a) { return new AchievementsClient(); }
    public static LeaderboardsClient getLeaderboardsClient(Activity a) { return new LeaderboardsClient(); }

    private static Account[] accounts() { return AccountManager.get(sContext).getAccountsByType("com.google"); }

    static synchronized boolean signIn()
    {
        Account[] accounts = accounts();
        sAccount = accounts.length > 0 ? accounts[0].name : sAccount;
        return accounts.length > 0;
    }

    // The signed-in player, or null when there was no sign-in or its account is gone.
    static synchronized Player player()
    {
        for (Account account : accounts())
        {
            if (account.name.equals(sAccount))
            {
                return new Player("g" + Integer.toHexString(sAccount.hashCode()), sAccount.split("@")[0]);
            }
        }
        return null;
    }

    // Runs op for the signed-in player under the service lock, or fails with SIGN_IN_REQUIRED.
    static synchronized <T> Task<T> call(Function<Player, T> op)
    {
        Player player = player();
        if (player == null)
        {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        return Tasks.forResult(op.apply(player));
    }
}
