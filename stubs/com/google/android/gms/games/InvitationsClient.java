// Stand-in for com.google.android.gms.games.InvitationsClient (play-services-games, not served):
// the stand-in sends no invitations to a running app (they arrive only as the activation hint, see
// GamesClient), so a registered callback is never called.
package com.google.android.gms.games;

import com.google.android.gms.games.multiplayer.InvitationCallback;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class InvitationsClient {
    InvitationsClient() {
    }

    public Task<Void> registerInvitationCallback(InvitationCallback callback) {
        return Tasks.forResult(null);
    }
}
