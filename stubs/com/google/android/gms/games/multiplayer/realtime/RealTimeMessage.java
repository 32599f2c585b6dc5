// Stand-in for com.google.android.gms.games.multiplayer.realtime.RealTimeMessage
// (play-services-games, not served): the bytes one participant sent another.
package com.google.android.gms.games.multiplayer.realtime;

public class RealTimeMessage {
    private final byte[] messageData;

    public RealTimeMessage(byte[] messageData) {
        this.messageData = messageData;
    }

    public byte[] getMessageData() {
        return messageData;
    }
}
