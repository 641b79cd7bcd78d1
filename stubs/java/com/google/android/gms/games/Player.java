// Stand-in for the Play Games sign-in and game services: a player.
package com.google.android.gms.games;

public record Player(String getPlayerId, String getDisplayName) { }
