package com.garlatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garlatec.red.MainActivity;
import com.garlatec.red.R;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest
{
    private static void account(MainActivity activity, String name, boolean add)
    {
        Account account = new Account(name, "com.google");
        if (add)
        {
            shadowOf(AccountManager.get(activity)).addAccount(account);
        }
        else
        {
            AccountManager.get(activity).removeAccountExplicitly(account);
        }
    }

    /** Signs in with a new device account and answers the player the service knows for it. */
    private static Player signIn(MainActivity activity, String name) throws Exception
    {
        account(activity, name, true);
        VuOnlineHelper.getInstance().startSignIn();
        EngineLog.idle();
        return PlayGames.getPlayersClient(activity).getCurrentPlayer().getResult();
    }

    private static String success(Player p)
    {
        return "onSignInSuccess(" + p.getPlayerId() + ", " + p.getDisplayName() + ")";
    }

    @Test
    public void signInIsReportedOnceTheEngineIsUp() throws Exception
    {
        MainActivity activity = EngineLog.start();
        VuOnlineHelper online = VuOnlineHelper.getInstance();
        Player early = signIn(activity, "early.signin@example.com");
        assertEquals(Arrays.asList(), EngineLog.lines());
        online.gameInitialize();
        online.gameInitialize();
        assertEquals(Arrays.asList(success(early)), EngineLog.lines());

        // Engine up: the account gone signs out, a new one signs in straight away.
        account(activity, "early.signin@example.com", false);
        online.startSignIn();
        EngineLog.idle();
        Player later = signIn(activity, "later.signin@example.com");
        assertEquals(Arrays.asList(success(early), "onSignOut()", success(later)), EngineLog.lines());
    }

    @Test
    public void playerFetchFailureShowsTheErrorAndFailsSignIn() throws Exception
    {
        MainActivity activity = EngineLog.start();
        VuOnlineHelper.getInstance().gameInitialize();
        account(activity, "gone.signin@example.com", true);
        VuOnlineHelper.getInstance().startSignIn();
        // The sign-in task has completed; its listener (and so the player fetch) runs on the next
        // turn of the main looper, after the account is gone.
        account(activity, "gone.signin@example.com", false);
        EngineLog.idle();

        assertEquals(Arrays.asList("onSignInFailure()"), EngineLog.lines());
        int status = CommonStatusCodes.SIGN_IN_REQUIRED;
        String expected = activity.getString(R.string.status_exception_error,
                activity.getString(R.string.players_exception), status, new ApiException(new Status(status)));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(expected, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void achievementsUnlockRefreshAndShow() throws Exception
    {
        MainActivity activity = EngineLog.start();
        VuAchievementHelper achievements = VuAchievementHelper.getInstance();
        signIn(activity, "unlock.achievements@example.com");
        ShadowLog.clear();
        achievements.unlockAchievement("first_win");
        achievements.refreshAchievements();
        achievements.showAchievements();
        EngineLog.idle();
        assertEquals(Arrays.asList("onUnlockResult(true)", "onRefreshAchievementResult(first_win, true)",
                "onRefreshAchievementsDone()"), EngineLog.lines());
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(5001, started.requestCode);
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", started.intent.getAction());

        // Signed out: no client, the engine still gets its answers.
        account(activity, "unlock.achievements@example.com", false);
        VuOnlineHelper.getInstance().startSignIn();
        EngineLog.idle();
        ShadowLog.clear();
        achievements.unlockAchievement("second_win");
        achievements.refreshAchievements();
        achievements.showAchievements();
        EngineLog.idle();
        assertEquals(Arrays.asList("onUnlockResult(false)", "onRefreshAchievementsDone()"), EngineLog.lines());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void leaderboardsSubmitLoadAndShow() throws Exception
    {
        MainActivity activity = EngineLog.start();
        VuLeaderboardHelper boards = VuLeaderboardHelper.getInstance();
        String board = "board_playgamestest";
        String[] names = {"ann.board@example.com", "ben.board@example.com", "cat.board@example.com"};
        int[] scores = {300, 500, 100};
        Player[] players = new Player[3];
        for (int i = 0; i < 3; i++)
        {
            players[i] = signIn(activity, names[i]);
            boards.submitScore(board, scores[i]);
            EngineLog.idle();
            if (i < 2)
            {
                account(activity, names[i], false);
            }
        }
        ShadowLog.clear();
        boards.getScores(board, 0, 0, 25, false);
        EngineLog.idle();
        boards.getScores(board, 1, 1, 1, true);
        EngineLog.idle();
        assertEquals(Arrays.asList("onGetScoresSuccessBegin()", row(1, 500, players[1]), row(2, 300, players[0]),
                row(3, 100, players[2]), "onGetScoresSuccessEnd()",
                "onGetScoresSuccessBegin()", row(3, 100, players[2]), "onGetScoresSuccessEnd()"), EngineLog.lines());

        boards.showLeaderboard(board);
        EngineLog.idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(5001, started.requestCode);
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARD", started.intent.getAction());
        assertEquals(board, started.intent.getStringExtra("com.google.android.gms.games.LEADERBOARD_ID"));

        account(activity, names[2], false);
        VuOnlineHelper.getInstance().startSignIn();
        EngineLog.idle();
        ShadowLog.clear();
        boards.getScores(board, 0, 0, 25, false);
        EngineLog.idle();
        assertEquals(Arrays.asList("onGetScoresFailure()"), EngineLog.lines());
    }

    private static String row(int rank, int score, Player p)
    {
        return "onGetScoresSuccessAddRow(" + rank + ", " + score + ", " + p.getDisplayName() + ", " + p.getPlayerId() + ")";
    }
}
