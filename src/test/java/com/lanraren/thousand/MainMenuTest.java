/*
 * Checks the main menu as a player meets it: each test starts a new process with Firestore reset
 * and Play Games installed, launches one or three devices, taps actors found through their private
 * fields, advances frames or idles the main looper, and then checks the texts on screen, the
 * intents started, toasts, dialogs and saved options. Play Games results are read back from the
 * intents the leaderboards and achievements screens start. The last two tests run a three-device
 * Table to reach the in-game options and the Back chain out of a game.
 */
package com.lanraren.thousand;

import static com.lanraren.thousand.host.GdxHost.shown;
import static com.lanraren.thousand.host.Table.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.firebase.firestore.FirebaseFirestore;
import com.lanraren.thousand.host.GdxHost;
import com.lanraren.thousand.host.Host;
import com.lanraren.thousand.host.Table;
import com.lanraren.thousand.screens.InformationScreen;
import com.lanraren.thousand.screens.MainMenuScreen;
import com.lanraren.thousand.screens.RealTimeScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The main menu's jobs as a player meets them: profile, Play Games, information, options, Back. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /**
     * Runs before every test, so each launch starts from a new process with Play Games available.
     */
    @Before
    public void startProcess() {
        FirebaseFirestore.reset();
        Host.startProcess();
        Host.installPlayGames();
    }

    @Test
    public void signInShowsNameAndAvatarAndLogOutShowsLogIn() throws Exception {
        AndroidLauncher launcher = Host.launch("Ann");
        Screen menu = Host.game(launcher).getScreen();
        // Polls at most 100 times, sleeping 10 ms and drawing one frame each time, and stops as
        // soon as profileImage is set.
        for (int i = 0; i < 100 && field(menu, "profileImage") == null; i++) {
            Thread.sleep(10);
            Host.frames(launcher, 1);
        }
        assertTrue(shown(menu).contains("Ann"));
        assertTrue(((Actor) field(menu, "profileImage")).isVisible());

        // Logging out clears the Play Games account, hides the name and avatar and puts the logIn
        // text in its place.
        GdxHost.tap(launcher, (Actor) field(menu, "logOutButton"));
        Host.frames(launcher, 1);
        assertNull(GoogleSignIn.getLastSignedInAccount(launcher));
        assertFalse(shown(menu).contains("Ann"));
        assertFalse(((Actor) field(menu, "profileImage")).isVisible());
        assertTrue(shown(menu).contains(Host.game(launcher).getBundle().get("logIn")));

        // Logging in as a different account, Bea, must replace the name and bring back the logOut
        // text.
        GdxHost.tap(launcher, (Actor) field(menu, "logInButton"));
        Host.signIn(launcher, "Bea");
        Host.frames(launcher, 2);
        assertTrue(shown(menu).contains("Bea"));
        assertTrue(shown(menu).contains(Host.game(launcher).getBundle().get("logOut")));
    }

    @Test
    public void leaderboardsAndAchievementsOpenPlayGamesWhenSignedInElseTheToast() throws Exception {
        AndroidLauncher launcher = Host.launch("Ann");
        Screen menu = Host.game(launcher).getScreen();
        // While signed in, the two buttons start the Play Games screens; Host.idle lets the posted
        // work run before the intent is read.
        GdxHost.tap(launcher, (Actor) field(menu, "leaderboardsButton"));
        Host.idle();
        assertEquals(LeaderboardsClient.ACTION_SHOW_LEADERBOARDS, shadowOf(launcher).getNextStartedActivityForResult().intent.getAction());
        GdxHost.tap(launcher, (Actor) field(menu, "achievementsButton"));
        Host.idle();
        assertEquals(AchievementsClient.ACTION_SHOW_ACHIEVEMENTS, shadowOf(launcher).getNextStartedActivityForResult().intent.getAction());

        // After logging out, a tap starts nothing and the notConnected toast is shown instead.
        GdxHost.tap(launcher, (Actor) field(menu, "logOutButton"));
        GdxHost.tap(launcher, (Actor) field(menu, "leaderboardsButton"));
        Host.idle();
        assertNull(shadowOf(launcher).getNextStartedActivityForResult());
        assertEquals(launcher.getString(R.string.notConnected), ShadowToast.getTextOfLatestToast());

        // A menu without Play services shows both buttons; a tap does nothing.
        MainMenuScreen without = new MainMenuScreen(Host.game(launcher), null, GameRules.POLISH);
        // The menu built with null is shown, so its buttons receive the taps.
        Host.game(launcher).setScreen(without);
        GdxHost.tap(launcher, (Actor) field(without, "leaderboardsButton"));
        GdxHost.tap(launcher, (Actor) field(without, "achievementsButton"));
        assertNull(shadowOf(launcher).getNextStartedActivityForResult());
    }

    /** As a game's end calls them: the points board gets the rounded sum, the wins board one more. */
    @Test
    public void gameEndsSubmitRoundedPointsAndWinsWithTheirAchievements() {
        AndroidLauncher launcher = Host.launch("Dee");
        for (int points : new int[] {995, 8, 10_996}) {  // 995 stays, 1003 -> 1000, 11,996 -> 11,990
            // Each sum is submitted and the looper idled before the next, so each submission is
            // handled in order.
            launcher.addPoints(points);
            Host.idle();
        }
        // Three wins, each submitted on its own.
        for (int i = 0; i < 3; i++) {
            launcher.addPointsForWin();
            Host.idle();
        }
        launcher.leaderboards();
        Host.idle();
        Intent boards = shadowOf(launcher).getNextStartedActivityForResult().intent;
        // The points board holds 11,990 for Dee and the wins board holds 3.
        assertEquals(11_990, boards.getBundleExtra(launcher.getString(R.string.leaderboard_points)).getLong("Dee"));
        assertEquals(3, boards.getBundleExtra(launcher.getString(R.string.leaderboard_wins)).getLong("Dee"));
        launcher.achievements();
        Host.idle();
        Intent achievements = shadowOf(launcher).getNextStartedActivityForResult().intent;
        // Both sides are sorted before comparing, so order does not matter; the 10,000 points
        // achievement is expected among both the unlocked and the revealed ones.
        assertEquals(ids(launcher, R.string.achievement_1_000_points, R.string.achievement_10_000_points, R.string.achievement_first_win),
                sorted(achievements.getStringArrayListExtra(AchievementsClient.EXTRA_UNLOCKED)));
        assertEquals(ids(launcher, R.string.achievement_10_000_points, R.string.achievement_100_000_points,
                R.string.achievement_3_wins, R.string.achievement_5_wins),
                sorted(achievements.getStringArrayListExtra(AchievementsClient.EXTRA_REVEALED)));
        // The incremental achievements for 3 wins and for 10000 wins each stand at 3 steps after
        // three wins.
        Bundle steps = achievements.getBundleExtra(AchievementsClient.EXTRA_STEPS);
        assertEquals(3, steps.getInt(launcher.getString(R.string.achievement_3_wins)));
        assertEquals(3, steps.getInt(launcher.getString(R.string.achievement_10000_wins)));
    }

    @Test
    public void informationOpensTheConsentsAndThePrivacyPolicy() throws Exception {
        AndroidLauncher launcher = Host.launch("Ann");
        // The main menu's consentsButton field leads to the InformationScreen, checked right after
        // one frame.
        GdxHost.tap(launcher, (Actor) field(Host.game(launcher).getScreen(), "consentsButton"));
        Host.frames(launcher, 1);
        Screen information = Host.game(launcher).getScreen();
        assertTrue(information instanceof InformationScreen);

        // On the Information screen the same-named button starts MainJavaActivity with
        // changeConsents set.
        GdxHost.tap(launcher, (Actor) field(information, "consentsButton"));
        Intent consents = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainJavaActivity.class.getName(), consents.getComponent().getClassName());
        assertTrue(consents.getBooleanExtra("changeConsents", false));

        // The privacy button shows an AlertDialog titled "Privacy policy" once the looper has
        // idled.
        GdxHost.tap(launcher, (Actor) field(information, "privacyButton"));
        Host.idle();
        AlertDialog privacy = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(privacy.isShowing());
        assertEquals("Privacy policy", shadowOf(privacy).getTitle().toString());
    }

    @Test
    public void optionsInAGameAreSavedOnReturnAndReadAtTheNextStart() throws Exception {
        // A three-device game; only Eve's device is used for the options.
        Table table = new Table("Eve", "Fay", "Gil").start(GameRules.POLISH, true);
        AndroidLauncher launcher = table.as(0);
        Screen game = table.game(0).getScreen();
        GdxHost.tap(launcher, (Actor) field(game, "optionsImage"));
        Host.frames(launcher, 1);
        // Only visible check boxes are collected, so the three found are those of the open options
        // panel, all checked at first.
        List<CheckBox> options = actors(game, CheckBox.class);
        assertEquals(3, options.size());
        for (CheckBox option : options) {
            assertTrue(option.isChecked());  // vibrations, sounds, colours: all on at first
        }
        // The second check box is the sounds option, as the saved options read at the next start
        // show.
        GdxHost.tap(launcher, options.get(1));
        launcher.onBackPressed();  // blocked while the options are open
        Host.frames(launcher, 1);
        // Back did nothing while the options were open: no give-up prompt appeared.
        assertFalse(shown(game).contains(Host.game(launcher).getBundle().get("giveUp")));

        // Once the options are closed, Back brings up the give-up prompt.
        GdxHost.tap(launcher, (Actor) field(game, "returnButton"));
        launcher.onBackPressed();
        Host.frames(launcher, 1);
        assertTrue(shown(game).contains(Host.game(launcher).getBundle().get("giveUp")));

        // A new launch as Eve reads the saved options: vibrations on, sounds off, colours on.
        ThousandGame next = Host.game(Host.launch("Eve"));
        assertTrue(next.getOptionsService().isVibrations());
        assertFalse(next.getOptionsService().isSounds());
        assertTrue(next.getOptionsService().isColors());
    }

    @Test
    public void backGivesUpInAGameLeavesAnEndedGameForTheOnlineMenuThenTheMainMenuThenCloses() throws Exception {
        Table table = new Table("Hal", "Ida", "Jo").start(GameRules.POLISH, true);
        AndroidLauncher hal = table.as(0);
        AndroidLauncher ida = table.launchers[1];
        ThousandGame idasGame = table.game(1);

        // Hal presses Back and confirms giving up with yes.
        hal.onBackPressed();
        Host.frames(hal, 1);
        Screen halsGame = Host.game(hal).getScreen();
        assertTrue(shown(halsGame).contains(Host.game(hal).getBundle().get("giveUp")));
        GdxHost.tap(hal, table.button(0, "yes"));

        table.as(1);
        // Ida's device is polled up to 300 times, 10 ms and one frame each, until her game has
        // ended.
        for (int i = 0; i < 300 && !idasGame.gameEnded(); i++) {
            Thread.sleep(10);
            Host.frames(ida, 1);
        }
        assertTrue(idasGame.gameEnded());
        // From an ended game, Back goes first to the online screen, then to the main menu, and
        // then finishes the activity.
        ida.onBackPressed();
        Host.frames(ida, 1);
        assertTrue(idasGame.getScreen() instanceof RealTimeScreen);
        ida.onBackPressed();
        Host.frames(ida, 1);
        assertTrue(idasGame.getScreen() instanceof MainMenuScreen);
        ida.onBackPressed();
        assertTrue(ida.isFinishing());
    }

    /**
     * All visible actors of type T on the screen's stage, in tree order.
     */
    private static <T extends Actor> List<T> actors(Screen screen, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(GdxHost.stage(screen).getRoot(), type, found);
        return found;
    }

    /**
     * An invisible actor hides its whole subtree; a matching actor is added without searching its
     * children; any other Group is searched. A CheckBox inside a hidden table is therefore not
     * counted.
     */
    private static <T extends Actor> void collect(Actor actor, Class<T> type, List<T> found) {
        if (!actor.isVisible()) {
            return;
        }
        if (type.isInstance(actor)) {
            found.add(type.cast(actor));
        } else if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) {
                collect(child, type, found);
            }
        }
    }

    /**
     * Resolves the string resources to ids and sorts them, to compare with lists passed through
     * sorted().
     */
    private static List<String> ids(Activity activity, int... names) {
        List<String> ids = new ArrayList<>();
        for (int name : names) {
            ids.add(activity.getString(name));
        }
        return sorted(ids);
    }

    private static List<String> sorted(List<String> list) {
        // Sorts a copy, so the list passed in is left as it is.
        List<String> copy = new ArrayList<>(list);
        Collections.sort(copy);
        return copy;
    }
}
