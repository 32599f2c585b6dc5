// Stand-in for com.google.android.gms.games.GamesActivityResultCodes (play-services-games, not
// served): the result the host's waiting-room screen gives when the player leaves the room.
package com.google.android.gms.games;

public final class GamesActivityResultCodes {
    public static final int RESULT_LEFT_ROOM = 10005;

    private GamesActivityResultCodes() {
    }
}
