/*
 * Declares the platform services the shared game code calls out to. These cover menu actions,
 * sign-in, leaderboards and achievements, real-time match setup and messaging, game-flow notices,
 * consents and crash reporting.
 */
package com.lanraren.thousand;

import com.badlogic.gdx.graphics.Texture;

@SuppressWarnings("unused")
public interface PlayServices {

    void setListeners();

    //MENU
    void setWaiting(boolean waiting);
    void logOut();
    void logIn();
    void leaderboards();
    void achievements();
    void privacy();
    void reportCrash(Throwable throwable);

    //BACK
    void openMenu();

    //GAME
    void playerDisconnected(String nickname);
    void restartApp();
    void reEnter();
    void appDisposed();

    //GAME FLOW
    void timeElapsed();
    void youDisconnected();
    void gaveUp();
    /**
     * RoundEndTask calls this when a game ends with a winner, passing that game's mode and rules.
     */
    void gameFinished(GameMode gameMode, GameRules selectedRules);

    //EXTRA
    void requestForPlayersImagesRealTime();
    boolean isConnected();
    Texture getProfileTexture();
    String getProfileNickname();

    //MESSAGES
    void sendGameState(GameState gameState);
    void sendTextMessage(String chatLog, String message);

    //UPDATE LEADERBOARD
    void addPointsForWin();
    void addPoints(int points);

    //REAL TIME
    void vibrate();
    void quickGameRealTime(GameRules selectedRules);
    void realTimeEvent();
    void invitationsRealTime();
    void inviteRealTime(GameRules selectedRules);
    void inviteNoTimeRealTime(GameRules selectedRules);
    void startGame();
    void toMainMenu();
    void sendMyTextMessage(String message);
    void releaseOnBackPressed();
    void consents();
}
