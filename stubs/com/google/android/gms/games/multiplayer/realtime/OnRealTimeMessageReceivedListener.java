// Stand-in for com.google.android.gms.games.multiplayer.realtime.OnRealTimeMessageReceivedListener
// (play-services-games, not served).
package com.google.android.gms.games.multiplayer.realtime;

public interface OnRealTimeMessageReceivedListener {
    void onRealTimeMessageReceived(RealTimeMessage message);
}
