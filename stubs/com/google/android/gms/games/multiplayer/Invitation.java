// Stand-in for com.google.android.gms.games.multiplayer.Invitation (play-services-games, not
// served): the host makes one (as Play Games would send it) and starts the app with it under
// Multiplayer.EXTRA_INVITATION. Every invitation made is remembered by id, so that the players who
// join with it share a room of its variant (see RealTimeMultiplayerClient.join).
package com.google.android.gms.games.multiplayer;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class Invitation implements Parcelable {
    private static final Map<String, Invitation> SENT = new HashMap<>();

    private final String invitationId;
    private final Participant inviter;
    private final int variant;

    public Invitation(String invitationId, Participant inviter, int variant) {
        this.invitationId = invitationId;
        this.inviter = inviter;
        this.variant = variant;
        synchronized (SENT) {
            SENT.put(invitationId, this);
        }
    }

    /** The invitation made with this id, or null. */
    public static Invitation find(String invitationId) {
        synchronized (SENT) {
            return SENT.get(invitationId);
        }
    }

    public String getInvitationId() {
        return invitationId;
    }

    public Participant getInviter() {
        return inviter;
    }

    public int getVariant() {
        return variant;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(invitationId);
        out.writeString(inviter.getParticipantId());
        out.writeString(inviter.getDisplayName());
        out.writeInt(inviter.isConnectedToRoom() ? 1 : 0);
        out.writeInt(variant);
    }

    public static final Creator<Invitation> CREATOR = new Creator<Invitation>() {
        @Override
        public Invitation createFromParcel(Parcel in) {
            return new Invitation(in.readString(),
                    new Participant(in.readString(), in.readString(), in.readInt() == 1), in.readInt());
        }

        @Override
        public Invitation[] newArray(int size) {
            return new Invitation[size];
        }
    };

    @Override
    public String toString() {
        return "Invitation{" + invitationId + " from " + inviter.getDisplayName() + ", variant " + variant + "}";
    }
}
