// Stand-in for com.google.android.gms.games.LeaderboardsClient (play-services-games, not served):
// keeps each player's best submitted score per board in-process; the leaderboards screen is the
// host's part, its Intent carries one Bundle (player id -> score) per board id.
package com.google.android.gms.games;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {
    public static final String ACTION_SHOW_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS";

    private static final Map<String, Map<String, Long>> SCORES = new HashMap<>();

    private final String playerId;

    LeaderboardsClient(String playerId) {
        this.playerId = playerId;
    }

    /** Only the all-time public board is kept; its data is null before the player's first score. */
    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId,
                                                                                  int span,
                                                                                  int leaderboardCollection) {
        Long score;
        synchronized (SCORES) {
            score = SCORES.getOrDefault(leaderboardId, Collections.emptyMap()).get(playerId);
        }
        return Tasks.forResult(new AnnotatedData<>(score == null ? null : new LeaderboardScore(score)));
    }

    /** Like a leaderboard, keeps the higher of the old and the new score. */
    public void submitScore(String leaderboardId, long score) {
        synchronized (SCORES) {
            SCORES.computeIfAbsent(leaderboardId, id -> new HashMap<>()).merge(playerId, score, Math::max);
        }
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        Intent intent = new Intent(ACTION_SHOW_LEADERBOARDS);
        synchronized (SCORES) {
            for (Map.Entry<String, Map<String, Long>> board : SCORES.entrySet()) {
                Bundle scores = new Bundle();
                board.getValue().forEach(scores::putLong);
                intent.putExtra(board.getKey(), scores);
            }
        }
        return Tasks.forResult(intent);
    }
}
