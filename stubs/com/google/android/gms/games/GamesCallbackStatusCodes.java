// Stand-in for com.google.android.gms.games.GamesCallbackStatusCodes (play-services-games, not
// served).
package com.google.android.gms.games;

public final class GamesCallbackStatusCodes {
    public static final int OK = 0;

    private GamesCallbackStatusCodes() {
    }
}
