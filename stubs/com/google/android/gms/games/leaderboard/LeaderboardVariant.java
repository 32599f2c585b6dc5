// Stand-in for com.google.android.gms.games.leaderboard.LeaderboardVariant (play-services-games,
// not served): the time span and collection the app asks for.
package com.google.android.gms.games.leaderboard;

public interface LeaderboardVariant {
    int TIME_SPAN_ALL_TIME = 2;
    int COLLECTION_PUBLIC = 0;
}
