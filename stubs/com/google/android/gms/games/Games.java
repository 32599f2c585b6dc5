// Stand-in for com.google.android.gms.games.Games (play-services-games, not served; Play Games runs
// through the Play services app and Google's servers): clients working in-process for the
// signed-in account.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Games {
    public static final String EXTRA_PLAYER_IDS = "com.google.android.gms.games.PLAYER_IDS";

    private Games() {
    }

    /**
     * Players are told apart only by display name, so two accounts with one name share
     * achievements and scores.
     */
    public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
        return new AchievementsClient(account.getDisplayName());
    }

    public static GamesClient getGamesClient(Activity activity, GoogleSignInAccount account) {
        return new GamesClient(activity);
    }

    public static InvitationsClient getInvitationsClient(Activity activity, GoogleSignInAccount account) {
        return new InvitationsClient();
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
        return new LeaderboardsClient(account.getDisplayName());
    }

    public static PlayersClient getPlayersClient(Activity activity, GoogleSignInAccount account) {
        return new PlayersClient(account.getDisplayName());
    }

    public static RealTimeMultiplayerClient getRealTimeMultiplayerClient(Activity activity,
                                                                         GoogleSignInAccount account) {
        return new RealTimeMultiplayerClient(account.getDisplayName());
    }
}
