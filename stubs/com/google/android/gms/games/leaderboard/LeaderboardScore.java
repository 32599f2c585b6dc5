// Stand-in for com.google.android.gms.games.leaderboard.LeaderboardScore (play-services-games, not
// served): a player's score on a board.
package com.google.android.gms.games.leaderboard;

public class LeaderboardScore {
    private final long rawScore;

    public LeaderboardScore(long rawScore) {
        this.rawScore = rawScore;
    }

    public long getRawScore() {
        return rawScore;
    }
}
