// Stand-in for com.google.android.gms.games.RealTimeMultiplayerClient (play-services-games, not
// served; the real-time service ran on Google's servers): rooms live in this process. Players who
// join with the same invitation id share one room, in the order they joined; create makes a room
// with the creator alone. Every member gets the room callbacks of its RoomConfig on the main
// thread. The waiting-room screen is the host's part.
package com.google.android.gms.games;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateCallback;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RealTimeMultiplayerClient {
    public static final String ACTION_SHOW_WAITING_ROOM = "com.google.android.gms.games.SHOW_WAITING_ROOM";
    public static final String EXTRA_ROOM_ID = "room_id";
    public static final String EXTRA_PARTICIPANT_NAMES = "participant_names";
    public static final String EXTRA_MIN_PARTICIPANTS = "min_participants";

    public interface ReliableMessageSentCallback {
        void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId);
    }

    /** A room on the stand-in server; a member is a player with the config it joined with. */
    private static final class ServerRoom {
        final String id;
        final int variant;
        final List<Participant> players = new ArrayList<>();
        final List<RoomConfig> configs = new ArrayList<>();

        ServerRoom(String id, int variant) {
            this.id = id;
            this.variant = variant;
        }

        Room snapshot() {
            return new Room(id, variant, new ArrayList<>(players));
        }
    }

    private static final Map<String, ServerRoom> ROOMS = new HashMap<>();
    private static int lastId;
    private static int lastToken;

    private final String playerId;

    RealTimeMultiplayerClient(String playerId) {
        this.playerId = playerId;
    }

    public Task<Void> create(RoomConfig config) {
        synchronized (ROOMS) {
            ServerRoom room = new ServerRoom("room-" + ++lastId, config.getVariant());
            ROOMS.put(room.id, room);
            Room snapshot = enter(room, config);
            post(() -> config.getRoomUpdateCallback().onRoomCreated(GamesCallbackStatusCodes.OK, snapshot));
            connected(room, config, snapshot);
        }
        return Tasks.forResult(null);
    }

    /** Joins the room of the config's invitation, which must have been made (see Invitation). */
    public Task<Void> join(RoomConfig config) {
        String id = config.getInvitationId();
        synchronized (ROOMS) {
            ServerRoom room = ROOMS.get(id);
            if (room == null) {
                room = new ServerRoom(id, Invitation.find(id).getVariant());
                ROOMS.put(id, room);
            }
            Room snapshot = enter(room, config);
            post(() -> config.getRoomUpdateCallback().onJoinedRoom(GamesCallbackStatusCodes.OK, snapshot));
            connected(room, config, snapshot);
        }
        return Tasks.forResult(null);
    }

    /** Removes the player that joined the room with this config. */
    public Task<Void> leave(RoomConfig config, String roomId) {
        synchronized (ROOMS) {
            ServerRoom room = ROOMS.get(roomId);
            int index = room == null ? -1 : room.configs.indexOf(config);
            if (index >= 0) {
                List<String> left = Collections.singletonList(room.players.remove(index).getParticipantId());
                room.configs.remove(index);
                if (room.players.isEmpty()) {
                    ROOMS.remove(roomId);
                }
                Room snapshot = room.snapshot();
                for (RoomConfig other : room.configs) {
                    RoomStatusUpdateCallback status = other.getRoomStatusUpdateCallback();
                    if (status != null) {
                        post(() -> status.onPeersDisconnected(snapshot, left));
                        post(() -> status.onPeerLeft(snapshot, left));
                    }
                }
            }
        }
        post(() -> config.getRoomUpdateCallback().onLeftRoom(GamesCallbackStatusCodes.OK, roomId));
        return Tasks.forResult(null);
    }

    public Task<Intent> getWaitingRoomIntent(Room room, int minParticipantsToStart) {
        ArrayList<String> names = new ArrayList<>();
        for (Participant p : room.getParticipants()) {
            names.add(p.getDisplayName());
        }
        return Tasks.forResult(new Intent(ACTION_SHOW_WAITING_ROOM)
                .putExtra(EXTRA_ROOM_ID, room.getRoomId())
                .putStringArrayListExtra(EXTRA_PARTICIPANT_NAMES, names)
                .putExtra(EXTRA_MIN_PARTICIPANTS, minParticipantsToStart));
    }

    /** Hands the bytes to the recipient's message listener; the token counts the messages sent. */
    public Task<Integer> sendReliableMessage(byte[] messageData, String roomId, String recipientParticipantId,
                                             ReliableMessageSentCallback callback) {
        synchronized (ROOMS) {
            ServerRoom room = ROOMS.get(roomId);
            int index = room == null ? -1 : room.snapshot().getParticipantIds().indexOf(recipientParticipantId);
            if (index < 0) {
                return Tasks.forResult(null);
            }
            int token = ++lastToken;
            RoomConfig recipient = room.configs.get(index);
            post(() -> recipient.getOnMessageReceivedListener()
                    .onRealTimeMessageReceived(new RealTimeMessage(messageData)));
            post(() -> callback.onRealTimeMessageSent(GamesCallbackStatusCodes.OK, token, recipientParticipantId));
            return Tasks.forResult(token);
        }
    }

    /** Adds this player to the room and returns the room as it is then. */
    private Room enter(ServerRoom room, RoomConfig config) {
        room.players.add(new Participant(playerId, playerId, true));
        room.configs.add(config);
        return room.snapshot();
    }

    /** Tells the new member it is connected, and it and the others that they are peers now. */
    private void connected(ServerRoom room, RoomConfig config, Room snapshot) {
        List<String> me = Collections.singletonList(playerId);
        List<String> others = snapshot.getParticipantIds();
        others.remove(playerId);
        RoomStatusUpdateCallback status = config.getRoomStatusUpdateCallback();
        if (status != null) {
            post(() -> status.onConnectedToRoom(snapshot));
        }
        post(() -> config.getRoomUpdateCallback().onRoomConnected(GamesCallbackStatusCodes.OK, snapshot));
        for (RoomConfig other : room.configs) {
            RoomStatusUpdateCallback otherStatus = other.getRoomStatusUpdateCallback();
            if (other != config && otherStatus != null) {
                post(() -> otherStatus.onPeerJoined(snapshot, me));
                post(() -> otherStatus.onPeersConnected(snapshot, me));
            }
        }
        if (status != null && !others.isEmpty()) {
            post(() -> status.onPeersConnected(snapshot, others));
        }
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
