// Stand-in for com.google.android.gms.games.leaderboard.Leaderboards (play-services-games, not
// served): only the result type the app names in its (unused) callback fields.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.common.api.Result;

public interface Leaderboards {
    interface LoadPlayerScoreResult extends Result {
    }
}
