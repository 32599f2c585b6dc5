// Stand-in for com.google.android.gms.games.GamesClient (play-services-games, not served): the
// activation hint is what the activity was started with (e.g. an Invitation under
// Multiplayer.EXTRA_INVITATION), or null.
package com.google.android.gms.games;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesClient {
    private final Activity activity;

    GamesClient(Activity activity) {
        this.activity = activity;
    }

    public Task<Bundle> getActivationHint() {
        return Tasks.forResult(activity.getIntent().getExtras());
    }
}
