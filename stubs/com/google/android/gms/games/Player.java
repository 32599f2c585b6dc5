// Stand-in for com.google.android.gms.games.Player (play-services-games, not served).
package com.google.android.gms.games;

import android.net.Uri;

public class Player {
    private final String displayName;
    private final String playerId;
    private final Uri hiResImageUri;

    Player(String displayName, String playerId, Uri hiResImageUri) {
        this.displayName = displayName;
        this.playerId = playerId;
        this.hiResImageUri = hiResImageUri;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Equals the display name here; Play Games gives separate ids.
     */
    public String getPlayerId() {
        return playerId;
    }

    public Uri getHiResImageUri() {
        return hiResImageUri;
    }
}
