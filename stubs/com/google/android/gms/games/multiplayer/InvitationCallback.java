// Stand-in for com.google.android.gms.games.multiplayer.InvitationCallback (play-services-games,
// not served).
package com.google.android.gms.games.multiplayer;

public abstract class InvitationCallback {
    public abstract void onInvitationReceived(Invitation invitation);

    public abstract void onInvitationRemoved(String invitationId);
}
