// Stand-in for the Play Games sign-in and game services: SDK set-up.
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk
{
    public static void initialize(Context context) { PlayGames.sContext = context.getApplicationContext(); }
}
