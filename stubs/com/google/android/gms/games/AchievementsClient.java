// Stand-in for com.google.android.gms.games.AchievementsClient (play-services-games, not served):
// keeps each player's unlocked, revealed and incremented achievements in-process; the achievements
// screen is the host's part, its Intent carries that state.
package com.google.android.gms.games;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class AchievementsClient {
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    public static final String EXTRA_UNLOCKED = "unlocked";
    public static final String EXTRA_REVEALED = "revealed";
    public static final String EXTRA_STEPS = "steps";

    private static final Map<String, State> STATES = new HashMap<>();

    private static final class State {
        final Set<String> unlocked = new LinkedHashSet<>();
        final Set<String> revealed = new LinkedHashSet<>();
        final Bundle steps = new Bundle();
    }

    private final State state;

    AchievementsClient(String playerId) {
        synchronized (STATES) {
            state = STATES.computeIfAbsent(playerId, id -> new State());
        }
    }

    /**
     * Any id is accepted here; Play Games knows only the achievements defined for the game.
     */
    public void unlock(String id) {
        synchronized (state) {
            state.unlocked.add(id);
        }
    }

    public void reveal(String id) {
        synchronized (state) {
            state.revealed.add(id);
        }
    }

    public void increment(String id, int numSteps) {
        synchronized (state) {
            // Adds without limit and never unlocks, unlike Play Games, which unlocks once the
            // steps reach the total.
            state.steps.putInt(id, state.steps.getInt(id) + numSteps);
        }
    }

    public Task<Intent> getAchievementsIntent() {
        synchronized (state) {
            return Tasks.forResult(new Intent(ACTION_SHOW_ACHIEVEMENTS)
                    .putStringArrayListExtra(EXTRA_UNLOCKED, new ArrayList<>(state.unlocked))
                    .putStringArrayListExtra(EXTRA_REVEALED, new ArrayList<>(state.revealed))
                    .putExtra(EXTRA_STEPS, new Bundle(state.steps)));
        }
    }
}
