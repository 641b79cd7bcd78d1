// Stand-in for the Play Games sign-in and game services: the outcome of a sign-in check.
package com.google.android.gms.games;

public record AuthenticationResult(boolean isAuthenticated) { }
