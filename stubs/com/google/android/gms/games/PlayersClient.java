// Stand-in for com.google.android.gms.games.PlayersClient (play-services-games, not served): the
// current player is the signed-in account; its name is also its player id.
package com.google.android.gms.games;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
    /** Every player's avatar: the framework's default app icon. */
    private static final Uri AVATAR = Uri.parse("android.resource://android/drawable/sym_def_app_icon");

    private final String name;

    PlayersClient(String name) {
        this.name = name;
    }

    public Task<Player> getCurrentPlayer() {
        return Tasks.forResult(new Player(name, name, AVATAR));
    }

    public Task<String> getCurrentPlayerId() {
        return Tasks.forResult(name);
    }
}
