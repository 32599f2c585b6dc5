/*
 * Starts a fresh process, launches the game signed in as "Ann", and checks that the first screen
 * is the main menu with the localised log out, online, leaderboards, achievements and information
 * texts on it.
 */
package com.lanraren.thousand;

import static org.junit.Assert.assertTrue;

import com.lanraren.thousand.host.GdxHost;
import com.lanraren.thousand.host.Host;
import com.lanraren.thousand.screens.MainMenuScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameViewTest {

    @Test
    public void androidLauncherStartsTheGameOnTheMainMenu() {
        Host.startProcess();
        AndroidLauncher launcher = Host.launch("Ann");

        ThousandGame game = Host.game(launcher);
        assertTrue(game.getScreen() instanceof MainMenuScreen);
        List<String> shown = GdxHost.shown(game.getScreen());
        // The list of shown texts is the failure message, so a missing text shows what the menu
        // held instead.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList(
                game.getBundle().get("logOut"), game.getBundle().get("online"), game.getBundle().get("leaderboards"),
                game.getBundle().get("achievements"), game.getBundle().get("information"))));
    }
}
