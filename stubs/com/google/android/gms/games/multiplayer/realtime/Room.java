// Stand-in for com.google.android.gms.games.multiplayer.realtime.Room (play-services-games, not
// served): a snapshot of a room, its participants in the order they joined.
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.List;

public class Room {
    private final String roomId;
    private final int variant;
    private final List<Participant> participants;

    public Room(String roomId, int variant, List<Participant> participants) {
        this.roomId = roomId;
        this.variant = variant;
        this.participants = participants;
    }

    public String getRoomId() {
        return roomId;
    }

    public int getVariant() {
        return variant;
    }

    public ArrayList<Participant> getParticipants() {
        return new ArrayList<>(participants);
    }

    public ArrayList<String> getParticipantIds() {
        ArrayList<String> ids = new ArrayList<>();
        for (Participant p : participants) {
            ids.add(p.getParticipantId());
        }
        return ids;
    }

    /** A participant's id is its player's id; null when that player is not in the room. */
    public String getParticipantId(String playerId) {
        return getParticipantIds().contains(playerId) ? playerId : null;
    }
}
